/*
 * Shows the entries of a PlayerVideoList either as a numbered grid (mode 1) or as a list of names
 * and descriptions (modes 0 and 2). It builds on DownloadAdapter, whose inherited selectionMode,
 * selectedIds and excludedIds fields drive a download-picking state. In selectionMode 0, the entry
 * at selectedPosition is highlighted and any download overlay fades out. In selectionMode 1, the
 * highlight is cleared, the download controls fade in, and each icon shows whether its position is
 * in selectedIds, in excludedIds or in neither. While picking, list rows slide their background
 * right by itemMargin, and back to zero afterwards. getAllIds maps stored downloads onto positions
 * in this list.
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
import com.mirevio.pad.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerVideoListAdapter extends DownloadAdapter {

	private Context context;
	/**
	 * Fixed at construction: 1 picks the grid layout, 0 or 2 the list layout. Any other value
	 * makes getView return convertView as it was given.
	 */
	private int mode;
	private PlayerVideoList videoList;
	/**
	 * Holder of the row being bound in the current getView call. resetListItem reads it, so
	 * getView must assign it first; gridHolder works the same way with resetGridItem.
	 */
	private ListItemHolder listHolder;
	private int itemMargin;
	private GridItemHolder gridHolder;

	/**
	 * An int field starts at 0, so the first entry shows as current until setSelectedPosition is
	 * called.
	 */
	private int selectedPosition;

	public PlayerVideoListAdapter(Context context, int mode, PlayerVideoList videoList) {
		this.context = context;
		this.mode = mode;
		this.videoList = videoList;
		// Pixel offset used as the left margin of list rows while downloads are being picked.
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
		if (mode == 1) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_player_video_grid, null);
				gridHolder = new GridItemHolder();
				gridHolder.bgIcon = (ImageView) convertView.findViewById(R.id.ivItemDownloadBg);
				gridHolder.selectIcon = (ImageView) convertView.findViewById(R.id.ivItemDownloadSelect);
				gridHolder.itemBg = (ImageView) convertView.findViewById(R.id.ivItemBg);
				gridHolder.indexView = (TextView) convertView.findViewById(R.id.tvItemIndex);
				gridHolder.dividerView = (ImageView) convertView.findViewById(R.id.ivDivider);
				convertView.setTag(gridHolder);
			} else
				gridHolder = (GridItemHolder) convertView.getTag();

			gridHolder.indexView.setText(String.valueOf(videoList.data.get(position).videoIndex));

			// Each overlay fades out only while it is still visible. The animation therefore plays
			// once when picking ends, not on every rebind.
			if (selectionMode == 0) {
				if (gridHolder.bgIcon.getVisibility() == View.VISIBLE) {
					gridHolder.bgIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_out));
					gridHolder.bgIcon.setVisibility(View.INVISIBLE);
				}
				if (gridHolder.selectIcon.getVisibility() == View.VISIBLE) {
					gridHolder.selectIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_out));
					gridHolder.selectIcon.setVisibility(View.INVISIBLE);
				}
				// The current entry gets the highlight background and a white number. Other cells
				// are reset, which also clears a highlight left on a recycled cell.
				if (selectedPosition == position) {
					gridHolder.itemBg.setVisibility(View.VISIBLE);
					gridHolder.indexView.setTextColor(context.getResources().getColor(R.color.white));
				} else {
					resetGridItem();
				}
			} else if (selectionMode == 1) {
				// Picking mode first clears the current-entry highlight on every cell, then draws
				// the pick state.
				resetGridItem();
				if (gridHolder.bgIcon.getVisibility() == View.INVISIBLE) {
					gridHolder.bgIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_in));
					gridHolder.bgIcon.setVisibility(View.VISIBLE);
				}
				// A position in selectedIds shows the done image and fades it in. One in
				// excludedIds shows the selected image at once. Otherwise the icon is hidden.
				// selectedIds is checked first, so a position in both sets gets the done image.
				if (selectedIds.contains(position)) {
					gridHolder.selectIcon.setImageResource(R.drawable.player_download_grid_done);
					if (gridHolder.selectIcon.getVisibility() == View.INVISIBLE) {
						gridHolder.selectIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_in));
						gridHolder.selectIcon.setVisibility(View.VISIBLE);
					}
				} else if (excludedIds.contains(position)) {
					gridHolder.selectIcon.setImageResource(R.drawable.player_download_grid_selected);
					gridHolder.selectIcon.setVisibility(View.VISIBLE);
				} else {
					gridHolder.selectIcon.setVisibility(View.INVISIBLE);
				}
			}
		} else if (mode == 0 || mode == 2) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_player_video_list, null);
				listHolder = new ListItemHolder();
				listHolder.leftTag = convertView.findViewById(R.id.vLeftTag);
				listHolder.nameView = (TextView) convertView.findViewById(R.id.tvVideoName);
				listHolder.descView = (TextView) convertView.findViewById(R.id.tvVideoDesc);
				listHolder.background = (RelativeLayout) convertView.findViewById(R.id.rlBackground);
				listHolder.downloadBtn = (LinearLayout) convertView.findViewById(R.id.llDownloadBtn);
				listHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.ivDownloadIcon);
				listHolder.downloadText = (TextView) convertView.findViewById(R.id.tvDownloadText);
				listHolder.wrapper = new NormalItemWrapper(listHolder.background);
				convertView.setTag(listHolder);
			} else
				listHolder = (ListItemHolder) convertView.getTag();

			listHolder.descView.setText(videoList.data.get(position).desc);
			listHolder.nameView.setText(videoList.data.get(position).name);

			if (selectionMode == 0) {
				if (listHolder.downloadBtn.getVisibility() == View.VISIBLE) {
					listHolder.downloadBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_out));
					listHolder.downloadBtn.setVisibility(View.INVISIBLE);
				}
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listHolder.background.getLayoutParams();
				// The margin is read from the live LayoutParams to tell whether the row is still
				// shifted. Animating only in that case avoids replaying the slide on every bind.
				if (p.leftMargin > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// ObjectAnimator drives the "margin" property through the wrapper's
						// setter, stepping from itemMargin down to 0 over 300 ms.
						ObjectAnimator.ofInt(listHolder.wrapper, "margin", itemMargin, 0).setDuration(300).start();
					} else {
						((RelativeLayout.LayoutParams) listHolder.background.getLayoutParams()).leftMargin = 0;
					}
				}
				// The current row gets its left tag, white name and description, and the selected
				// background state.
				if (selectedPosition == position) {
					listHolder.leftTag.setVisibility(View.VISIBLE);
					listHolder.nameView.setTextColor(Color.WHITE);
					listHolder.descView.setTextColor(Color.WHITE);
					listHolder.background.setSelected(true);
				} else {
					resetListItem();
				}
			} else if (selectionMode == 1) {
				resetListItem();
				if (listHolder.downloadBtn.getVisibility() == View.INVISIBLE) {
					listHolder.downloadBtn.startAnimation(AnimationUtils.loadAnimation(context, R.anim.player_fade_in));
					listHolder.downloadBtn.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) listHolder.background.getLayoutParams();
				if (p.leftMargin == 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// setFrameDelay is static, so the 5 ms frame delay applies to every
						// animator in the process from here on.
						ObjectAnimator.setFrameDelay(5);
						ObjectAnimator.ofInt(listHolder.wrapper, "margin", 0, itemMargin).setDuration(300).start();
					} else {
						((RelativeLayout.LayoutParams) listHolder.background.getLayoutParams()).leftMargin = itemMargin;
					}
				}
				// Same order as in the grid: selectedIds gives the done icon and shows
				// downloadText, excludedIds gives the selected icon, and anything else gives the
				// unselected icon. downloadText is visible only in the first case.
				if (selectedIds.contains(position)) {
					listHolder.downloadIcon.setImageResource(R.drawable.player_download_list_done);
					listHolder.downloadText.setVisibility(View.VISIBLE);
				} else if (excludedIds.contains(position)) {
					listHolder.downloadIcon.setImageResource(R.drawable.player_download_list_selected);
					listHolder.downloadText.setVisibility(View.GONE);
				} else {
					listHolder.downloadIcon.setImageResource(R.drawable.player_download_list_unselected);
					listHolder.downloadText.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	static class ListItemHolder {
		View leftTag;
		TextView nameView;
		TextView descView;
		RelativeLayout background;
		LinearLayout downloadBtn;
		ImageView downloadIcon;
		TextView downloadText;
		NormalItemWrapper wrapper;
	}

	static class GridItemHolder {
		ImageView selectIcon;
		ImageView bgIcon;
		ImageView itemBg;
		TextView indexView;
		ImageView dividerView;
	}

	/**
	 * Returns the cell to its plain look: background hidden, the size from the dimension resource
	 * passed through DensityUtil.pxToSp (setTextSize(float) takes sp), and light gray text.
	 */
	private void resetGridItem() {
		gridHolder.itemBg.setVisibility(View.INVISIBLE);
		gridHolder.indexView.setTextSize(DensityUtil.pxToSp(context, context.getResources().getDimension(R.dimen.player_video_grid_item_text_size)));
		gridHolder.indexView.setTextColor(context.getResources().getColor(R.color.light_gray));
	}

	private void resetListItem() {
		listHolder.leftTag.setVisibility(View.INVISIBLE);
		listHolder.nameView.setTextColor(context.getResources().getColor(R.color.video_list_title_text_gray));
		listHolder.descView.setTextColor(context.getResources().getColor(R.color.darkgray));
		listHolder.background.setSelected(false);
	}

	/**
	 * Moves the highlight and redraws the rows. A position outside the list matches no row, so
	 * nothing is highlighted.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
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
