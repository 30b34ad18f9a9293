/*
 * Feeds a list of VideoItem rows inflated from item_recommend_music, each with a 384x216
 * thumbnail, a name, a description, an optional tag line and an exclusive badge. getView recycles
 * rows through a MusicViewHolder kept in the view tag and rebinds every field, so no value from a
 * previous item survives. A thumbnail click animates, opens VideoPlayerActivity and logs a play
 * view under the channel name.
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
 * 音乐
 */
public class MusicListAdapter extends BaseAdapter {

	private Context context;

	private List<VideoItem> videos;

	private LayoutInflater inflater = null;
	/**
	 * Shared by every row: each click loads a fresh animation and overwrites this field, so it
	 * only holds the most recent one.
	 */
	private Animation clickAnimation;
	private String channelName;

	public MusicListAdapter(Context cx, List<VideoItem> items, String channelName) {
		super();

		videos = items;
		context = cx;
		this.inflater = LayoutInflater.from(context);

		this.channelName = channelName;

	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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

	static public class MusicViewHolder {
		public ImageView image, exclusiveBadge;
		public TextView name, desc;
		public TextView series;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MusicViewHolder holder;
		final VideoItem item = videos.get(position);
		View view = null;

		// New rows inflate and cache their child views in a holder; recycled rows reuse the holder
		// from the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_recommend_music, null);

			holder = new MusicViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.exclusiveBadge = (ImageView) convertView.findViewById(R.id.ivExclusive);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.desc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.series = (TextView) convertView.findViewById(R.id.tvSeries);

			convertView.setTag(holder);
		} else {
			holder = (MusicViewHolder) convertView.getTag();
		}

		view = convertView;

		ImageLoader2.displayImage(R.drawable.default_384x216, holder.image, item.image);
		// Set anew on each bind so the closure captures the item that is currently in this row.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clickAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_action);
				view.startAnimation(clickAnimation);

				VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
				AnalyticsUtil.logPlayView(context, channelName);

			}
		});

		holder.name.setText(item.name);
		holder.desc.setText(item.desc);

		// series is written and shown only for a non-empty tag. Otherwise the view is
		// hidden.
		if (item.tag != null && item.tag.length() > 0) {
			holder.series.setText(item.tag);
			holder.series.setVisibility(View.VISIBLE);
		} else {
			// GONE, unlike the INVISIBLE used for the badge below, frees the tag line's space so
			// the layout closes up.
			holder.series.setVisibility(View.GONE);
		}
		// A null or blank exclusive hides the badge but keeps its space.
		if (item.exclusive == null || item.exclusive.trim().equals("")) {
			holder.exclusiveBadge.setVisibility(View.INVISIBLE);
		} else {
			holder.exclusiveBadge.setVisibility(View.VISIBLE);
		}

		return view;
	}

	public List<VideoItem> getVideos() {
		return videos;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for visible rows to
	 * redraw.
	 */
	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
	}
}
