/*
 * Holds the strings info, status and isothercdn, the same fields as PlayerVideoUrl, without the
 * inherited error fields.
 */
package com.mirevio.pad.net.entity;

public class VideoURL {
	public String info;
	public String status;
	public String isothercdn;

}
