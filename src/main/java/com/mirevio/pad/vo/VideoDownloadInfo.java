package com.mirevio.pad.vo;

/**
 * status starts at 0, which is none of the listed codes.
 */
public class VideoDownloadInfo {
	/** 视频大小 */
	public int videoSize;
	/** 视频名称 */
	public String videoName;
	/** 下载进度 */
	public int progress;
	/** 视频图片地址 */
	public String image;

	/**
	 * <code>4</code> STATUS_STOPPED <br>
	 * <code>8</code> STATUS_SUCCESS <br>
	 * <code>16</code> STATUS_ERROR <br>
	 * <code>32</code> STATUS_ALREADY_IN_SDCARD <br>
	 */
	public int status = 0;
}
