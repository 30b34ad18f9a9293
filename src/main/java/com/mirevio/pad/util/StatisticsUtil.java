/*
 * Serializes statistics objects to JSON with fastjson and posts each one as the "data" parameter
 * of an HTTP request to a fixed statistics endpoint. Device and online reports are sent directly
 * from the caller's thread. Video, live and error reports are built on a new background thread and
 * handed to the static handler, which calls sendStatisticsJson on the handler's looper thread.
 */
package com.mirevio.pad.util;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.vo.ImgoBaseStatisticsData;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;
import com.mirevio.pad.vo.ImgoLiveStatisticsData;
import com.mirevio.pad.vo.ImgoPlayStatisticsData;
import com.mirevio.pad.vo.LivePlayEvent;
import com.mirevio.pad.vo.VideoPlayEvent;
import com.loopj.android.http.RequestParams;

public class StatisticsUtil {

	public static final String STATE_ACTIVE = "1";
	public static final String STATE_INACTIVE = "2";
	public static final String STATE_UNKNOWN = "0";

	private static final String TAG = "StatisticsUtil";
	private static final String DATA_URL = "http://stats.example/data.cgi";

	protected static final int MSG_POST_JSON = 10;

	/**
	 * 发送设备信息到Server
	 */
	public static void postDeviceStatistics() {
		Logger.log("bob", "=======in postDeviceStatisticsJson===");
		ImgoBaseStatisticsData data = new ImgoBaseStatisticsData();
		Logger.log("bob", "=======in getDeviceId===" + AppInfoUtil.getUniqueId());
		data.setData_type("device");
		data.setState(null);

		sendStatisticsJson(JSON.toJSON(data).toString());
	}

	/**
	 * 发送在线数据信息到Server
	 */
	public static void postOnlineStatistics() {

		Logger.log("bob", "=======in postOnlineJson===");
		ImgoBaseStatisticsData data = new ImgoBaseStatisticsData();
		data.setData_type("online");
		// Falls back to STATE_UNKNOWN ("0") when no status has been stored.
		String status = PreferenceUtil.getString("tj_cur_status", STATE_UNKNOWN);
		data.setState(status);

		sendStatisticsJson(JSON.toJSON(data).toString());
	}

	/**
	 * 发送视频统计数据信息到Server
	 */
	public static void postVodStatistics(final VideoPlayEvent event) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log("bob", "=======in postVodJson===");
				// The event conversion and JSON encoding run off the calling thread; only the
				// finished string crosses to the handler, through Message.obj.
				ImgoPlayStatisticsData data = event.toImgoPlayStatistics();
				data.setState(null);

				Logger.log("bob", "=======in postVodJson==getModel=" + data.getModel());
				Message msg = Message.obtain();
				msg.obj = JSON.toJSON(data).toString();
				msg.what = MSG_POST_JSON;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 发送直播统计数据信息到Server
	 */
	public static void postLiveStatistics(final LivePlayEvent event) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.log("bob", "=======in postLiveJson===");
				ImgoLiveStatisticsData data = event.toImgoLiveStatistics();
				data.setState(null);
				// The data type is forced to "live" here, whereas the video path keeps whatever
				// toImgoPlayStatistics set.
				data.setData_type("live");
				Message msg = Message.obtain();
				msg.obj = JSON.toJSON(data).toString();
				msg.what = MSG_POST_JSON;
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * 发送异常信息到Server
	 */
	public static void postErrorStatistics(final ImgoErrorStatisticsData error) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println(error.toString());
				Message msg = Message.obtain();
				msg.obj = JSON.toJSON(error).toString();
				msg.what = MSG_POST_JSON;
				handler.sendMessage(msg);
				Logger.log("bob", "==in postErrorJson===" + msg.obj);
			}
		}).start();

	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that first loads
	 * StatisticsUtil; that thread must have a looper, such as the main thread, or creation throws.
	 * Messages with any what other than MSG_POST_JSON are ignored.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_POST_JSON:
				String json = (String) msg.obj;
				StatisticsUtil.sendStatisticsJson(json);
				break;
			}
		}
	};

	/**
	 * Posts the JSON asynchronously through HttpHelper; only success is logged, and no retry
	 * happens here.
	 */
	public static void sendStatisticsJson(String json) {
		RequestParams params = new RequestParams();
		params.put("data", json);
		Logger.log("report", "====json::::" + json);
		HttpHelper.post(DATA_URL, params, new HttpCallback(PadApplication.getAppContext(), false) {
			@Override
			public void onSuccess(String content) {
				Logger.log("report", "正式====ok::" + content);
			}
		});

	}

}
