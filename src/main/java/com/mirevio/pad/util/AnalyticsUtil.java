package com.mirevio.pad.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟事件统计辅助类
 */
public class AnalyticsUtil {
	
	/**
	 * 上报VV事件
	 * @param context
	 * @param type 视频类型
	 */
	public static void logVideoView(Context context, String type) {
		// Event IDs and attribute keys are sent verbatim, so renaming one starts a separate event
		// series.
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "VV", map);
	}
	/**
	 * 上报PLAYVIEW事件
	 * @param context
	 * @param type 视频类型
	 */
	public static void logPlayView(Context context, String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "PLAYVIEW", map);
	}
	/**
	 * 踩一下
	 * @param context
	 */
	public static void logDislike(Context context) {
		// Sent with no attributes, so only the count of occurrences is recorded.
		MobclickAgent.onEvent(context, "DISLIKE");
	}
	/**
	 * 赞一下
	 * @param context
	 */
	public static void logLike(Context context) {
		MobclickAgent.onEvent(context, "LIKE");
	}
	/**
	 * 上报查询次数情况
	 * @param context
	 * @param type 查询类型
	 */
	public static void logSearch(Context context,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "SEARCH", map);
	}
	/**
	 * 登陆类型
	 * @param context
	 * @param type 登陆类型
	 */
	public static void logLogin(Context context,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "LOGIN", map);
	}
	/**
	 * 下载点击
	 * @param context
	 * @param count 点击下载次数
	 */
	public static void logDownload(Context context,String count) {
		// count is sent as a string attribute. Each call still records one occurrence.
		Map<String, String> map = new HashMap<String, String>();
		map.put("count", count);
		MobclickAgent.onEvent(context, "DOWNLOAD", map);
	}
	/**
	 * 收藏点击次数
	 * @param context
	 */
	public static void logFavorite(Context context) {
		MobclickAgent.onEvent(context, "FAV");
	}
	/**
	 * 取消收藏次数
	 * @param context
	 */
	public static void logUnfavorite(Context context) {
		MobclickAgent.onEvent(context, "UNFAV");
	}
	/**
	 * 查询结果
	 * @param context
	 * @param type 结果类型
	 */
	public static void logSearchResult(Context context,String type) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		MobclickAgent.onEvent(context, "SEARCHRESULT", map);
	}
	/**
	 * 直播成功次数
	 * @param context
	 * @param count 直播成功次数
	 */
	public static void logLive(Context context,String count) {
		Map<String, String> map = new HashMap<String, String>();
		// count is sent as a string attribute. Each call still records one occurrence.
		map.put("count", count);
		MobclickAgent.onEvent(context, "LIVE", map);
		
	}
	/**
	 * 离线播放次数
	 * @param context
	 */
	public static void logOfflinePlay(Context context) {
		MobclickAgent.onEvent(context, "OFFLINEPLAY");
	}
	/**
	 * 广告点击
	 * @param context
	 */
	public static void logAd(Context context) {
		MobclickAgent.onEvent(context, "AD");
	}
	
}
