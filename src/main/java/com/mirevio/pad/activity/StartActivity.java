/*
 * Splash screen. It sets its layout and requests the start advert with the startup parameters,
 * sending the reply to AdCallback. The ad fields and the handler are kept for the code that reacts
 * to that reply. MobclickAgent pause and resume are paired with the lifecycle.
 */
package com.mirevio.pad.activity;

import android.os.Bundle;
import android.os.Handler;

import com.mirevio.pad.R;
import com.mirevio.pad.sys.AppHelper;
import com.mirevio.pad.util.HttpClient;
import com.mirevio.pad.util.JsonCallback;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity {
	private static boolean debugEnabled = true;
	boolean adClickable;
	String adUrl;
	String adLink;
	Handler handler = new StartHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// Uses getStartParams rather than the getCommonParams that the tab screens append.
		HttpClient.request("http://m.tvportal.example/ipad_New/ipad2.0/GetStartAd.aspx" + AppHelper.getStartParams(this), null, new JsonCallback(this, new AdCallback(this), false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
