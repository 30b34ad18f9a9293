/*
 * Grouped play history. Each PlayRecordInfo has a numeric type, a display name and its VideoInfo
 * rows, and the time field of each row is a ready-made text label.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class PlayRecordData extends JsonEntity {

    public List<PlayRecordInfo> data;

    public static class PlayRecordInfo {
        public int type;
        public String typeName;
        public List<VideoInfo> videos;
    }

    public static class VideoInfo {
        public String title;
        public String time;
        public int videoId;
    }
}
