package com.rallerel.imgo.vast.parser;

import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.AdItem;
import com.rallerel.imgo.vast.model.MediaFile;
import com.rallerel.imgo.vast.model.VastAd;

import java.util.List;

/**
 * Reads the boot ad from a VAST document: the first image media file, the impression URLs of its
 * ad and the first click tracking URL of its creative.
 */
public class VastXmlParser {
	public static final int ERROR_NO_IMAGE = 100005;

	/**
	 * VastParser.RESULT_OK when an image was found and put into item.
	 */
	public int parse(String xml, AdItem item) {
		VastParser parser = new VastParser();
		int code = parser.parse(xml);
		if (code != VastParser.RESULT_OK) {
			return code;
		}
		VastAd ad = parser.getAd();
		ad.reset();
		for (AdDetail detail = ad.getCurrentDetail(); detail != null; detail = ad.nextDetail()) {
			for (MediaFile media = detail.nextMediaFile(); media != null; media = detail.nextMediaFile()) {
				if (media.getType().startsWith("image")) {
					item.url = media.getUrl();
					item.impressions.addAll(detail.getImpressionUrls());
					List<String> clickTracking = detail.getCreative().getClickInfo().getClickTrackingUrls();
					if (!clickTracking.isEmpty()) {
						item.clickTrack = clickTracking.get(0);
					}
					return VastParser.RESULT_OK;
				}
			}
		}
		return ERROR_NO_IMAGE;
	}
}
