/*
 * Holds one row of a sectioned list: a title, an icon drawable id, and optionally a watch time and
 * video id, with type telling a SECTION header from an ITEM.
 */
package com.mirevio.pad.vo;

import java.io.Serializable;

public class ItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public int videoId;
	/**
	 * Either SECTION or ITEM.
	 */
	public int type;
	/**
	 * No constructor sets these three positions, so they stay 0 until assigned.
	 */
	public int listPosition;
	public int sectionPosition;
	public int recordTime;

	public String watchTime;

	public static final int SECTION = 0;
	public static final int ITEM = 1;
	public int drawableId;

	/**
	 * type is left at 0, which equals SECTION, so rows built this way count as section headers.
	 */
	public ItemInfo(String title, int drawableId) {
		this.title = title;
		this.drawableId = drawableId;
	}
	public ItemInfo(int type, String title, int drawableId) {
		this.title = title;
		this.type = type;
		this.drawableId = drawableId;
	}
	public ItemInfo(int type, String title, String watchTime, int drawableId) {
		this.title = title;
		this.type = type;
		this.watchTime = watchTime;
		this.drawableId = drawableId;
	}
	public ItemInfo(int type, String title, String watchTime, int drawableId, int videoId) {
		this.videoId = videoId;
		this.title = title;
		this.type = type;
		this.watchTime = watchTime;
		this.drawableId = drawableId;
	}
}
