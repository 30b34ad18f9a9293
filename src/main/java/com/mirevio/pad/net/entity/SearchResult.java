/*
 * Holds search results: an int isRelatedVideo, a list of other videos and a list of related
 * videos. Each RelatedVideo carries display text, play count, layout ints and a nested list of
 * Video entries. publishTime is a string in OtherVideo but an int in Video, so code that reads it
 * must handle the two types apart.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class SearchResult extends JsonEntity {

    public Data data;

    public static class Data {
        public int isRelatedVideo;
        public List<OtherVideo> otherVideo;
        public List<RelatedVideo> relatedVideo;
    }

    public static class OtherVideo {
        public String image;
        public String name;
        public int playCount;
        public String publishTime;
        public int videoId;
    }

    public static class RelatedVideo {
        public String descPrefix;
        public String name;
        public int videoId;
        public String descStr;
        public String desc;
        public String image;
        public String updateDesc;
        public List<Video> videos;
        public int playCount;
        public String videoType;
        public int orientation;
        public int isMore;
        public int layoutId;
    }

    public static class Video {
        public String name;
        public int videoId;
        public int publishTime;
    }
}
