/*
 * Fills the sortBox of a column page with two items, wired to NewestSortListener and
 * HottestSortListener. ColumnBaseActivity calls it after the first list request.
 */
package com.mirevio.pad.activity;

import android.view.View;

import com.mirevio.pad.R;
import com.mirevio.pad.widget.FilterItem;
import com.mirevio.pad.widget.MulityButtonListView;

public abstract class ColumnActivity extends ColumnBaseActivity {

	@Override
	protected void setupSortButtons(View contentView) {
		MulityButtonListView mulityButtonListView = (MulityButtonListView) contentView.findViewById(R.id.sortBox);
		FilterItem[] filterItems = new FilterItem[] {
			new FilterItem("最新", new NewestSortListener(this)),
			new FilterItem("最热", new HottestSortListener(this))
		};
		mulityButtonListView.setItems(filterItems);
	}

}
