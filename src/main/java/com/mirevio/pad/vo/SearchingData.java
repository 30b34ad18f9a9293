package com.mirevio.pad.vo;

import com.mirevio.pad.net.entity.JsonEntity;

import java.util.List;

@SuppressWarnings("rawtypes")
public class SearchingData extends JsonEntity {
	public List<Data> data;

	/**
	 * type is an int code while videoType is a numeric string; the two use different code tables.
	 */
	public static class Data {
		/** 视频id */
		public int videoId;
		/** 视频名称 */
		public String name;
		/** 视频播放次数 */
		public int playCount;
		/** 视频时长 */
		public int time;
		/** 视频图片地址 */
		public String image;

		/** 0 -点播 1 -电视直播 2 -网络直播 */
		public int type;
		/** 1 - 电影 2 - 电视 3 - 综艺 4 -动漫 5体育 */
		public String videoType;
	}
}
