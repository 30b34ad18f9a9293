/*
 * Rewrites video URLs: getLocalUrl routes one through a local host and port, getMangoFixedUrl
 * swaps the host for a fixed one, and isM3u8 checks for a playlist file. On failure each returns
 * its input or false.
 */
package com.rallerel.imgo.p2p.utils;

import java.net.MalformedURLException;
import java.net.URL;

public class YFUrlUtils {
	
	public static String getLocalUrl(String orgUrl, String host, String port){
		String localUrl = orgUrl;
		try{
			if(orgUrl == null || host == null || port == null)
				return localUrl;
			
			String scheme = orgUrl.substring(0, orgUrl.indexOf("://")) + "://";
			String serverAddr = scheme + host + ":" + port + "/";
			localUrl = serverAddr + localUrl.substring(scheme.length());
		}catch(Exception e){
			e.printStackTrace();
		}
		return localUrl;
	}

	public static String getMangoFixedUrl(String mangoUrl, String flvcdn){
		String fixedUrl = null;
		if(mangoUrl == null)
			return fixedUrl;
		
		// Any flvcdn other than "1", null included, takes the private-CDN path.
		if("1".equals(flvcdn))//other cdn
			fixedUrl = analyzeOtherCdn(mangoUrl);
		else
			fixedUrl = analyzePrivateCdn(mangoUrl);
		return fixedUrl;
	}
	
	private static String analyzeOtherCdn(String mangoUrl){
		String fixedUrl = mangoUrl;
		try{
			URL url = new URL(mangoUrl);
			String path = url.getPath();
			String scheme = url.getProtocol();
			String[] segments = path.split("/");// drop the leading empty part and the first two path segments
			String trimmedPath = "";
			// Example: path /a/b/c/d.mp4 splits into "", a, b, c, d.mp4, which leaves /c/d.mp4.
			// Both rewrites drop the query string, since getPath excludes it.
			for(int i = 3; i < segments.length; i++){
				trimmedPath += ("/" + segments[i]);
			}
			fixedUrl = scheme + "://" + YFConstants.MANGO_FIXED_HOST + trimmedPath;
		}catch(MalformedURLException mue){
			mue.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return fixedUrl;
	}
	
	private static String analyzePrivateCdn(String mangoUrl){
		String fixedUrl = mangoUrl;
		try{
			URL url = new URL(mangoUrl);
			String path = url.getPath();
			String scheme = url.getProtocol();
			
			fixedUrl = scheme + "://" + YFConstants.MANGO_FIXED_HOST + path;
		}catch(MalformedURLException mue){
			mue.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return fixedUrl;
	}
	
	public static boolean isM3u8(String url){
		boolean is = false;
		try{
			// getFile keeps the query, so a URL ending x.m3u8?t=1 does not count; a malformed URL
			// gives false.
			URL u = new URL(url);
			is = u.getFile().endsWith(".m3u8");
		}catch(MalformedURLException mue){
			mue.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return is;
	}
}
