package com.rallerel.imgo.vast.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One creative of an ad: a linear (video) creative that plays before the content, or a
 * non-linear (image) one.
 */
public class AdCreative {
	private boolean linear;
	private int duration;
	private ClickInfo clickInfo = new ClickInfo();
	private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();

	public AdCreative(boolean linear) {
		this.linear = linear;
	}

	public boolean isLinear() {
		return linear;
	}

	/**
	 * Length in seconds.
	 */
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public ClickInfo getClickInfo() {
		return clickInfo;
	}

	public boolean isClickable() {
		return !TextUtils.isEmpty(clickInfo.getClickThroughUrl());
	}

	public List<MediaFile> getMediaFiles() {
		return mediaFiles;
	}

	/**
	 * The URL to load: the first video file of a linear creative (any file when none is a video),
	 * or the first file of a non-linear one; null when the creative has no file.
	 */
	public String getUrl() {
		if (mediaFiles.isEmpty()) {
			return null;
		}
		if (linear) {
			for (MediaFile media : mediaFiles) {
				if (media.getType().startsWith("video")) {
					return media.getUrl();
				}
			}
		}
		return mediaFiles.get(0).getUrl();
	}
}
