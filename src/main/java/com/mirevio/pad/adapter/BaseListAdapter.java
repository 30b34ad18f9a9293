/*
 * Holds a list of items, a context and an inflater for subclasses, and supplies the row count,
 * item lookup and position-based ids, leaving getView to subclasses. setItems swaps the list
 * without notifying, so callers must call notifyDataSetChanged afterwards.
 */
package com.mirevio.pad.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
	private List<T> items;
	protected Context context;
	/**
	 * Each adapter holds its own inflater, bound to the context it was created with.
	 */
	protected LayoutInflater inflater = null;

	public BaseListAdapter(Context context, List<T> items) {
		super();
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows. getItem has no such guard, but it is only reached for
		// positions below this count.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getItems() {
		return items;
	}

	public void setItems(List<T> items) {
		this.items = items;
	}

}
