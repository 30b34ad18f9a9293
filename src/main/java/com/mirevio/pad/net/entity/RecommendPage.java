/*
 * Holds a recommendation page in two parts: a flash list of featured items and a list of
 * recommendation sections. Each RecommendsItem names a section, gives an int layoutType and lists
 * its VideoItems. FlashItem and VideoItem share image, name, desc, categoryId and videoId, and
 * each adds its own schedule or tag strings.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class RecommendPage extends JsonEntity {
    public RecommendData data;

    public static class RecommendData {
        public List<FlashItem> flash;
        public List<RecommendsItem> recommends;
    }

    public static class FlashItem {
        public String image;
        public String name;
        public String desc;
        public String categoryId;
        public String localPlayTime;
        public String updateInfo;
        public int videoId;
        public String tvPlayTime;
    }

    public static class RecommendsItem {
        public String name;
        public String displayName;
        public List<VideoItem> items;
        public int layoutType;
    }

    public static class VideoItem {
        public String image;
        public String name;
        public String desc;
        public String categoryId;
        public String exclusive;
        public int index;
        public int videoId;
        public String monthDay;
        public String tag;
        public String weekDay;
    }
}
