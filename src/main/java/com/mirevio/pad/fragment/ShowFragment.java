/*
 * Video list for shows; getType and getSubType supply its type key and subtype string.
 */
package com.mirevio.pad.fragment;

/**
 * 节目界面
 */
public class ShowFragment extends BaseVideoListFragment {

	@Override
	public String getType() {
		return "show";
	}

	@Override
	public String getSubType() {
		return "节目";
	}
}
