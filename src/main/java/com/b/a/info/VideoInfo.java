/*
 * Carries the fields describing one video and its ad context. Ad identifiers and paths default to
 * "-" and descriptive fields default to null, so an unset ad field reads as "-" rather than null.
 */
package com.b.a.info;

public class VideoInfo {
	public String videoId = null;
	public String adId = "-";
	public String campaignId = "-";
	public String creativeId = "-";
	public String trackingPath = "-";
	public String ext = "-";
	public String clickPath = "-";

	public String title = null;
	public String desc = null;
	public String url = null;
	public String image = null;
	public String cover = null;
	public String duration = null;
	public String width = null;
	public String height = null;
	public String format = null;
    public String quality = null;
	public String language = null;
	public String region = null;
	public String category = "-";
	
	public VideoInfo(String videoId) {
		this.videoId = videoId;
	}
	
	// stores the path "~"-separated, keeping at most its first five segments
	public void setTrackingPath(String value) {
		// Any "~" already in the value is removed before "/" becomes the separator. For example,
		// "a/b/c/d/e/f" gives six segments and is cut to "a~b~c~d~e".
		String tmp = value.replace("~", "").replace("/", "~");
		String[] list = tmp.split("~");
		if (list.length > 5) {
			tmp = list[0];
			for (int i=1; i<5; i++) {
				tmp += "~" + list[i];
			}
		}
		
		this.trackingPath = tmp;
	}
	
	// stores the path "~"-separated, keeping at most its first five segments
	public void setClickPath(String value) {
		// Works the same way as setTrackingPath; a null value throws NullPointerException.
		String tmp = value.replace("~", "").replace("/", "~");
		String[] list = tmp.split("~");
		if (list.length > 5) {
			tmp = list[0];
			for (int i=1; i<5; i++) {
				tmp += "~" + list[i];
			}
		}
		
		this.clickPath = tmp;
	}
}
