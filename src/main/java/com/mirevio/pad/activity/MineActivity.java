/*
 * Static "my account" tab that inflates layout_mine with no data binding, reports tab index 9 and
 * its title, and pairs MobclickAgent pause and resume calls with the lifecycle.
 */
package com.mirevio.pad.activity;

import android.view.LayoutInflater;
import android.view.View;

import com.mirevio.pad.R;
import com.mirevio.pad.sys.AppHelper;
import com.umeng.analytics.MobclickAgent;

public class MineActivity extends BaseCustomTabActivity {
	private static boolean debugEnabled = true;

	/**
	 * Static flag, so it silences logging for every instance.
	 */
	private static void logMessage(String message) {
		if (debugEnabled) {
			AppHelper.log("PadClient:MineActivity", message);
		}
	}
	@Override
	protected View createContentView(LayoutInflater inflater) {
		logMessage("addClildView");
		return inflater.inflate(R.layout.layout_mine, null);
	}
	@Override
	protected int getTabIndex() {
		return 9;
	}
	@Override
	protected String getModuleTitle() {
		return "我的芒果";
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
