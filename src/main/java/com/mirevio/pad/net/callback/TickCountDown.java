/*
 * Countdown timer whose tick and finish callbacks do nothing, so subclasses supply behaviour; the
 * one-argument constructor uses the total duration as the tick interval too.
 */
package com.mirevio.pad.net.callback;

import android.os.CountDownTimer;

public class TickCountDown extends CountDownTimer {

	public TickCountDown(long millisInFuture) {
		this(millisInFuture,millisInFuture);
	}

	/**
	 * @param millisInFuture
	 *            总计时长
	 * @param countDownInterval
	 *            间隔时长
	 */
	public TickCountDown(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {

	}

}
