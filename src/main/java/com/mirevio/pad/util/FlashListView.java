/*
 * A LinearLayout that shows an adapter's items by creating every item view at once rather than
 * recycling them. setAdapter triggers addItemViews, which tags each view with its position,
 * attaches the shared click listener and a touch listener. The click listener must be set before
 * setAdapter, because it is read once per view when the view is created.
 */
package com.mirevio.pad.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.mirevio.pad.sys.AppHelper;

public class FlashListView extends LinearLayout {
	private Context context;
	private Adapter adapter;

	private static boolean debugEnabled = false;

	private static void log(String msg) {
		if (debugEnabled) {
			AppHelper.log("videoPad:FlashListView", msg);
		}
	}

	/**
	 * Default listener only logs the clicked position, read back from the view's tag.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			log("You clicked on item " + (Integer) view.getTag());
		}
	};

	public OnClickListener getOnclickListner() {
		return onClickListener;
	}

	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public FlashListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public Adapter getAdapter() {
		return this.adapter;
	}

	public void setAdapter(final Adapter adapter) {
		this.adapter = adapter;
		addItemViews();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Existing children are not removed, so a second call inserts the new views at indices
	 * 0..count-1, ahead of the older ones.
	 */
	public void addItemViews() {
		int count = adapter.getCount();
		for (int i = 0; i < count; ++i) {
			View view;
			log("i = " + i);
			view = adapter.getView(i, null, null);
			view.setOnClickListener(onClickListener);
			// Consuming ACTION_MOVE stops a drag from reaching the item's own handling, while down
			// and up still pass through so clicks register.
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_MOVE)
						return true;
					else
						return false;
				}
			});
			// The tag holds the adapter position that click listeners read back.
			view.setTag(i);
			this.addView(view, i);
		}
		log(""+count);
	}
}
