/*
 * Binds channel video items into cells with a large cover sized from VideoListFragment, the item's
 * name and description, and an optional tag badge. The category given at construction switches the
 * text layout: for "movie" the bottom description block is hidden and the name is shown as a title
 * instead. Tapping the cover opens VideoPlayerActivity and logs a play view labelled with the
 * channel name plus a _频道 suffix.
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
import com.mirevio.pad.net.entity.VideoData;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.DensityUtil;
import com.mirevio.pad.util.ImageLoader2;

import java.util.List;

public class VerticalVideoAdapter extends BaseListAdapter<VideoData.Item> {
	/**
	 * It is compared with "movie" with the literal first, so a null category takes the non-movie
	 * path.
	 */
	private String category;
	private String channelName;

	public VerticalVideoAdapter(Context context, List<VideoData.Item> videoList,
	                            String category, String channelName) {
		super(context, videoList);
		this.category = category;
		this.channelName = channelName;
	}

	public static class VerticalVideoViewHolder {
		public LinearLayout contentContainer;
		public ImageView image;

		public LinearLayout bottomDesc;
		public TextView titleName;
		public TextView name;
		public TextView player;
		public TextView definition;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final VideoData.Item item = getItems().get(position);
		// The holder is created only when inflating; a recycled view supplies its own from its
		// tag.
		VerticalVideoViewHolder holder;

		if (view == null) {
			view = inflater.inflate(R.layout.item_vertical, null);
			holder = new VerticalVideoViewHolder();
			holder.contentContainer = (LinearLayout) view.findViewById(R.id.llContentContainer);
			holder.image = (ImageView) view.findViewById(R.id.ivImage);
			holder.titleName = (TextView) view.findViewById(R.id.tvTitleName);
			holder.bottomDesc = (LinearLayout) view.findViewById(R.id.llBottomDesc);
			holder.name = (TextView) view.findViewById(R.id.tvName);
			holder.player = (TextView) view.findViewById(R.id.tvPlayer);
			holder.definition = (TextView) view.findViewById(R.id.tvGaoQing);
			view.setTag(holder);
		} else {
			holder = (VerticalVideoViewHolder) view.getTag();
		}

		// 前5项顶部留出间距
		if (position < 5) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
			layoutParams.topMargin = DensityUtil.dpToPx(context, 60.0F);
		} else {
			// The margin is reset to 0 for later positions because a recycled view may still carry
			// the 60 dp margin from one of the first five rows.
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentContainer.getLayoutParams();
			layoutParams.topMargin = 0;
		}

		android.view.ViewGroup.LayoutParams layoutParams4 = holder.image.getLayoutParams();
		layoutParams4.width = VideoListFragment.getItemWidth();
		// Every cell uses the large cover height, with no switch on orientation.
		layoutParams4.height = VideoListFragment.getLargeCoverHeight();
		holder.image.setLayoutParams(layoutParams4);

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoPlayerActivity.startVideoNamed(context, item.videoId, item.name);
				// For example, a channelName of "动漫" is logged as "动漫_频道".
				AnalyticsUtil.logPlayView(context, channelName + "_频道");
			}
		});

		ImageLoader2.displayImage(R.drawable.default_352x492, holder.image, item.image);
		if ("movie".equals(category)) {
			holder.bottomDesc.setVisibility(View.GONE);
			holder.titleName.setVisibility(View.VISIBLE);
			holder.titleName.setText(item.name);
		} else {
			holder.name.setText(item.name);
			holder.player.setText(item.desc);
		}
		// An empty tag hides the badge with INVISIBLE, which keeps its space in the layout;
		// otherwise the badge shows the tag text.
		if (item.tag.equals("")) {
			holder.definition.setVisibility(View.INVISIBLE);
		} else {
			holder.definition.setVisibility(View.VISIBLE);
			holder.definition.setText(item.tag);
		}
		return view;
	}
}
