/*
 * Video-list fragment whose type and subtype are fixed constant strings.
 */
package com.mirevio.pad.fragment;

public class NewsChannel extends BaseVideoListFragment {
	@Override
	public String getType() {
		return "news";
	}
	@Override
	public String getSubType() {
		return "新闻";
	}
	
}
