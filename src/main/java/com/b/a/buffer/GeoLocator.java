/*
 * Keeps one geography string in static fields shared by every caller. getGeography returns it once
 * cached. Otherwise loadGeoFromStore reads it and an epoch-millisecond timestamp from a
 * preferences store. When they are missing or stale, a new thread fetches the string over HTTP,
 * decodes it and writes both back. Because that fetch is asynchronous, callers get "-" until a
 * later call finds the value cached.
 */
package com.b.a.buffer;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import com.b.a.storage.PrefsManager;
import com.b.a.util.Logger;

public class GeoLocator {
	private static final String geoUrl = "http://geo.analytics.example/v2/g.aspx";
	private static final String storeName = "GridsumCommon";
	private static volatile String geoInfo = null;
	private static volatile Boolean infoAvailable = false;
	private static Context appContext = null;
	
	/**
	 * Even when loadGeoFromStore fills the cache during this call, this call still returns "-";
	 * the value is returned from the next call on.
	 */
	public static String getGeography(Context context) {
		appContext = context;
		Logger.info("Info", "GeographyInfo is " + geoInfo);
		Logger.info("Info", "_isInfoAvailable = " + infoAvailable.toString());
		
		if (!infoAvailable) {
			loadGeoFromStore(context);			
		} else {
			return geoInfo;
		}
		
		return "-";
	}
	
	public static void loadGeoFromStore( Context context ) {
		appContext = context;
		if (!infoAvailable) {
			String geoObject = PrefsManager.getInstance( storeName, context).get("_GVD_TRACKER_GeographyKey");
			Logger.info("Info", "获取信息 geo object");
			String dateObject = PrefsManager.getInstance( storeName, context).get("_GVD_TRACKER_GeoGraphyTimeKey");
			Logger.info("Info", "获取信息的日期 Geo Object");
			if (geoObject != null && dateObject != null) {
				double dateTime = Double.parseDouble(dateObject);
				Date date = new Date();
				// Age in milliseconds: stored 1,000 and now 36,001,000 give 36,000,000, not above
				// 3.6E07, so the stored value is kept; one millisecond later it is refetched.
				double difference = date.getTime() - dateTime;
				Logger.info("Info", "时间差为" + String.valueOf(difference));
				// Stored value is refreshed after ten hours
				if (difference > 3.6E07) {
					Logger.info("Info", "数据过期");				
					fetchGeoAsync(context);
				} else {
					geoInfo = geoObject;
					infoAvailable = true;
				}
			} else {
				Logger.info("Info", "Geo无信息");
				fetchGeoAsync(context);
			}
		}

	}
	
	private static void fetchGeoAsync(Context context) {
		appContext = context;
		new Thread() { 
    		@Override
    		public void run() { 
    			try {		
		        	// A null result, from a non-200 status or a caught error, leaves the cache as
		        	// it was.
		        	String result = fetchUrl(geoUrl);
		        	if (result!= null) {
		        		parseAndStoreGeo(result);
		        	}
		        	
    			} catch (Exception e) {
    				Logger.error("GeoData", "Can not fetch the geo data.");
    			}
    			
    		} 
    	}.start(); 
	}
	
	private static void parseAndStoreGeo(String geoString) {
		// The response is a dash-separated list of character codes
		String[] list = geoString.split("-");					
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < list.length; i++) {		
			// Each token is one char code, so "72-105" becomes "Hi"; a non-numeric token throws
			// and is caught in the fetch thread.
			sb.append((char) Integer.parseInt(list[i]));
		}
		
		// geoInfo is written before the volatile flag, so a reader that sees infoAvailable true
		// also sees the value.
		geoInfo = sb.toString();
		infoAvailable = true;
		Logger.info("Info", "Geography info is available.");
		
		if (appContext != null) {
			try {
				PrefsManager pm = PrefsManager.getInstance( storeName, appContext);
				pm.put("_GVD_TRACKER_GeographyKey", geoInfo);
				pm.put("_GVD_TRACKER_GeoGraphyTimeKey", String.valueOf(new Date().getTime()));
				
			} catch (Exception e) {
				Logger.error("GeoStore", e.getLocalizedMessage());
			}
		}
	}

	private static String fetchUrl(String url) throws ClientProtocolException, IOException {
		String result = null;
		try {
			HttpGet get = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
			        HttpEntity entity = response.getEntity();        
			        result = EntityUtils.toString(entity, "UTF-8");     
			  	}
			} finally {
				// Runs whether or not execute throws, so each call's client releases its
				// connections.
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			Logger.error("GeoStore", e.getLocalizedMessage());
		}
					
        return result;
    }  
}
