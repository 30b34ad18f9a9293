/*
 * Base of the main screen's content fragments. By default a page has no refreshable view and
 * ignores refresh starts, so only pages with pull to refresh override these methods.
 */
package com.mirevio.pad.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mirevio.pad.widget.fullrefresh.PullToRefreshAttacher;

/**
 * 主界面内容区Fragment基类。MainActivity切换到该页面时把下拉刷新绑定到getRefreshableView()，
 * 刷新回调到onRefreshStarted；不支持下拉刷新的页面返回null。
 */
public abstract class BaseFragment extends Fragment implements PullToRefreshAttacher.OnRefreshListener {

	/** 可下拉刷新的视图，没有则为null */
	public View getRefreshableView() {
		return null;
	}

	@Override
	public void onRefreshStarted(View view) {
	}
}
