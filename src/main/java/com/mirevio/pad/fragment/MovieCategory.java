/*
 * Movie category on VideoListFragment2: type "movie" plus display subtype.
 */
package com.mirevio.pad.fragment;

public class MovieCategory extends VideoListFragment2 {

	@Override
	public String getType() {
		return "movie";
	}

	@Override
	public String getSubType() {
		return "电影";
	}

}
