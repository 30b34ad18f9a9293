package com.mirevio.pad.util;

import android.content.Context;

import com.mirevio.pad.R;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Response handler that hands the body text to onSuccess. With showError set, a failed request
 * shows the network error toast.
 */
public abstract class HttpCallback extends TextHttpResponseHandler {

	private final Context context;
	private final boolean showError;

	public HttpCallback(Context context, boolean showError) {
		this.context = context;
		this.showError = showError;
	}

	public abstract void onSuccess(String content);

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		onSuccess(responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		Logger.warn("HttpCallback", "failed, status " + statusCode + ": " + throwable);
		if (showError) {
			ToastUtil.showShortToast(context, context.getString(R.string.network_unavailable));
		}
	}
}
