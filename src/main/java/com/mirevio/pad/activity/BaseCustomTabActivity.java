/*
 * Provides the shared screen for the tab pages. onCreate inflates the common layout, asks the
 * subclass for its content through createContentView, and wires the search bar, refresh button and
 * the ten tab radio buttons. For tabs whose entry has a nonzero filterFlag, it then builds one row
 * of filter buttons per module filter from the static moduleConfig. Chosen values sit in
 * filterValues, and buildRequestQuery folds them, a first-level id, a sort flag and a page number
 * into a query string for subclass list requests. The filter panel slides open or shut through
 * toggleFilterPanel, which listener classes reach through the static overload.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.widget.FilterItem;
import com.mirevio.pad.widget.MulityButtonListView;
import com.mirevio.pad.widget.SearchBar;
import com.mirevio.vo.GetModuleConfigData;
import com.mirevio.vo.GetModuleConfigData.FilterValue;
import com.mirevio.vo.GetModuleConfigData.ModuleFilter;
import com.mirevio.vo.GetModuleConfigData.ModuleMenu;

import java.net.URLEncoder;

abstract public class BaseCustomTabActivity extends BaseActivity {

	private static final String LOG_TAG = "videoPad:BaseCustomTabActivity";
	private static boolean logEnabled = true;
	
	private View topBar;
	private View bottomBar;
	LinearLayout filterContainer;

	/**
	 * One entry per tab radio button, in the order of the indexes getTabIndex returns. onCreate
	 * reads each entry's radioButtonId, fstlvlId and filterFlag and fills in its radioButton.
	 */
	public static TabItem tabs[] = new TabItem[] {
		new TabItem(R.id.radioButtom0, HomeActivity.class, 0, 0), 
		new TabItem(R.id.radioButtom1, LiveActivity.class, 0, 0),
		new TabItem(R.id.radioButtom2, TVProgramActivity.class, 58, 1),
		new TabItem(R.id.radioButtom3, MovieActivity.class, 60, 1),
		new TabItem(R.id.radioButtom4, TVSeriesActivity.class, 59, 1),
		new TabItem(R.id.radioButtom5, NewsActivity.class, 71, 1),
		new TabItem(R.id.radioButtom6, MusicActivity.class, 64, 1),
		new TabItem(R.id.radioButtom7, CartoonActivity.class, 69, 1),
		new TabItem(R.id.radioButtom8, TopicActivity.class, 0, 0),
		new TabItem(R.id.radioButtom9, MineActivity.class, 0, 0) 
	};


	/**
	 * Starts true, so the toggleFilterPanel(0) call at the end of onCreate takes the collapse
	 * branch and leaves this false; the first tap on the arrow then expands.
	 */
	private boolean filterExpanded = true;
	private ImageView arrowIcon;
	/**
	 * Holds one slot per filter of the matching module filter, by filter index. A null slot is
	 * left out of the query.
	 */
	protected GetModuleConfigData.FilterValue[] filterValues; 
	
	/**
	 * Flips filterExpanded and swaps the arrow image. Expanding shows filter_container and slides
	 * it from minus its height down to 0. Collapsing slides it up by its height and gives
	 * FilterCollapseListener the panel. A duration of 0 makes the change immediate.
	 */
	private void toggleFilterPanel(long duration) {
		LinearLayout linear = (LinearLayout) findViewById(R.id.filter_container);
		if (!filterExpanded) {
			// drap down
			logMessage("isDrapDown");
			linear.setVisibility(View.VISIBLE);
			TranslateAnimation animation1 = new TranslateAnimation(0, 0, - linear.getHeight(), 0);
			animation1.setAnimationListener(new FilterExpandListener(this));
			animation1.setDuration(duration);
			filterContainer.setAnimation(animation1);

			filterContainer.clearAnimation();
			filterContainer.setAnimation(animation1);
			arrowIcon.setImageResource(R.drawable.filter_arrow1);
			filterExpanded = true;
		}
		else {
			// drap up
			logMessage("isDrapUp");
			TranslateAnimation animation2 = new TranslateAnimation(0, 0, 0, - linear.getHeight());
			animation2.setAnimationListener(new FilterCollapseListener(this, linear));
			animation2.setDuration(duration);

			filterContainer.setAnimation(animation2);

			arrowIcon.setImageResource(R.drawable.filter_arrow);
			filterExpanded = false;
		}
	}

	// Lets the listener classes of this package run the private toggle.
	static void toggleFilterPanel(BaseCustomTabActivity activity, long duration) {
		activity.toggleFilterPanel(duration);
	}


	protected abstract View createContentView(LayoutInflater inflater);
		
	/**
	 * With no filters set, buildRequestQuery(60, "new", 1) gives "?FstlvlId=60&flag=new&PageNo=1".
	 * Any filter part goes between the flag and PageNo.
	 */
	protected String buildRequestQuery(int fstlvlId, String sort, int pageIndex) 
	{
		String query = "?FstlvlId=" + fstlvlId + "&flag=" + sort + buildFilterQuery() + "&PageNo=" + pageIndex;
		return query;
	}
	
	private static void logMessage(String msg)
	{
		if (BaseCustomTabActivity.logEnabled) {
			AppHelper.log(BaseCustomTabActivity.LOG_TAG, msg);
		}
	}
	
	/**
	 * Joins each non-null value as fId#fName, with "|" placed only between present entries. For
	 * example, values (3,"x"), null, (5,"y") give "3#x|5#y". The result is empty when filterValues
	 * is null or every slot is null.
	 */
	private String buildFilterQuery() {
		StringBuilder query = new StringBuilder();
		if (this.filterValues != null) {
			for (int i=0; i<this.filterValues.length; i++) {
				if (this.filterValues[i] != null) {
					if (! query.toString().equals("")) {
						query.append("|");
					}
					query.append(this.filterValues[i].getFId());
					query.append("#");
					query.append(this.filterValues[i].getFName());
				}
			}
			if (! query.toString().equals("")) {
				// URL-encoding turns "#" and "|" into %23 and %7C, so "3#x|5#y" is sent as
				// "3%23x%7C5%23y".
				return "&filter=" + URLEncoder.encode(query.toString());
			}
		}
		return "";
	}

	
	/**
	 * Shared by every tab page. It must be loaded before a page with a nonzero filterFlag, or one
	 * using the default getModuleTitle, is created.
	 */
	static public GetModuleConfigData moduleConfig;
	
	@Override
	public void onBackPressed() {
		this.showExitDialog();
	}
	
 	/**
 	 * GONE rather than INVISIBLE, so both bars give up their layout space while hidden.
 	 */
 	public void setBarsVisible(boolean visibility) {
		if (visibility) {
			topBar.setVisibility(View.VISIBLE);
			bottomBar.setVisibility(View.VISIBLE);
		}
		else {
			topBar.setVisibility(View.GONE);
			bottomBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when both bars are visible; if either is hidden, the result is false.
	 */
	public boolean isBarsVisible() {
		boolean result = (topBar.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE); 
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_custom_tab_activity);
		
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);		
		TextView moduleTitle = (TextView)this.findViewById(R.id.txtTitle);
    	// getModuleTitle runs before the content view exists. By default it reads moduleConfig.
    	moduleTitle.setText(getModuleTitle());
		SearchBar searchBar = (SearchBar) findViewById(R.id.searchBar);
		searchBar.setSearchClickListener(new SearchClickListener(this, searchBar));
		topBar = findViewById(R.id.topBar);
		bottomBar = findViewById(R.id.bottom_bar);
		// Despite the field name, this holds content_container, which receives the subclass
		// content view and is the view the filter animations are set on.
		filterContainer = (LinearLayout)findViewById(R.id.content_container);
		LayoutInflater inflater = LayoutInflater.from(this);

		Button refreshButton = (Button) findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new ToggleFilterClickListener(this));
		// createContentView runs before filterValues is built below, so any request a subclass
		// sends from it carries no filter part.
		View contentView = this.createContentView(inflater);
		filterContainer.addView(contentView);
		
		// Runs on every onCreate, so the static radioButton fields point at the buttons of the
		// most recently created tab activity until it is destroyed. The layout has to contain all ten radio ids.
		for (int i=0; i<tabs.length; i++) {
			tabs[i].radioButton = ((RadioButton)this.findViewById(tabs[i].radioButtonId));
			tabs[i].radioButton.setOnClickListener(new TabSwitchListener(this, i));
		}
		// getTabIndex must return 0 to 9, or this indexes past tabs.
		tabs[this.getTabIndex()].radioButton.setChecked(true);
		
		LinearLayout filterPanel = (LinearLayout) findViewById(R.id.filter_container);
		// The panel starts hidden and is shown again only when a module filter matches this tab's
		// fstlvlId.
		filterPanel.setVisibility(View.GONE);
		if (tabs[this.getTabIndex()].filterFlag == 0)
			return;
		for (ModuleFilter moduleFilter : moduleConfig.getData().getModuleFilter()) {
			if (tabs[this.getTabIndex()].fstlvlId != moduleFilter.getFstlvlId())
				continue;
			// Sized to every filter, including filters with no values, so the index i used by the
			// listeners lines up with the filter order.
			this.filterValues = new FilterValue[moduleFilter.getFilter().size()];
			for (int i=0; i<moduleFilter.getFilter().size(); i++) {
				GetModuleConfigData.Filter filter = moduleFilter.getFilter().get(i);
				// Filters with no values get no button row, and their slot stays null.
				if (filter.getFilterValue() == null || filter.getFilterValue().size() <= 0)
					continue;
				MulityButtonListView mulityButtonListView = (MulityButtonListView) inflater.inflate(R.layout.multi_button_list_view, null);
				// One extra slot for the leading item. It takes AllFilterClickListener with only
				// the filter index, while each value item also gets its FilterValue.
				FilterItem[] filterItems = new FilterItem[filter.getFilterValue().size() + 1];

				filterItems[0] = new FilterItem("全部", new AllFilterClickListener(this, i));
				for (int j=0; j<filter.getFilterValue().size(); j++) {
					FilterValue filterValue = filter.getFilterValue().get(j);
					filterItems[j + 1] = new FilterItem(filter.getFilterValue().get(j).getFName(), new FilterValueClickListener(this, i, filterValue));
				}
				mulityButtonListView.setItems(filterItems);
				HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
				horizontalScrollView.addView(mulityButtonListView);
				filterPanel.addView(horizontalScrollView);
			}
			// Looked up inside the subclass content view, so that layout must contain arrow_icon
			// whenever filters are built.
			this.arrowIcon = (ImageView)contentView.findViewById(R.id.arrow_icon);

			arrowIcon.setVisibility(View.VISIBLE);
			filterPanel.setVisibility(View.VISIBLE);
			toggleFilterPanel(0);
			arrowIcon.setOnClickListener(new FilterToggleListener(this));
		}
	}

	@Override
	protected void onDestroy() {
		for (int i=0; i<tabs.length; i++) {
			// Clears a static button only if it is still this activity's own view, so the buttons
			// of a newer tab activity stay in place.
			if (tabs[i].radioButton != null && tabs[i].radioButton == findViewById(tabs[i].radioButtonId)) {
				tabs[i].radioButton = null;
			}
		}
		super.onDestroy();
	}

	protected abstract int getTabIndex();
	protected void refresh() {
		// do nothing
	}

	/**
	 * Returns the name of the first menu entry whose fstlvlId matches this tab, or an empty string
	 * when none matches.
	 */
	protected String getModuleTitle() {
		String title = "";
		for (ModuleMenu moduleMenu : moduleConfig.getData().getModuleMenu()) {
			if (moduleMenu.getFstlvlId() == tabs[this.getTabIndex()].fstlvlId) {
				title = moduleMenu.getModuleName();
				break;
			}
		}
		return title;
	}

}
