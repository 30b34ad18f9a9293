package com.rallerel.imgo.vast.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ads of one VAST answer. The pre-roll walks them with getCurrentAd/nextAd; the pause image
 * overlay looks for its image with reset/getCurrentDetail/nextDetail, so the two never move each
 * other's place.
 */
public class VastAd {
	private List<AdDetail> adDetails = new ArrayList<AdDetail>();
	private int adIndex;
	private int detailIndex;

	public List<AdDetail> getAdDetails() {
		return adDetails;
	}

	private AdDetail detailAt(int index) {
		return index < adDetails.size() ? adDetails.get(index) : null;
	}

	/**
	 * The ad that plays now; null once all have played.
	 */
	public AdDetail getCurrentAd() {
		return detailAt(adIndex);
	}

	public AdDetail nextAd() {
		if (adIndex < adDetails.size()) {
			adIndex++;
		}
		return getCurrentAd();
	}

	/**
	 * Rewinds the overlay's walk to the first media file of the first ad.
	 */
	public void reset() {
		detailIndex = 0;
		for (AdDetail detail : adDetails) {
			detail.resetMediaFiles();
		}
	}

	public AdDetail getCurrentDetail() {
		return detailAt(detailIndex);
	}

	public AdDetail nextDetail() {
		if (detailIndex < adDetails.size()) {
			detailIndex++;
		}
		return getCurrentDetail();
	}

	/**
	 * Seconds of all creatives that play.
	 */
	public int getDuration() {
		int duration = 0;
		for (AdDetail detail : adDetails) {
			for (AdCreative creative : detail.getCreatives()) {
				if (AdDetail.isPlayable(creative)) {
					duration += creative.getDuration();
				}
			}
		}
		return duration;
	}

	/**
	 * Seconds of pre-roll left when the creative starts: its own length and that of every creative
	 * that plays after it. 0 for a creative not in this answer.
	 */
	public int getEndPosition(AdCreative creative) {
		int seconds = 0;
		boolean found = false;
		for (AdDetail detail : adDetails) {
			for (AdCreative c : detail.getCreatives()) {
				found |= c == creative;
				if (found && AdDetail.isPlayable(c)) {
					seconds += c.getDuration();
				}
			}
		}
		return seconds;
	}
}
