/*
 * Channel fragment that hands the type "doco" and a Chinese sub-type label to
 * BaseVideoListFragment.
 */
package com.mirevio.pad.fragment;

public class DocoChannel extends BaseVideoListFragment {
	@Override
	public String getType() {
		return "doco";
	}
	
	@Override
	public String getSubType() {
		return "纪录片";
	}

}
