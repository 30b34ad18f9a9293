package com.mirevio.pad.net;

import com.mirevio.pad.global.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Wraps one shared AsyncHttpClient. The "Relative" variants resolve their url through buildUrl;
 * get and post send it exactly as given.
 */
public class HttpHelper {
	
	private static final int TIMEOUT = 30 * 1000;
	
	/**
	 * One static client serves every request, so each call resets its timeout before sending.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void getRelative(String url, AsyncHttpResponseHandler handler) {
		getRelative(url, null, handler);
	}
	
	public static void getRelative(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.setTimeout(TIMEOUT);
		url = buildUrl(url);
		client.get(url, params, handler);
	}
	
	public static void get(String url, AsyncHttpResponseHandler handler) {
		get(url, null, handler);
	}
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.setTimeout(TIMEOUT);
		client.get(url, params, handler);
	}

	public static void postRelative(String url, AsyncHttpResponseHandler handler) {
		postRelative(url, null, handler);
	}
	
	public static void postRelative(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.setTimeout(TIMEOUT);
		url = buildUrl(url);
		client.post(url, params, handler);
	}
	
	public static void post(String url, AsyncHttpResponseHandler handler) {
		post(url, null, handler);
	}
	
	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.setTimeout(TIMEOUT);
		client.post(url, params, handler);
	}
	
	public static String buildUrl(String url) {
		return url.startsWith("http://") ? url : AppConstants.ApiEndpoints.BASE_URL + url;
	}

}
