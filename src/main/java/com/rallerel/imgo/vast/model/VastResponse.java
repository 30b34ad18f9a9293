package com.rallerel.imgo.vast.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * The ad server's JSON answer to a boot ad request: {"code":200,"data":{...}}. Type "1" carries
 * the image url and impressions itself; type "2" names a url to post data.body to, which answers
 * with a VAST document.
 */
public class VastResponse {
	public int code;
	public AdResponseData data;

	public static VastResponse parse(String json) {
		return JSON.parseObject(json, VastResponse.class);
	}

	public static class AdResponseData {
		public String type;
		public String url;
		public List<String> impressions;
		public AdResponseData body;

		/**
		 * This object as the body of the follow-up request.
		 */
		public String toRequestBody() {
			return JSON.toJSONString(this);
		}
	}
}
