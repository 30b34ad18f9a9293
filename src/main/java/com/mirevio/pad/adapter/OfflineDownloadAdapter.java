/*
 * Lists offline download tasks and shows, for each, its cover, title, total size, progress bar and
 * a status area chosen from the status code in its DownloadInfo. Check boxes appear when mode is
 * not 0. Their state is held in checkStates, with one unchecked entry per task, rebuilt on every
 * notifyDataSetChanged. setMode refreshes the rows either through that rebuild or through the
 * superclass only, which keeps the existing check states. Progress is completeSize divided by
 * totalSize, shown as a bar out of 100 and as a percentage with one decimal place. A zero total
 * shows a fixed text in place of the size and hides the progress.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.download.DownloadTask;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.StorageUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OfflineDownloadAdapter extends BaseAdapter {
	
	private List<DownloadTask> tasks;
	private LayoutInflater inflater;
	private Context context;
	private int mode;
	
	/**
	 * Per-row check record. The adapter builds entries only with the two-argument constructor, so
	 * extraId stays 0 here.
	 */
	public class DownloadCheckItem {
		public int position;
		public boolean checked;
		public int extraId;
		
		public DownloadCheckItem(int position, int extraId, boolean checked) {
			this.position = position;
			this.checked = checked;
			this.extraId = extraId;
		}
		
		public DownloadCheckItem(int position, boolean checked) {
			this.position = position;
			this.checked = checked;
		}
	}
	
	/**
	 * After each rebuild, index i matches tasks.get(i). getView reads it by position, so it must
	 * have at least as many entries as tasks.
	 */
	public List<DownloadCheckItem> checkStates = null;
	
	public class DownloadViewHolder {
		public ImageView cover;
		public TextView statusText;
		public TextView titleText;
		public TextView sizeText;
		public TextView progressText;
		public ImageView undownloadIcon;
		public ImageView downloadIcon;
		public CheckBox checkBox;
		public LinearLayout statusView;
		public RelativeLayout runningView;
		
		public ProgressBar progressBar;
	}
	
	/**
	 * The pattern "0.0" gives one decimal place, so 0.4567 times 100 formats as "45.7".
	 */
	DecimalFormat percentFormat = null; 
	
	public OfflineDownloadAdapter(List<DownloadTask> tasks, Context context) {
		this.tasks = tasks;
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		percentFormat = new DecimalFormat("0.0");
		
		checkStates = new ArrayList<DownloadCheckItem>();
		// tasks must be non-null here, even though getCount tolerates null.
		for(int i = 0; i < tasks.size(); i++) {
			checkStates.add(new DownloadCheckItem(i, false));
		}
	}
	
	@Override
	public int getCount() {
		return tasks == null ? 0 : tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks == null ? null : tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * With notify true, the call goes through the override and resets every check state. With
	 * false, it calls BaseAdapter's notify directly, so rows redraw for the new mode while their
	 * checked flags stay.
	 */
	public void setMode(int mode, boolean notify) {
		this.mode = mode;
		if (notify) {
			notifyDataSetChanged();
		} else {
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (checkStates == null) {
			checkStates = new ArrayList<OfflineDownloadAdapter.DownloadCheckItem>();
		} else {
			checkStates.clear();
		}
		// For example, with 4 tasks every refresh leaves entries for positions 0 to 3, all
		// unchecked.
		for (int i = 0; i < tasks.size(); i++) {
			checkStates.add(new DownloadCheckItem(i, false));
		}
	}
	
	/**
	 * With remove true, the entry at position is dropped and later entries shift down by one. With
	 * remove false, only the flag is cleared. Neither case redraws the rows.
	 */
	public void removeOrUncheck(boolean remove, int position) {
		if (remove) {
			checkStates.remove(position);
		} else {
			checkStates.get(position).checked = false;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo downloadInfo = tasks.get(position).getDownloadInfo();
		DownloadViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_offlinedownload_list, null);
			viewHolder = new DownloadViewHolder();
			viewHolder.cover = (ImageView) convertView.findViewById(R.id.imgVideoPic);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.txtDownloadStatus);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.txtVideoTitle);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.txtVideoSize);
			viewHolder.progressText = (TextView) convertView.findViewById(R.id.txtStatusProgress);
			viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.imgDownloadIcon);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckbDownloadBtn);
			viewHolder.statusView = (LinearLayout) convertView.findViewById(R.id.llIcStatusView);
			viewHolder.runningView = (RelativeLayout) convertView.findViewById(R.id.rlDownloadingView);
			viewHolder.undownloadIcon = (ImageView) convertView.findViewById(R.id.imgUnDownloadIcon); 
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.downloadProgress);
			
			// The rotating animation is loaded and started only when a row view is first created.
			// Later binds of a reused view do not restart it.
			Animation rotateDownload = AnimationUtils.loadAnimation(context, R.anim.anim_downloading_status);
			viewHolder.downloadIcon.startAnimation(rotateDownload);
			// A maximum of 100 matches the percent times 100 passed to setProgress below.
			viewHolder.progressBar.setMax(100);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DownloadViewHolder) convertView.getTag();
		}
		
		if (mode == 0) {
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}
		// The checked flag is set on every bind because a recycled check box keeps the previous
		// row's state.
		viewHolder.checkBox.setChecked(checkStates.get(position).checked);
		
		viewHolder.titleText.setText(downloadInfo.getName());
		
		float percent = 0;
		// The zero check avoids dividing by zero. The float cast on completeSize makes this a
		// float division. For example, 512 complete of 2048 total gives 0.25, so the bar shows 25
		// and the text shows "25.0". Integer division would give 0.
		if(downloadInfo.getTotalSize().intValue() != 0) {
			percent = (float) downloadInfo.getCompleteSize()
					.intValue()
					/ downloadInfo.getTotalSize().intValue();
			viewHolder.sizeText.setText(StorageUtil.formatSize(downloadInfo.getTotalSize().intValue()));
			viewHolder.progressText.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
		} else {
			// An unknown total hides both the progress text and the bar but keeps their space.
			viewHolder.sizeText.setText("未知");
			viewHolder.progressText.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
		}
		
		// These reset the finished-state drawable and the hidden status area that a recycled row
		// may carry. The final branch adds them back only for finished tasks.
		viewHolder.progressText.setCompoundDrawables(null, null, null, null);
		viewHolder.statusView.setVisibility(View.VISIBLE);
		// The cast truncates, so 0.999 becomes 99 rather than 100.
		viewHolder.progressBar.setProgress((int)(percent * 100));
		// status: 1 running, 3/5 paused, 2 waiting, otherwise finished
		if(1 == downloadInfo.getStatus().intValue()) {
			viewHolder.runningView.setVisibility(View.VISIBLE);
			viewHolder.undownloadIcon.setVisibility(View.GONE);
			viewHolder.statusText.setText("缓存中");
			viewHolder.downloadIcon.setBackgroundResource(R.drawable.ic_downloading_status);
			// The running text combines the one-decimal percentage with the task's speed, followed
			// by the unit "k/s".
			viewHolder.progressText.setText("(已缓存" + percentFormat.format(percent * 100) + "%" + " / " + downloadInfo.getSpeed() + "k/s" + ")");
		} else if(3 == downloadInfo.getStatus().intValue() || 5 == downloadInfo.getStatus().intValue()) {
			viewHolder.runningView.setVisibility(View.GONE);
			viewHolder.undownloadIcon.setVisibility(View.VISIBLE);
			viewHolder.undownloadIcon.setBackgroundResource(R.drawable.ic_status_puase);
			viewHolder.statusText.setText("已暂停");
			// For paused and waiting tasks, a zero percentage leaves the progress text empty
			// instead of showing "0.0%".
			if(0 != percent)
			viewHolder.progressText.setText("(已缓存" + percentFormat.format(percent * 100) + "%)");
			else
				viewHolder.progressText.setText("");
		} else if(2 == downloadInfo.getStatus().intValue()) {
			viewHolder.runningView.setVisibility(View.GONE);
			viewHolder.undownloadIcon.setVisibility(View.VISIBLE);
			viewHolder.undownloadIcon.setBackgroundResource(R.drawable.ic_status_wait);
			viewHolder.statusText.setText("等待中");
			if(0 != percent)
			viewHolder.progressText.setText("(已缓存" + percentFormat.format(percent * 100) + "%)");
			else
				viewHolder.progressText.setText("");
		} else {
			// Any other status code is treated as finished: the status area and bar are hidden and
			// a finish icon is placed left of the progress text.
			viewHolder.statusView.setVisibility(View.GONE);
			viewHolder.progressText.setText("");
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			Drawable d = context.getResources().getDrawable(R.drawable.ic_download_finish);
			// setCompoundDrawables draws a drawable only within its bounds, so it is sized here to
			// its minimum width and height.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			viewHolder.progressText.setCompoundDrawables(d, null, null, null);
		}
		// The favorite icon is the placeholder while the task's cover image loads.
		ImageLoader2.displayImage(R.drawable.ic_favorite_nor,
				viewHolder.cover, downloadInfo.getImage());
		return convertView;
	}

}
