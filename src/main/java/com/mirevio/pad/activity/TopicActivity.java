/*
 * Topic tab on ColumnBaseActivity. It supplies the list endpoint, a fixed query, filter value 58,
 * first page 2 and tab index 8, and pairs MobclickAgent pause and resume calls with the lifecycle.
 */
package com.mirevio.pad.activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 专题
 */
public class TopicActivity extends ColumnBaseActivity {
	private static boolean debugEnabled = true;

	@Override
	protected String buildRequestQuery(int fstlvlId, String sortType, int pageNumber) {
		return "?flag=new";
	}

	@Override
	protected int getTabIndex() {
		return 8;
	}

	@Override
	protected String getModuleTitle() {
		return "专题";
	}

	@Override
	protected int buildFilterQuery() {
		return 58;
	}

	@Override
	protected String getListUrl() {
		return "http://m.tvportal.example/ipad_New/ipad2.0/GetSpecialByFstlvlId.aspx";
	}

	@Override
	protected int getFirstPage() {
		return 2;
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
