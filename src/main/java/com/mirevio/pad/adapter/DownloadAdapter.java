/*
 * Tracks which download tasks are selected, by task id, in two modes, for subclasses that supply
 * the rows and getAllIds. In MODE_NONE, selectedIds collects items picked one by one. Switching to
 * MODE_ALL fills selectedIds with every id from getAllIds, and excludedIds then records items
 * taken out of that full selection. Every change calls notifyDataSetChanged so the rows redraw
 * their check state.
 */
package com.mirevio.pad.adapter;

import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class DownloadAdapter extends BaseAdapter {
	public static final int MODE_NONE = 0;
	public static final int MODE_ALL = 1;
	
	protected List<Integer> selectedIds = new ArrayList<Integer>();
	protected List<Integer> excludedIds = new ArrayList<Integer>();
	
	protected int selectionMode = MODE_NONE;

	/*
	 * 显式的选择单个项目
	 * 
	 * */
	public void selectItem(int taskId) {
		// Duplicate ids are ignored, so each id appears at most once.
		if (!selectedIds.contains(taskId)) {
			selectedIds.add(taskId);
		}
		notifyDataSetChanged();
	}
	
	public List<Integer> getSelectedIds() {
		return selectedIds;
	}
	
	/*
	 * 在全选的状态下, 剔除单个项目
	 * 
	 * */
	public void excludeItem(int taskId) {
		if (!excludedIds.contains(taskId)) {
			excludedIds.add(taskId);
		}
		notifyDataSetChanged();
	}
	
	/*
	 * 从剔除列表中, 去掉Item
	 * 
	 * */
	public void includeItem(int taskId) {
		// The Integer cast selects remove(Object), which matches by value. Without it, remove(int)
		// would treat taskId as an index.
		excludedIds.remove((Integer)taskId);
		notifyDataSetChanged();
	}
	
	public List<Integer> getExcludedIds() {
		return excludedIds;
	}
	
	public void setSelectionMode(int mode) {
		selectionMode = mode;
		// MODE_NONE clears both lists. MODE_ALL clears and refills only selectedIds and leaves
		// excludedIds as they were.
		if (selectionMode ==  MODE_NONE) {
			excludedIds.clear();
			selectedIds.clear();
		} else if (selectionMode == MODE_ALL) {
			selectedIds.clear();
			selectedIds.addAll(getAllIds());
		}
		notifyDataSetChanged();
	}
	
	public int getSelectionMode() {
		return selectionMode;
	}
	
	public abstract List<Integer> getAllIds();
	
	
	/**
	 * Wraps a RelativeLayout row so its left margin can be read and shifted. setMargin changes the
	 * params in place and requests layout so the new margin is drawn.
	 */
	protected static class NormalItemWrapper {
		
		private RelativeLayout root;
		
		public NormalItemWrapper(RelativeLayout root) {
			this.root = root;
		}
		
		public void setMargin(int leftMargin) {
			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) root.getLayoutParams());
			params.leftMargin = leftMargin;
			root.requestLayout();
		}
		
		public int getMargin() {
			return ((RelativeLayout.LayoutParams) root.getLayoutParams()).leftMargin;
		}
	}
}
