package com.mirevio.pad.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages of PayWebActivity's payment flow in its own WebView.
 */
class PayWebViewClient extends WebViewClient {

	PayWebViewClient(PayWebActivity activity) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
