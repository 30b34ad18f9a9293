package com.rallerel.imgo.vast.common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends ad report URLs (impressions, clicks, errors) as HTTP GETs on a background thread; the
 * answers are not read and failures are only logged.
 */
public class TrackerUtils {
	private static final String TAG = "TrackerUtils";

	public static void send(List<String> urls) {
		final List<String> pending = new ArrayList<String>(urls);
		if (pending.isEmpty()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : pending) {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						connection.setConnectTimeout(5 * 1000);
						connection.setReadTimeout(5 * 1000);
						Logger.debug(TAG, "tracking " + connection.getResponseCode() + " " + url);
						connection.disconnect();
					} catch (Exception e) {
						Logger.errorWithThrowable(TAG, "tracking failed " + url, e);
					}
				}
			}
		}).start();
	}
}
