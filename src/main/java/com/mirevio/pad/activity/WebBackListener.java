package com.mirevio.pad.activity;

import android.app.Activity;
import android.view.View;

/**
 * The back control of PayWebActivity's title bar: closes the page.
 */
class WebBackListener implements View.OnClickListener {

	private final Activity activity;

	WebBackListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
