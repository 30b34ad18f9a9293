/*
 * Feeds a list of week-schedule VideoItem rows inflated from item_recommend_week, each with a
 * weekday label, a today marker, a month-day, a 480x270 image, a name, a description, a tag line
 * and an exclusive badge. On first inflation, getView caches the child views in a WeekViewHolder
 * along with the layout's initial today visibility, series visibility, weekday background and text
 * colours. Every bind then either highlights the row as today at position 0 or restores those
 * cached values, so a recycled row does not carry another row's styling. An image click animates,
 * opens VideoPlayerActivity and logs a play view under the channel name.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
public class WeekListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * May be null, since getCount reports zero rows then, but getView and getItem index it
	 * directly.
	 */
	private List<VideoItem> videos;

	private LayoutInflater inflater = null;
	private Animation clickAnimation;
	private String channelName;

	public WeekListAdapter(Context cx, List<VideoItem> items, String channelName) {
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

	static public class WeekViewHolder {
		public View line;
		public TextView weekDay;
		public TextView weekToday;
		public TextView monthDay;
		public ImageView image, exclusiveBadge;
		public TextView name, desc;
		public TextView series;
		/**
		 * Initial styling read from the freshly inflated layout; getView uses it to undo the
		 * position-0 highlight and tag changes on recycled rows.
		 */
		int todayVisibility, seriesVisibility;
		Drawable weekDayBackground;
		ColorStateList weekDayColors;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WeekViewHolder holder;
		final VideoItem item = videos.get(position);
		View view = null;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.item_recommend_week, null);

			holder = new WeekViewHolder();
			holder.line = convertView.findViewById(R.id.vLine);
			holder.weekDay = (TextView) convertView.findViewById(R.id.tvWeekDay);
			holder.weekToday = (TextView) convertView.findViewById(R.id.tvWeekToday);
			holder.monthDay = (TextView) convertView.findViewById(R.id.tvMonthDay);

			holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.desc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.series = (TextView) convertView.findViewById(R.id.tvSeries);
			holder.exclusiveBadge = (ImageView) convertView.findViewById(R.id.ivExclusive);
			// Captured before any bind changes them, so these hold the layout's own defaults.
			holder.todayVisibility = holder.weekToday.getVisibility();
			holder.seriesVisibility = holder.series.getVisibility();
			holder.weekDayBackground = holder.weekDay.getBackground();
			holder.weekDayColors = holder.weekDay.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (WeekViewHolder) convertView.getTag();
		}

		view = convertView;

		ImageLoader2.displayImage(R.drawable.default_480x270, holder.image, item.image);
		// Replaced on every bind so the click opens the item that is now in this row.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				clickAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_action);
				view.startAnimation(clickAnimation);
				VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
				AnalyticsUtil.logPlayView(context, channelName);

			}
		});

		holder.monthDay.setText(item.monthDay);
		holder.name.setText(item.name);
		holder.desc.setText(item.desc);
		if (item.weekDay.trim().equals("周二")) {

		}

		// Position 0 is shown as today, with the badge, a background, a leading space and white
		// text. Other rows get their text and the layout's original look.
		if (position == 0) {
			holder.weekToday.setVisibility(View.VISIBLE);
			holder.weekDay.setBackgroundResource(R.drawable.bg_recommend_week);
			holder.weekDay.setText(" " + item.weekDay);
			holder.weekDay.setTextColor(Color.WHITE);
		} else {
			// Example: a row view shown at position 0 and then recycled for position 3 gets its
			// saved visibility, background and colours back here; without this step it would still
			// look like today.
			holder.weekToday.setVisibility(holder.todayVisibility);
			holder.weekDay.setBackgroundDrawable(holder.weekDayBackground);
			holder.weekDay.setTextColor(holder.weekDayColors);
			holder.weekDay.setText(item.weekDay);
		}

		// series is written and shown only for a non-empty tag. Otherwise it is cleared and given
		// the layout's original visibility.
		if (item.tag != null && item.tag.length() > 0) {
			holder.series.setText(item.tag);
			holder.series.setVisibility(View.VISIBLE);
		} else {
			// Clearing the text matters when the original visibility is VISIBLE, because otherwise
			// a recycled row would still show the previous item's tag.
			holder.series.setText("");
			holder.series.setVisibility(holder.seriesVisibility);
		}
		if (item.exclusive != null) {
			if (item.exclusive.trim().equals("")) {
				holder.exclusiveBadge.setVisibility(View.INVISIBLE);
			} else {
				holder.exclusiveBadge.setVisibility(View.VISIBLE);
			}
		}

		return view;
	}

	public List<VideoItem> getVideos() {
		return videos;
	}

	/**
	 * Only replaces the reference; callers must call notifyDataSetChanged for the rows to rebind.
	 */
	public void setVideos(List<VideoItem> videos) {
		this.videos = videos;
	}
}
