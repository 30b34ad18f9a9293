/*
 * Lists favorite videos with a picture, name, time and a check box that is shown only when the
 * edit mode is not 0. Check state lives in checkStates, which has one entry per favorite in the
 * same order, holding the position, video id and checked flag. The overridden notifyDataSetChanged
 * rebuilds checkStates with all entries unchecked, so any refresh, including setEditMode, clears
 * the selections. removeOrUncheck edits checkStates without notifying, which keeps it aligned when
 * callers change the favorites themselves.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.net.entity.FavoriteData.FavoriteInfo;
import com.mirevio.pad.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAdapter extends BaseAdapter {
	
	private List<FavoriteInfo> favorites;
	private LayoutInflater inflater;
	
	/**
	 * Per-row check record. The two-argument constructor leaves videoId at 0.
	 */
	public class FavoriteCheckItem {
		public int position;
		public boolean checked;
		public int videoId;
		
		public FavoriteCheckItem(int position, int videoId, boolean checked) {
			this.position = position;
			this.checked = checked;
			this.videoId = videoId;
		}
		
		public FavoriteCheckItem(int position, boolean checked) {
			this.position = position;
			this.checked = checked;
		}
	}
	
	/**
	 * Public so callers can read which rows are checked. After each rebuild, index i matches
	 * favorites.get(i).
	 */
	public List<FavoriteCheckItem> checkStates = null;
	
	private int editMode;
	public class FavoriteViewHolder {
		public ImageView picture;
		public TextView name;
		public TextView time;
		public CheckBox checkBox;
	}
	
	public FavoriteAdapter(Context context, List<FavoriteInfo> favorites) {
		this.favorites = favorites;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		checkStates = new ArrayList<FavoriteCheckItem>();
		// favorites must be non-null here, even though getCount tolerates null.
		for (int i = 0; i < favorites.size(); i++) {
			checkStates.add(new FavoriteCheckItem(i, favorites.get(i).videoId, false));
		}
	}
	
	public void setEditMode(int mode) {
		this.editMode = mode;
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (checkStates == null) {
			checkStates = new ArrayList<FavoriteCheckItem>();
		} else {
			checkStates.clear();
		}
		// For example, with 3 favorites, every refresh leaves entries for positions 0, 1 and 2,
		// all unchecked and carrying each favorite's videoId.
		for (int i = 0; i < favorites.size(); i++) {
			checkStates.add(new FavoriteCheckItem(i, favorites.get(i).videoId, false));
		}
	}
	
	/**
	 * With remove true, the entry at position is dropped and later entries shift down by one,
	 * matching a list that lost that favorite. With remove false, only the flag is cleared.
	 * Nothing is redrawn until the next bind.
	 */
	public void removeOrUncheck(boolean remove, int position) {
		if (remove) {
			checkStates.remove(position);
		} else {
			checkStates.get(position).checked = false;
		}
	}
	
	@Override
	public int getCount() {
		return favorites == null ? 0 : favorites.size();
	}

	@Override
	public Object getItem(int position) {
		return favorites == null ? null : favorites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FavoriteInfo info = favorites.get(position);
		FavoriteViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_favorites_list, null);
			viewHolder = new FavoriteViewHolder();
			viewHolder.picture = (ImageView) convertView.findViewById(R.id.imgVideoPic);
			viewHolder.name = (TextView) convertView.findViewById(R.id.txtVideoName);
			viewHolder.time = (TextView) convertView.findViewById(R.id.txtVideoTime);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ckbFavoriteBtn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FavoriteViewHolder) convertView.getTag();
		}

		// Edit mode 0 hides the check box with GONE, so it takes no space; any other value shows
		// it.
		if (editMode == 0) {
			viewHolder.checkBox.setVisibility(View.GONE);
		} else {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}
		// The checked flag is set on every bind because a recycled check box keeps the previous
		// row's state.
		viewHolder.checkBox.setChecked(checkStates.get(position).checked);
		
		// An empty image shows ic_favorite_nor too, and cancels a load still pending for the row's
		// previous favorite.
		ImageLoader2.displayImage(R.drawable.ic_favorite_nor,
				viewHolder.picture, info.image);
		// Name and time are copied straight from the favorite into the row.
		viewHolder.name.setText(info.name);
		viewHolder.time.setText(info.favoriteTime);

		viewHolder.checkBox.setChecked(checkStates.get(position).checked);
		
		return convertView;
	}

}
