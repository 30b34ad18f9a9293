package com.rallerel.imgo.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a click on a creative leads and which URLs report it.
 */
public class ClickInfo {
	private String clickThroughUrl;
	private List<String> clickTrackingUrls = new ArrayList<String>();

	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	public void setClickThroughUrl(String clickThroughUrl) {
		this.clickThroughUrl = clickThroughUrl;
	}

	public List<String> getClickTrackingUrls() {
		return clickTrackingUrls;
	}
}
