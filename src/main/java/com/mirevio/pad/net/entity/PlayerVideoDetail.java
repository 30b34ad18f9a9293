/*
 * Holds the detail response for one video: review state, lists of playable and downloadable
 * sources, year, redirect URL and ad parameters. It also holds a DetailData block with metadata
 * such as director, player, publish time, play count and favorite flag. The class constants name
 * integer codes for a video's layout type and for whether it is a clip or a complete video. The
 * nested types override toString to render their fields as text.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class PlayerVideoDetail extends JsonEntity{
	
	/**视频类型-无*/
	public static final int VIDEO_TYPE_NONE = 0;
	/**
	 * Video type - grid, value 1.
	 */
	public static final int VIDEO_TYPE_GRID = 1;
	/**视频类型-列表*/
	public static final int VIDEO_TYPE_LIST = 2;
	
	/**视频完整状态-片花*/
	public static final int VIDEO_PIECE = 0;
	/**视频完整状态-完整*/
	public static final int VIDEO_COMPLETE = 1;

    public Data data;
    
    public static class Data {
        public int reviewState;
        /**
         * videoSources and downloadUrl share the VideoUrlInfo shape of definition, name and url.
         */
        public List<VideoUrlInfo> videoSources;
        public String years;
        public List<VideoUrlInfo> downloadUrl;
        public DetailData detail;
        public String redirectUrl;
        public String adParams;

		/**
		 * Leaves redirectUrl and adParams out of the text.
		 */
		@Override
		public String toString() {
			return "Data [reviewState=" + reviewState + ", videoSources=" + videoSources + ", years=" + years+ ", downloadUrl=" + downloadUrl + ", detail=" + detail + "]";
		}
    }
    
    public static class VideoUrlInfo {
        public int definition;
        public String name;
        public String url;
		@Override
		public String toString() {
			return "VideoUrlInfo [definition=" + definition + ", name=" + name + ", url=" + url + "]";
		}
    }

    public static class DetailData {
        public String pcUrl;
        public int videoId;
        public String director;
        public String player;
        public String typeName;
        public String image;
        public String desc;
        public int typeId;
        public String publishTime;
        public String name;
        public int playCount;
        public int time;
        public int isFull;
        public int favorite;
		@Override
		public String toString() {
			return "DetailData [pcUrl=" + pcUrl + ", videoId=" + videoId	+ ", director=" + director + ", player=" + player	+ ", typeName=" + typeName + ", image=" + image + ", desc=" + desc	+ ", typeId=" + typeId + ", publishTime=" + publishTime	+ ", name=" + name + ", playCount=" + playCount + ", time=" + time	+ ", isFull=" + isFull + ", favorite=" + favorite + "]";
		}
    }
}
