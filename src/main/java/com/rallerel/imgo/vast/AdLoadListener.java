package com.rallerel.imgo.vast;

import com.rallerel.imgo.vast.model.AdItem;
import com.rallerel.imgo.vast.model.VastAd;

/**
 * What VastAdLoader reports, on the UI thread when it was built with an Activity.
 */
public interface AdLoadListener {
	/**
	 * A video ad answer with at least one ad.
	 */
	void onAdLoaded(VastAd ad);

	/**
	 * A boot ad.
	 */
	void onAdItem(AdItem item);

	/**
	 * code is one of VastAdLoader's ERROR_ codes, 100000 plus an HTTP status, or a VastParser
	 * code; requestUrl is the request (url?data) and responseText what came back.
	 */
	void onAdError(int code, String message, Throwable exception, String requestUrl, String responseText);
}
