/*
 * Hosts the ten tab pages in a TabHost with a custom radio-button bar. onCreate sets the layout,
 * initViews collects the ten radio buttons and gives each a TabButtonClickListener with its index,
 * and initTabs then registers the ten activities as tabs in the same order. updateTabChecked
 * leaves only the button at the TabHost's current index checked, so the tab order and the button
 * order must match. A first Back press shows the exit dialog instead of leaving.
 */
package com.mirevio.pad.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.mirevio.pad.R;
import com.mirevio.pad.sys.AppHelper;

public class HomeTabActivity extends BaseTabActivity {

	private static final String LOG_TAG = "videoPad:HomeTabActivity";
	private static boolean logEnabled3 = true;
	private LinearLayout tabBarLayout;
	private RadioButton[] tabButtons;
	TabHost tabHost;
	
	/**
	 * Each tab's content is an Intent for clz, so the TabHost starts that activity. The label and
	 * drawable form the indicator.
	 */
	private void addTab(TabHost tabHost, final Class<?> clz, final String name, final String label, final Drawable drawable) {
		Intent i = new Intent(this, clz);
		TabHost.TabSpec spec = tabHost.newTabSpec(name).setIndicator(label, drawable)
				.setContent(i);
		tabHost.addTab(spec);
	}
	
	private static void logMessage(String msg)
	{
		if (HomeTabActivity.logEnabled3) {
			AppHelper.log(HomeTabActivity.LOG_TAG, msg);
		}
	}

	private void initTabs() {
		// Clearing first means a second call does not add the ten tabs twice.
		tabHost.clearAllTabs();

		this.addTab(tabHost, HomeActivity.class, "home", "tab0", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, LiveActivity.class, "live", "tab1", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, TVProgramActivity.class, "tvPrograms", "tab2", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, MovieActivity.class, "movie", "tab3", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, TVSeriesActivity.class, "tvSeries", "tab4", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, NewsActivity.class, "news", "tab5", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, MusicActivity.class, "music", "tab6", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, CartoonActivity.class, "animation", "tab7", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, TopicActivity.class, "topic", "tab8", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		this.addTab(tabHost, MineActivity.class, "mine", "tab9", this.getResources().getDrawable(R.drawable.tab_indicator_home_bg));
		
		// Needs tabButtons, so initViews must have run before this.
		this.updateTabChecked();
	}  
	
	/**
	 * 根据TabIndex，修改tab的check状态
	 */
	final void updateTabChecked() {
		// Used directly as an index into tabButtons, so it must be below ten.
		int tabIndex = tabHost.getCurrentTab();
		for (int i=0; i<tabButtons.length; i++) {
			// Unchecking all first, then checking one, keeps exactly one button checked.
			tabButtons[i].setChecked(false);
		}
		tabButtons[tabIndex].setChecked(true);
	}

	public void initViews() {
		this.tabBarLayout = (LinearLayout) findViewById(R.id.tabBarLayout);
		this.tabHost = this.getTabHost();
		this.tabButtons = new RadioButton[] {
				(RadioButton) findViewById(R.id.radioButtom0),
				(RadioButton) findViewById(R.id.radioButtom1),
				(RadioButton) findViewById(R.id.radioButtom2),
				(RadioButton) findViewById(R.id.radioButtom3),
				(RadioButton) findViewById(R.id.radioButtom4),
				(RadioButton) findViewById(R.id.radioButtom5),
				(RadioButton) findViewById(R.id.radioButtom6),
				(RadioButton) findViewById(R.id.radioButtom7),
				(RadioButton) findViewById(R.id.radioButtom8),
				(RadioButton) findViewById(R.id.radioButtom9) 
			};
		for (int i=0; i<this.tabButtons.length; i++) {
			this.tabButtons[i].setOnClickListener(new TabButtonClickListener(this, i));
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_tab_layout);
		this.initViews();
		this.initTabs();
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
    	HomeTabActivity.logMessage("onKeyDown");
        // Only the first key-down of a Back press opens the dialog. Repeats from a held key fall
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && msg.getRepeatCount() == 0) {
        	showExitDialog();
        	return true;
        }

        return super.onKeyDown(keyCode, msg);
    }
}
