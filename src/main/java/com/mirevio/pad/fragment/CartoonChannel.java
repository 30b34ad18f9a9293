/*
 * Channel fragment that hands the type "cartoon" and a Chinese sub-type label to
 * VideoListFragment2.
 */
package com.mirevio.pad.fragment;

public class CartoonChannel extends VideoListFragment2 {
	@Override
	public String getType() {
		return "cartoon";
	}
	@Override
	public String getSubType() {
		return "卡通";
	}
}
