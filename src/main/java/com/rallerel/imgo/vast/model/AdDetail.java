package com.rallerel.imgo.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad of a VAST document with its creatives and report URLs. Two cursors walk it: one over the
 * linear creatives that play (nextCreative), one over every media file (nextMediaFile) for the
 * image overlay. getCreative is the creative either cursor last landed on.
 */
public class AdDetail {
	private List<AdCreative> creatives = new ArrayList<AdCreative>();
	private List<String> impressionUrls = new ArrayList<String>();
	private List<String> errorUrls = new ArrayList<String>();
	private boolean impressed;

	private int creativeIndex = -1;
	private int mediaCreativeIndex;
	private int mediaIndex;
	private AdCreative currentCreative;

	public List<AdCreative> getCreatives() {
		return creatives;
	}

	public List<String> getImpressionUrls() {
		return impressionUrls;
	}

	public List<String> getErrorUrls() {
		return errorUrls;
	}

	public boolean isImpressed() {
		return impressed;
	}

	public void setImpressed(boolean impressed) {
		this.impressed = impressed;
	}

	/**
	 * A linear creative with a file to play.
	 */
	static boolean isPlayable(AdCreative creative) {
		return creative.isLinear() && creative.getUrl() != null;
	}

	/**
	 * Moves to the next creative that plays; null when none is left.
	 */
	public AdCreative nextCreative() {
		while (++creativeIndex < creatives.size()) {
			AdCreative creative = creatives.get(creativeIndex);
			if (isPlayable(creative)) {
				currentCreative = creative;
				return creative;
			}
		}
		return null;
	}

	public AdCreative getCreative() {
		return currentCreative;
	}

	/**
	 * Moves to the next media file of any creative; null when none is left.
	 */
	public MediaFile nextMediaFile() {
		while (mediaCreativeIndex < creatives.size()) {
			AdCreative creative = creatives.get(mediaCreativeIndex);
			if (mediaIndex < creative.getMediaFiles().size()) {
				currentCreative = creative;
				return creative.getMediaFiles().get(mediaIndex++);
			}
			mediaCreativeIndex++;
			mediaIndex = 0;
		}
		return null;
	}

	void resetMediaFiles() {
		mediaCreativeIndex = 0;
		mediaIndex = 0;
	}

	/**
	 * Seconds of all its creatives.
	 */
	public int getDuration() {
		int duration = 0;
		for (AdCreative creative : creatives) {
			duration += creative.getDuration();
		}
		return duration;
	}
}
