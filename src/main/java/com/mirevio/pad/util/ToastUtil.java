/*
 * Shows standard and icon toasts while suppressing repeats. lastMessage holds the most recent
 * text, and any request with that same text is dropped until a CountDownTimer started by a show
 * clears it. Every toast is created with LENGTH_SHORT; the requested duration only decides how
 * long the repeat block lasts. The latest toast is kept in a static field so cancelToast can hide
 * it.
 */
package com.mirevio.pad.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevio.pad.R;
import com.mirevio.pad.global.PadApplication;

public class ToastUtil {

	private static Toast toast;
	private static String lastMessage;

	/**
	 * 自定义Toast样式尺寸
	 */
	 static int toastSize=DensityUtil.dpToPx(PadApplication.getAppContext(),160);

	/**
	 * Shows a toast with the given text and with short duration.
	 * 
	 */
	public static void showShortToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Shows a toast with the given text and with short duration.
	 * 
	 */
	public static void showShortToast(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a toast with the given resource ID and with short duration.
	 * 
	 */
	public static void showShortToast(Context context, int resId) {
		String message = context.getResources().getString(resId);
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/**
	 * Shows a toast with the given text and with long duration.
	 * 
	 */
	public static void showLongToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_LONG);
	}

	/**
	 * Shows a toast with the given resource ID and with long duration.
	 * 
	 */
	public static void showLongToast(Context context, int resId) {
		String message = context.getResources().getString(resId);
		showToast(context, message, Toast.LENGTH_LONG);
	}

	private static void showToast(Context context, String message, int duration) {
		// A null message is ignored, but an empty one is still shown, unlike in the icon toasts.
		if (message != null && !message.equals(lastMessage)) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
			lastMessage = message;

			// LENGTH_LONG blocks repeats for 3500 ms and LENGTH_SHORT for 2000 ms. Any other
			// duration starts no timer, so the same text stays blocked until another toast's timer
			// clears lastMessage.
			switch (duration) {
			case Toast.LENGTH_LONG:
				startDismissTimer(3500);
				break;

			case Toast.LENGTH_SHORT:
				startDismissTimer(2000);
				break;
			}
		}
	}
	
	/**
	 * Same as the context version, but always uses the application context.
	 */
	private static void showToast(String message, int duration) {
		Context context = PadApplication.getAppContext();
		if (message != null && !message.equals(lastMessage)) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
			lastMessage = message;

			switch (duration) {
			case Toast.LENGTH_LONG:
				startDismissTimer(3500);
				break;

			case Toast.LENGTH_SHORT:
				startDismissTimer(2000);
				break;
			}
		}
	}

	/**
	 * Timers are never cancelled, and each one clears lastMessage whatever message is current. For
	 * example, show "A" at 0 ms and "B" at 1500 ms; A's timer fires at 2000 ms and lifts the
	 * block, so "B" can repeat after only 500 ms.
	 */
	private static void startDismissTimer(int duration) {
		new CountDownTimer(duration, duration) {
			@Override
			public void onTick(long millisUntilFinished) {
				// do nothing
			}

			@Override
			public void onFinish() {
				lastMessage = null;
			}
		}.start();
	}

	/**
	 * Hides the last toast but leaves lastMessage set, so its text stays blocked until its timer
	 * ends.
	 */
	public static void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 显示带图标的警告提示
	 */
	public static void showErrorToast(String message) {
		// Skips null or empty text and repeats; the custom layout is shown centred with the alert
		// icon.
		if (!TextUtils.isEmpty(message) && !message.equals(lastMessage)) {
			toast = Toast.makeText(PadApplication.getAppContext(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			View view = View.inflate(PadApplication.getAppContext(), R.layout.toast_custom_view, null);
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.llToastView);
			//不超过6个字符使用正方形样式否则使用矩形样式
			if(message.length()<=6){
				// The cast requires llToastView's layout params to be RelativeLayout.LayoutParams.
				// For example, "Saved" (5 characters) becomes a toastSize square, while "Network
				// error" (13) keeps a height of toastSize and wraps its width.
				LayoutParams params = (LayoutParams) layout.getLayoutParams(); //取控件layout当前的布局参数  
				 params.width=toastSize;// 控件的宽强制设成toastSize  
				 params.height  =toastSize;// 控件的高强制设成toastSize  
				 layout.setLayoutParams(params); //使设置好的布局参数应用到控件layout  
			}else{
				 layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, toastSize)); //宽度自适应，高度设成toastSize  
			}
			TextView tv = (TextView) view.findViewById(R.id.tvToastText);
			tv.setText(message);
			ImageView iv = (ImageView) view.findViewById(R.id.ivToastIcon);
			iv.setImageResource(R.drawable.ic_tip_alert);
			toast.setView(view);
			toast.show();
			lastMessage = message;
			// Icon toasts always block repeats for 2000 ms.
			startDismissTimer(2000);
		}
	}

	public static void showErrorToast(int resourceID) {
		showErrorToast(PadApplication.getAppContext().getResources().getString(resourceID));
	}

	/**
	 * 显示带图标的成功提示
	 */
	public static void showSuccessToast(String message) {
		// Mirrors showErrorToast except for the success icon, so any layout change must be made in
		// both methods.
		if (!TextUtils.isEmpty(message) && !message.equals(lastMessage)) {
			toast = Toast.makeText(PadApplication.getAppContext(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			View view = View.inflate(PadApplication.getAppContext(), R.layout.toast_custom_view, null);
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.llToastView);
			//不超过6个字符使用正方形样式否则使用矩形样式
			if(message.length()<=6){
				LayoutParams params = (LayoutParams) layout.getLayoutParams(); //取控件layout当前的布局参数  
				 params.width=toastSize;// 控件的宽强制设成toastSize  
				 params.height  =toastSize;// 控件的高强制设成toastSize  
				 layout.setLayoutParams(params); //使设置好的布局参数应用到控件layout  
			}else{
				 layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, toastSize)); //宽度自适应，高度设成toastSize  
			}
			TextView tv = (TextView) view.findViewById(R.id.tvToastText);
			tv.setText(message);
			ImageView iv = (ImageView) view.findViewById(R.id.ivToastIcon);
			iv.setImageResource(R.drawable.ic_tip_ok);
			toast.setView(view);
			toast.show();
			lastMessage = message;
			startDismissTimer(2000);
		}
	}

	public static void showSuccessToast(int resourceID) {
		showSuccessToast(PadApplication.getAppContext().getResources().getString(resourceID));
	}

}
