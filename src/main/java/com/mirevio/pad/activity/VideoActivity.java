/*
 * Adds newest and hottest sort buttons to the VideoBaseActivity layout through the bindExtraViews
 * hook, leaving buildFilterQuery to subclasses.
 */
package com.mirevio.pad.activity;

import android.view.View;

import com.mirevio.pad.R;
import com.mirevio.pad.widget.FilterItem;
import com.mirevio.pad.widget.MulityButtonListView;

public abstract class VideoActivity extends VideoBaseActivity {
	@Override
	protected void bindExtraViews(View view) {
		((MulityButtonListView) view.findViewById(R.id.sort_btns))
				.setItems(new FilterItem[] {
						new FilterItem("最新", new NewestItemListener(this)),
						new FilterItem("最热", new HotItemListener(this))
				});
	}
}
