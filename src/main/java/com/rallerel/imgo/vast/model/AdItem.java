package com.rallerel.imgo.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The boot (splash) ad: its image, its click report URL and its impression URLs.
 */
public class AdItem {
	public String url;
	public String clickTrack = "";
	public List<String> impressions = new ArrayList<String>();
}
