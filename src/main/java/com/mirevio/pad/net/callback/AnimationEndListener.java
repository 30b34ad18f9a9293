package com.mirevio.pad.net.callback;

import android.view.animation.Animation;

/**
 * 只关心动画结束的监听器
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
