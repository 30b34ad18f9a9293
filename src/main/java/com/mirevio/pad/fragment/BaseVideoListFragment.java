/*
 * Base for channel video lists whose adapter is a ChannelVideoAdapter built from the hosting
 * activity and the subclass's getSubType value, with null as its second argument.
 */
package com.mirevio.pad.fragment;

import com.mirevio.pad.adapter.BaseListAdapter;
import com.mirevio.pad.adapter.ChannelVideoAdapter;
import com.mirevio.pad.net.entity.VideoData;

public  abstract class BaseVideoListFragment extends VideoListFragment {

	@Override
	public BaseListAdapter<VideoData.Item> createAdapter() {
		return new ChannelVideoAdapter(getActivity(), null, getSubType());
	}
}
