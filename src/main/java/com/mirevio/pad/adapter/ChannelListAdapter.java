/*
 * Shows the channels in live.data as rows of channel names and highlights one selected row with a
 * visible left tag and white text, while the other rows get an invisible tag and middle-gray text.
 * setSelectedIndex stores the index and refreshes, so every visible row re-evaluates its
 * highlight. selectedIndex starts at 0, so the first channel is highlighted until it is changed.
 * live and its data must be non-null, because the count and lookups read them directly.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.net.entity.PlayerVideoLive;

public class ChannelListAdapter extends BaseAdapter {

	private PlayerVideoLive live;
	private Context context;

	private int selectedIndex;

	public ChannelListAdapter(Context context, PlayerVideoLive live) {
		this.context = context;
		this.live = live;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return live.data.size();
	}

	@Override
	public Object getItem(int position) {
		return live.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ChannelViewHolder {
		public View leftTag;
		public TextView label;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder;
		if (convertView == null) {
			holder = new ChannelViewHolder();
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it, since the list attaches the view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_player_live_channel, parent, false);
			holder.leftTag = convertView.findViewById(R.id.vLeftTag);
			holder.label = (TextView) convertView
					.findViewById(R.id.tvChannelName);
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}
		holder.label.setText(live.data.get(position).channelName);
		// Both branches set visibility and color because recycled rows keep the styling of the row
		// they showed before.
		if (selectedIndex == position) {
			holder.leftTag.setVisibility(View.VISIBLE);
			holder.label.setTextColor(context.getResources()
					.getColor(R.color.white));
		} else {
			// INVISIBLE keeps the tag's space, so names stay aligned whether or not a row is
			// selected.
			holder.leftTag.setVisibility(View.INVISIBLE);
			holder.label.setTextColor(context.getResources().getColor(
					R.color.middle_gray));
		}

		return convertView;
	}

}
