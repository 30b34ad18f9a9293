/*
 * Full-screen host for a single LivePlayerFragment in content_frame. The fragment is kept across
 * recreation by saving it into the instance state and restoring it from there.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import com.mirevio.pad.R;
import com.mirevio.pad.fragment.LivePlayerFragment;

public class LivePlayerActivity extends BaseActivity {
	private static final String KEY_CONTENT = "mContent";

	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏设置
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_player);

		// A fresh start creates a new fragment; after recreation the fragment manager returns the
		// instance saved under KEY_CONTENT, so playback state held by the fragment is reused.
		if (savedInstanceState == null) {
			mContent = new LivePlayerFragment();
		} else {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, KEY_CONTENT);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saves the fragment reference that the restore branch in onCreate reads back.
		getSupportFragmentManager().putFragment(outState, KEY_CONTENT, mContent);
	}
}
