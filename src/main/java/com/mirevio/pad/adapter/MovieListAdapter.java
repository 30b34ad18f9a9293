/*
 * Feeds a list of VideoItem rows, each inflated from item_recommend_movie and showing a poster, a
 * title and an exclusive badge. getView reuses recycled rows through a MovieViewHolder kept in the
 * view's tag and loads the poster through ImageLoader2, with a 320x448 default drawable. A click
 * on the poster plays an alpha animation, opens VideoPlayerActivity and logs a play view under the
 * channel name passed to the constructor.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class MovieListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * May be null, which getCount reports as zero rows; getItem and getView index it without a
	 * check, since they are only asked for positions below getCount.
	 */
	private List<VideoItem> videos;

	private LayoutInflater inflater = null;
	private String channelName;

	public MovieListAdapter(Context cx, List<VideoItem> items, String channelName) {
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

	static public class MovieViewHolder {
		public ImageView image, exclusiveBadge;
		public TextView series;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MovieViewHolder holder;
		final VideoItem item = videos.get(position);
		View view = null;

		// Only a new row inflates and looks up its child views; a recycled row takes the holder
		// saved in its tag, so findViewById runs once per row view.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_recommend_movie, null);

			holder = new MovieViewHolder();
			holder.series = (TextView) convertView.findViewById(R.id.tvSeries);
			holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.exclusiveBadge = (ImageView) convertView.findViewById(R.id.ivExclusive);
			convertView.setTag(holder);
		} else {
			holder = (MovieViewHolder) convertView.getTag();
		}

		view = convertView;

		ImageLoader2.displayImage(R.drawable.default_320x448, holder.image, item.image);
		// The listener is replaced on every bind, so a recycled row opens the item now bound to it
		// and not the one it showed before.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_action));

				VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
				AnalyticsUtil.logPlayView(context, channelName);

			}
		});

		holder.series.setText(item.name);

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

	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
	}
}
