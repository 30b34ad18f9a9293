/*
 * Feeds a list of VideoItem rows inflated from item_recommend_tv, each with a 320x448 poster, a
 * name, a description, an optional tag line and an exclusive badge. getView reuses rows through a
 * TvViewHolder kept in the view tag and binds every field inside a try block. If an exception
 * occurs, it is printed and the method returns convertView: the freshly inflated view if inflation
 * had already run, otherwise the view passed in. A poster click animates, opens
 * VideoPlayerActivity and logs a play view under the channel name.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.net.entity.RecommendPage.VideoItem;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

/**
 * 推荐
 */
public class TvListAdapter extends BaseAdapter {

	private Context context;

	private List<VideoItem> videos;

	private LayoutInflater inflater = null;
	/**
	 * One field shared by all rows, overwritten with a newly loaded animation on each click.
	 */
	private Animation clickAnimation;
	private String channelName;

	public TvListAdapter(Context cx, List<VideoItem> items, String channelName) {
		super();

		videos = items;
		context = cx;
		this.inflater = LayoutInflater.from(context);

		this.channelName = channelName;

	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static public class TvViewHolder {
		public ImageView image, exclusiveBadge;
		public TextView name, desc, series;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TvViewHolder holder = null;
		try {
			final VideoItem item = videos.get(position);
			View view = null;

			// Only new rows inflate and cache their child views; recycled rows take the cached
			// holder from the tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_recommend_tv, null);

				holder = new TvViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
				holder.exclusiveBadge = (ImageView) convertView.findViewById(R.id.ivExclusive);
				holder.name = (TextView) convertView.findViewById(R.id.tvName);
				holder.desc = (TextView) convertView.findViewById(R.id.tvDesc);
				holder.series = (TextView) convertView.findViewById(R.id.tvSeries);
				convertView.setTag(holder);
			} else {
				holder = (TvViewHolder) convertView.getTag();
			}

			view = convertView;

			ImageLoader2.displayImage(R.drawable.default_320x448, holder.image, item.image);
			// Replaced on every bind so the listener captures the item now in this row.
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					clickAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_action);
					view.startAnimation(clickAnimation);

					VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
					AnalyticsUtil.logPlayView(context, channelName);

				}
			});

			// This check runs before name, desc and series are set. A null exclusive is treated
			// as empty.
			if (item.exclusive == null || item.exclusive.trim().equals("")) {
				holder.exclusiveBadge.setVisibility(View.INVISIBLE);
			} else {
				holder.exclusiveBadge.setVisibility(View.VISIBLE);
			}
			holder.name.setText(item.name);
			holder.desc.setText(item.desc);
			// series is written and shown only for a non-empty tag. Otherwise the view is hidden.
			if (item.tag != null && item.tag.length() > 0) {
				holder.series.setText(item.tag);
				holder.series.setVisibility(View.VISIBLE);
			} else {
				// GONE removes the tag line from the layout, while the badge above uses INVISIBLE
				// and keeps its space.
				holder.series.setVisibility(View.GONE);
			}
			return view;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	public List<VideoItem> getVideos() {
		return videos;
	}

	/**
	 * Swaps the reference only; calling notifyDataSetChanged is left to the caller.
	 */
	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
	}
}
