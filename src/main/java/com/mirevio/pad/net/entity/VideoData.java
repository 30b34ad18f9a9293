/*
 * Holds a page of videos: an int total and a list of items. Each item has image, name, play count,
 * tag, description, id and a publish time string.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class VideoData extends JsonEntity {

    public Data data;

    public static class Data {
        public int total;
        public List<Item> items;
    }

    public static class Item {
        public String image;
        public String name;
        public int playCount;
        public String tag;
        public String desc;
        public int videoId;
        public String publishTime;
    }
}
