/*
 * Lists related videos from a PlayerVideoList, each with a thumbnail, description text and
 * formatted duration. It builds on DownloadAdapter's inherited selectionMode, selectedIds and
 * excludedIds. In selectionMode 0, the row at selectedPosition is highlighted, the download button
 * fades out, and the background slides back to no margin. In selectionMode 1, the highlight is
 * cleared, the button fades in, and the background slides right by itemMargin. The icon then shows
 * whether the position is in selectedIds, in excludedIds or in neither. getAllIds turns stored
 * downloads into positions in this list.
 */
package com.mirevio.pad.adapter;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.download.DownloadManager;
import com.mirevio.pad.net.entity.PlayerVideoList;
import com.mirevio.pad.net.entity.PlayerVideoList.Data;
import com.mirevio.pad.util.AppUtils;
import com.mirevio.pad.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class RelatedVideoAdapter extends DownloadAdapter {

	/**
	 * Holder of the row being bound in the current getView call. resetItem reads it, so getView
	 * must assign it first.
	 */
	private RelatedItemHolder holder;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	private Context context;
	private PlayerVideoList videoList;
	private int itemMargin;

	/**
	 * Moves the highlight and redraws the rows.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	public RelatedVideoAdapter(Context context, PlayerVideoList videoList) {
		this.context = context;
		this.videoList = videoList;
		// Pixel offset used as the left margin of rows while downloads are being picked.
		this.itemMargin = context.getResources().getDimensionPixelOffset(R.dimen.player_video_list_item_margin);
	}

	@Override
	public int getCount() {
		// videoList and its data list must be non-null, since the size is read directly.
		return videoList.data.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new RelatedItemHolder();
			convertView = View.inflate(context, R.layout.item_player_video_related, null);
			holder.downloadText = (TextView) convertView.findViewById(R.id.tvDownloadText);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownloadIcon);
			holder.downloadBtn = (LinearLayout) convertView.findViewById(R.id.llDownloadBtn);
			holder.leftTag = convertView.findViewById(R.id.vLeftTag);
			holder.image = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvVideoName);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvVideoTime);
			holder.background = (RelativeLayout) convertView.findViewById(R.id.rlBackground);
			holder.wrapper = new NormalItemWrapper(holder.background);
			convertView.setTag(holder);
		} else
			holder = (RelatedItemHolder) convertView.getTag();

		ImageLoader2.displayImage(R.drawable.player_related_video_default_bg, holder.image, videoList.data.get(position).image);
		// The name view shows the entry's desc field; the time value is shown after
		// AppUtils.formatDuration.
		holder.nameView.setText(videoList.data.get(position).desc);
		holder.timeView.setText(AppUtils.formatDuration(videoList.data.get(position).time));

		if (selectionMode == 0) {
			// The button fades out only while it is still visible, so the animation plays once
			// when picking ends.
			if (holder.downloadBtn.getVisibility() == View.VISIBLE) {
				holder.downloadBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_out));
				holder.downloadBtn.setVisibility(View.INVISIBLE);
			}
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
			// Only a row that is still shifted animates back, from itemMargin to 0 over 300 ms,
			// through the wrapper's "margin" property. Before Honeycomb, the margin is set
			// directly.
			if (p.leftMargin > 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ObjectAnimator.ofInt(holder.wrapper, "margin", itemMargin, 0).setDuration(300).start();
				} else {
					((RelativeLayout.LayoutParams) holder.background.getLayoutParams()).leftMargin = 0;
				}
			}
			if (selectedPosition == position) {
				holder.background.setSelected(true);
				holder.leftTag.setVisibility(View.VISIBLE);
				holder.nameView.setTextColor(Color.WHITE);
			} else {
				resetItem();
			}
		} else if (selectionMode == 1) {
			// The current-entry look is cleared first, so no row shows a highlight while downloads
			// are being picked.
			resetItem();
			if (holder.downloadBtn.getVisibility() == View.INVISIBLE) {
				holder.downloadBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_in));
				holder.downloadBtn.setVisibility(View.VISIBLE);
			}
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.background.getLayoutParams();
			if (p.leftMargin == 0) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// setFrameDelay is static, so the 5 ms frame delay applies to every animator
					// in the process.
					ObjectAnimator.setFrameDelay(5);
					ObjectAnimator.ofInt(holder.wrapper, "margin", 0, itemMargin).setDuration(300).start();
				} else {
					((RelativeLayout.LayoutParams) holder.background.getLayoutParams()).leftMargin = itemMargin;
				}
			}
			// selectedIds is checked first, so a position in both sets gets the done icon and the
			// visible text. excludedIds gives the selected icon, and any other position gets the
			// unselected icon.
			if (selectedIds.contains(position)) {
				holder.downloadIcon.setImageResource(R.drawable.player_download_list_done);
				holder.downloadText.setVisibility(View.VISIBLE);
			} else if (excludedIds.contains(position)) {
				holder.downloadIcon.setImageResource(R.drawable.player_download_list_selected);
				holder.downloadText.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setImageResource(R.drawable.player_download_list_unselected);
				holder.downloadText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class RelatedItemHolder {
		ImageView image;
		TextView nameView;
		TextView timeView;
		RelativeLayout background;
		TextView downloadText;
		ImageView downloadIcon;
		LinearLayout downloadBtn;
		View leftTag;
		NormalItemWrapper wrapper;
	}

	/**
	 * Undoes the current-entry look: background not selected, left tag hidden, name back to middle
	 * gray.
	 */
	private void resetItem() {
		holder.background.setSelected(false);
		holder.leftTag.setVisibility(View.INVISIBLE);
		holder.nameView.setTextColor(context.getResources().getColor(R.color.middle_gray));
	}

	@Override
	public List<Integer> getAllIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (DownloadInfo info : DownloadManager.getAllDownloadInfos()) {
			for (Data data : videoList.data) {
				if (info.getVideoId() == data.videoId) {
					ids.add(videoList.data.indexOf(data));
				}
			}
		}
		return ids;
	}

}
