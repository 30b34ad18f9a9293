/*
 * Collects request parameters into one RequestParams, turning numbers into strings and adding the
 * device and user fields. Callers put values, then take the object from addCommonParams or
 * getParams, which both return the same live instance.
 */
package com.mirevio.pad.net;

import com.mirevio.pad.util.AppInfoUtil;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ParamsBuilder {
	
	private RequestParams params;
	
	public ParamsBuilder() {
		params = new RequestParams();
	}
	
	/**
	 * A missing file only prints the stack trace, so the caller gets no error.
	 */
	public void put(String key, File file) {
		try {
			params.put(key, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public void put(String key, InputStream stream) {
		params.put(key, stream);
	}
	
	public void put(String key, Object object) {
		params.put(key, object);
	}
	
	/**
	 * Numbers are sent in their Java string form, so 5 becomes "5" and the double 2.5 becomes
	 * "2.5".
	 */
	public void put(String key, int value) {
		params.put(key, value + "");
	}
	
	public void put(String key, long value) {
		params.put(key, value + "");
	}
	
	public void put(String key, double value) {
		params.put(key, value + "");
	}
	
	public void put(String key, float value) {
		params.put(key, value + "");
	}
	
	/**
	 * Adds six common keys to this builder's params and returns that same object, so later puts on
	 * the builder still show up in it.
	 */
	public RequestParams addCommonParams() {
		params.put("device", AppInfoUtil.getModel());
		params.put("osVersion", AppInfoUtil.getSystemVersion());
		params.put("appVersion", AppInfoUtil.getVersionName());
		params.put("ticket", AppInfoUtil.getTicket());
		params.put("userId", AppInfoUtil.getUserId());
		params.put("osType", "android");
		return params;
	}
	
	public static RequestParams createCommonParams() {
		return new ParamsBuilder().addCommonParams();
	}
	
	public RequestParams getParams() {
		return params;
	}
	
	@Override
	public String toString() {
		return params.toString();
	}
	
	public void remove(String key) {
		params.remove(key);
	}

}
