/*
 * Life channel list: type "life" with its category label as the subtype.
 */
package com.mirevio.pad.fragment;

public class LifeFragment extends BaseVideoListFragment {

	@Override
	public String getType() {
		return "life";
	}

	@Override
	public String getSubType() {
		return "生活";
	}


}
