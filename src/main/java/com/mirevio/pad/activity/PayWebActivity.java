/*
 * Hosts a payment web page in a WebView that loads the "wap_url" intent extra. The back key steps
 * through the page history before closing the screen.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.mirevio.pad.R;

public class PayWebActivity extends Activity {
	private static boolean debugEnabled = true;
	WebView webView;
	/**
	 * Enables JavaScript and zoom, and combines a wide viewport with overview mode so pages open
	 * scaled to the screen width.
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().supportMultipleWindows();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.clearView();
		View webBack = findViewById(R.id.llBackView);
		webBack.setOnClickListener(new WebBackListener(this));
	}

	private void setupClient() {
		webView.setWebViewClient(new PayWebViewClient(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// The client is installed before loadUrl, so it already applies to the first page load.
		String wap_url = getIntent().getStringExtra("wap_url");
		initWebView();
		setupClient();
		webView.loadUrl(wap_url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
			webView.goBack();
		else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
			finish();
		} else
			return super.onKeyDown(keyCode, event);

		return true;
	}
}
