/*
 * Abstract video list that builds a VerticalVideoAdapter from the subclass's getType and
 * getSubType, passing null as its second argument.
 */
package com.mirevio.pad.fragment;

import com.mirevio.pad.adapter.BaseListAdapter;
import com.mirevio.pad.adapter.VerticalVideoAdapter;
import com.mirevio.pad.net.entity.VideoData;

public abstract class VideoListFragment2 extends VideoListFragment {

	@Override
	public BaseListAdapter<VideoData.Item> createAdapter() {
		return new VerticalVideoAdapter(getActivity(), null, getType(), getSubType());
	}

}
