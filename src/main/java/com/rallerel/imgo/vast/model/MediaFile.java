package com.rallerel.imgo.vast.model;

/**
 * One media file of a creative: a video of a linear creative or the image of a non-linear one.
 */
public class MediaFile {
	private String type;
	private String url;
	private int width;
	private int height;

	public MediaFile(String type, String url, int width, int height) {
		this.type = type == null ? "" : type;
		this.url = url;
		this.width = width;
		this.height = height;
	}

	/**
	 * The MIME type, for example "video/mp4" or "image/png"; "" when the document gives none.
	 */
	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
