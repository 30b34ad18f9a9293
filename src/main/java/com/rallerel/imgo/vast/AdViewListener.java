package com.rallerel.imgo.vast;

/**
 * Callbacks an ad view reports to: image readiness, errors, display and closing.
 */
public interface AdViewListener {
	void onImageReady();
	void onError(int errorCode, String message);
	void onAdShown();
	void onClose();
}
