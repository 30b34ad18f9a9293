/*
 * Shows one of two full-screen guide layouts, chosen by the "type" extra. A tap on either the
 * button or the root layout records that this guide type has been shown, sets a result code
 * telling which one was tapped, and finishes. The window feature and flags are set before
 * super.onCreate and setContentView, because requestWindowFeature must come before content is set.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mirevio.pad.R;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.PreferenceUtil;

/**
 * 引导图显示Activity
 * 
 * 
 */
public class GuideActivity extends Activity {
	public static final String EXTRA_TYPE = "type";
	public final static int TYPE_GUIDE1 = 2;
	public final static int TYPE_GUIDE3 = 3;

	public final static int RESULT_BUTTON_CLICK = 1;
	public final static int RESULT_ROOT_CLICK = 0;
	/**
	 * The stored preference key is this prefix plus the guide type, for example
	 * "guide_show_state_2" for TYPE_GUIDE1.
	 */
	public final static String GUIDE_SHOW_STATE_PREFIX = "guide_show_state_";
	private int guideType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (AppInfoUtil.isTablet()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		// A missing extra falls back to TYPE_GUIDE1, and any value other than 2 (TYPE_GUIDE3
		// included) gets the activity_guide2 layout.
		guideType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_GUIDE1);
		if(guideType == TYPE_GUIDE1) {
			setContentView(R.layout.activity_guide1);
		} else {
			setContentView(R.layout.activity_guide2);
		}
		ImageView ivButton = (ImageView) findViewById(R.id.ivButton);
		ivButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.putBoolean(GUIDE_SHOW_STATE_PREFIX
						+ guideType, true);
				setResult(RESULT_BUTTON_CLICK);
				finish();
			}
		});
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlRoot);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.putBoolean(GUIDE_SHOW_STATE_PREFIX
						+ guideType, true);
				setResult(RESULT_ROOT_CLICK);
				finish();
			}
		});
	}
}
