package com.mirevio.pad.net;

import android.content.Context;

import com.mirevio.pad.global.AppConstants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpHelper {
	
	/**
	 * In milliseconds, as setTimeout expects: 30 * 1000 = 30000, so 30 seconds.
	 */
	private static final int TIMEOUT = 30 * 1000;
	
	/**
	 * One client for the whole process, so its settings and connection pool are shared by every
	 * caller of these methods.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		// httpclient keeps each request's connection in the context, and requests run at once:
		// each gets its own context over the client's shared one, or one reads another's
		// released connection and fails ("Adapter is detached").
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest request, String contentType, ResponseHandlerInterface handler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType, handler, context);
		}
	};

	public static void getRelative(String url, AsyncHttpResponseHandler handler) {
		getRelative(url, null, handler);
	}
	
	public static void getRelative(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		// The timeout is set on the shared client, so it holds for every request sent through it,
		// not only this one.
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
