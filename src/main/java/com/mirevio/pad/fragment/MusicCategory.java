/*
 * Music category screen, giving BaseVideoListFragment the type "music" and its display subtype.
 */
package com.mirevio.pad.fragment;

/**
 * desp:音乐
 * 
 */
public class MusicCategory extends BaseVideoListFragment {

	@Override
	public String getType() {
		return "music";
	}

	@Override
	public String getSubType() {
		return "音乐";
	}

}
