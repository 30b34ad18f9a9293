/*
 * Defaults for setting up the P2P engine: a port inside the 30000 to 40000 range that YFP2pMgr's
 * retry cycles through, two size limits, config and cache folders, and fixed host strings.
 */
package com.rallerel.imgo.p2p.utils;

import android.os.Environment;

public class YFConstants {
	public static final int DEFAULT_P2P_PORT = 30107;
	public static final int DEFAULT_P2P_MINMEM = 50;
	public static final int DEFAULT_P2P_MAXMEM = 700;
	
	/**
	 * Built once at class load from the external storage directory current at that time.
	 */
	public static final String DEFAULT_CONFIG_PATH = Environment.getExternalStorageDirectory().getPath() + "/VideoTemp/config/";
	public static final String DEFAULT_CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/VideoTemp/cache/";
	
	public static final String LOCAL_HOST = "127.0.0.1";
	public static final String MANGO_FIXED_HOST = "video.example";
	
	public static final String MANGO_AD_URL_PREFIX = "@#VideoAdLink#@";
}
