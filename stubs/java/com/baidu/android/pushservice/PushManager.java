/*
 * Stand-in for the Baidu push SDK's PushManager. There is no push server: startWork binds at once,
 * delivering the bind result (error 0 and generated ids) to the app's push receiver as the BIND
 * broadcast of FrontiaPushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Random random = new Random();
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_BIND);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR_CODE, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APP_ID, String.valueOf(String.valueOf(apiKey).hashCode() & 0x7fffffff));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_USER_ID, String.valueOf(random.nextLong() >>> 1));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_CHANNEL_ID, String.valueOf(random.nextLong() >>> 1));
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}
}
