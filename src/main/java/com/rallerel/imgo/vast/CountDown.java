/*
 * Shows remaining seconds as orange digits followed by a unit string, and drives a repeating
 * listener tick. start, reset and resume all restart a 500 ms Timer whose task posts to a Handler,
 * so onTick reaches the listener on the handler's thread rather than the Timer thread; stop
 * cancels the Timer. The MSG_TICK case also lowers the count, drawing first and decrementing
 * after.
 */
package com.rallerel.imgo.vast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Remaining seconds change only through setSeconds, reset and reduceSeconds. The timer posts
 * MSG_FINISH every 500 ms, so onTick fires repeatedly until stop.
 */
public class CountDown extends RelativeLayout {
	private static final int MSG_TICK = 0;
	private static final int MSG_FINISH = 1;
	
	private TextView countText;
	private CountDownListener listener;
	
	private int totalSeconds;
	private int remainingSeconds;
	
	private Timer timer;
	private boolean stopped = false;
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * view, so messages from the Timer thread are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TICK:
				updateText();
				// The text is drawn before the decrement, so afterwards the view shows one more
				// than remainingSeconds.
				remainingSeconds -= 1;
				break;
			case MSG_FINISH:
				if(listener != null)
					listener.onTick();
				break;
			}
		}
	};
	
	public CountDown(Context context) {
		super(context);
		
		initView();
	}
	
	public CountDown(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	private void initView(){
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		countText = new TextView(getContext());
		countText.setTextColor(Color.WHITE);
		countText.setTextSize(20);
		addView(countText, params);
		
		setPadding(20, 10, 20, 10);
	}
	
	public void setListener(CountDownListener listener) {
		this.listener = listener;
	}
	
	private void updateText(){
		String unit = getResources().getString(VastResources.StringRes.countdown_unit);
		// Pads single digits: 7 shows as 07, 12 as 12.
		String digits = remainingSeconds >= 10 ? String.valueOf(remainingSeconds) : "0" + String.valueOf(remainingSeconds);
		SpannableString span = new SpannableString(digits + unit);
		
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.rgb(240, 96, 0));
		// The span stops one short of the end, so the last character of the unit stays white. With
		// a one-character unit, for example 07s, only 07 is orange.
		span.setSpan(redSpan, 0, span.length() - 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		countText.setText(span);
	}

	public void setSeconds(int count) {
		// remainingSeconds is clamped to zero, but totalSeconds keeps the given value, and reset
		// copies that value back.
		remainingSeconds = count < 0 ? 0 : count;
		totalSeconds = count;
		updateText();
	}
	
	public void start(){
		stopped = false;
		
		setVisibility(VISIBLE);
		// Cancelling the old Timer keeps a single tick stream. The stopped flag lets a Timer task
		// that runs after stop cancel itself.
		if(timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(stopped){
					cancel();
					return;
				}
				
				handler.sendEmptyMessage(MSG_FINISH);
			}
		}, 500, 500);// 0.5秒轮询
	}
	
	public void reset(){
		remainingSeconds = totalSeconds;
		updateText();
		start();
	}
	
	public void stop(){
		if(timer != null)
			timer.cancel();
		
		stopped = true;
	}
	
	public void resume(){
		// Same as start; remaining seconds are left as they are.
		start();
	}
	
	/**
	 * Clamped at zero, so 3 minus 5 gives 0. The text is not redrawn here.
	 */
	public void reduceSeconds(int amount){
		remainingSeconds -= amount;
		remainingSeconds = Math.max(0, remainingSeconds);
	}
	
	public int getRemainingSeconds(){
		return remainingSeconds;
	}
	
	public void setTextSize(int size){
		countText.setTextSize(size);
	}
}
