/*
 * Base activity with a sliding menu that also implements ActivityCallback. It sets the window's
 * fullscreen state by device type, and it shows or hides a centred loading popup when onPrepared
 * and onCompleted are called. The single LoadingView is built once and reused by every later
 * onPrepared call. Only the most recent PopupWindow is kept in loadingPopup.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.PopupUtil;
import com.mirevio.pad.widget.LoadingView;
import com.slidingmenu.lib.app.SlidingActionBarActivity;

/**
 * 支持侧滑菜单的Activity基类
 *
 */
public class BaseSlidingActivity extends SlidingActionBarActivity implements ActivityCallback {
	private View loadingView;
	private PopupWindow loadingPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AppInfoUtil.isTablet()) {
			// setFlags only changes the bits in the mask, so tablets set FLAG_FULLSCREEN and other
			// devices clear it.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepared() {
		// The loading view is created once; its dismissLoading reads loadingPopup when it is
		// called, so it closes whichever popup is current at that time.
		if (loadingView == null) {
			loadingView = new LoadingView(this) {
				@Override
				public void dismissLoading() {
					if (loadingPopup != null) {
						loadingPopup.dismiss();
					}
				}

			};
		}
		// A popup that is still showing is dismissed first, so a repeated onPrepared does not
		// stack a second loading popup over the first.
		if (loadingPopup != null && loadingPopup.isShowing()) {
			loadingPopup.dismiss();
		}
		loadingPopup = PopupUtil.showPopupCenter(loadingView, getWindow().getDecorView(), 0, 0);
	}

	@Override
	public void onCompleted() {
		if (loadingPopup != null) {
			loadingPopup.dismiss();
		}
	}
}
