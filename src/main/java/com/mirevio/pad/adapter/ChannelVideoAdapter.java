/*
 * Renders a channel's video items as cards, each with a cover, a name, a description and an
 * optional tag label, and sizes every cover from values that VideoListFragment provides. Tapping a
 * cover opens the video player for that item and logs a play event labelled with the channel title
 * plus a fixed suffix. The first five positions get a 60 dp top margin and all later ones get
 * none.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.fragment.VideoListFragment;
import com.mirevio.pad.net.entity.VideoData.Item;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.DensityUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

public class ChannelVideoAdapter extends BaseListAdapter<Item>{
	
	public ChannelVideoAdapter(Context context, List<Item> videoList, String channelTitle) {
		super(context, videoList);
		this.channelTitle = channelTitle;
	}
	
	/**
	 * Channel name that is put in front of the analytics label on every cover click.
	 */
	private String channelTitle;
	
	public static class VideoItemViewHolder {
		public LinearLayout container;
		public ImageView image;
		public TextView title ;
		public TextView player;
		public TextView quality;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = (Item) getItem(position);
		
		VideoItemViewHolder viewHolder = null ;
		
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_horizontal, null);
			viewHolder = new VideoItemViewHolder();
			
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.llContentContainer);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.player = (TextView) convertView.findViewById(R.id.tvPlayer);
			viewHolder.quality = (TextView) convertView.findViewById(R.id.tvGaoQing);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VideoItemViewHolder) convertView.getTag();
		}
		
		// Positions 0 to 4 get 60 dp converted to pixels for the screen density. Later positions
		// are reset to 0 because their container may be recycled from one of the first five. The
		// params object is changed in place.
		if (position < 5) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
			params.topMargin = DensityUtil.dpToPx(context, 60.0F);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
			params.topMargin = 0;
		}
		
		// Width and height are set on every bind from the fragment's static values, so all cards
		// share the same cover size.
		ViewGroup.LayoutParams params = viewHolder.image.getLayoutParams();
		params.width = VideoListFragment.getItemWidth();
		params.height = VideoListFragment.getSmallCoverHeight();
		viewHolder.image.setLayoutParams(params);
		// A new listener is attached on each bind so the click uses the item now at this position,
		// not the one the recycled view showed before.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				VideoPlayerActivity.startVideoNamed(ChannelVideoAdapter.this.context, item.videoId, item.name);
				AnalyticsUtil.logPlayView(context, channelTitle + "_频道");
			}
		});
		// The default drawable is the placeholder for the cover image loaded from item.image.
		ImageLoader2.displayImage(R.drawable.default_352x198, viewHolder.image, item.image);

		viewHolder.title.setText(item.name);
		viewHolder.player.setText(item.desc);
		// An empty tag hides the label but keeps its space. item.tag must be non-null because
		// equals is called on it.
		if (item.tag.equals("")) {
			viewHolder.quality.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.quality.setVisibility(View.VISIBLE);
			viewHolder.quality.setText(item.tag);
		}
		return convertView;
	}
}
