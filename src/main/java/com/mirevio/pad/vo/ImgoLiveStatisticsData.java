/*
 * Carries one live-stream viewing log with its URL, server, channel, start and end times, and
 * lists of continuous play ranges, buffering spells and pauses. All times and counts are stored as
 * strings. LivePlayEvent.toImgoLiveStatistics fills one of these by replaying its event list. It
 * appends entries to the three lists as intervals open and sets their end fields as they close.
 */
package com.mirevio.pad.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播视频播放信息,每个视频对象为一个播放日志
 */
public class ImgoLiveStatisticsData extends ImgoBaseStatisticsData {
    public String play_url;// 本次观看视频的播放地址
    public String server_ip;// 播放服务器IP
    public String play_start_time;// 开始播放时间(格式：yyyymmddhhmmss)
    public String play_end_time;// 播放结束时间(格式：yyyymmddhhmmss)
    public String play_pause_times;// 暂停次数
    public String channel_id;// 频道id
    public String start_time;// 播放流起始的uts
    public String offset_time;// 本次请求时客户端向服务器请求，得到可以播放起始点的时间
    /**
     * The three lists start empty rather than null, so a builder can append to them directly, and
     * an empty list means no such interval was recorded.
     */
    public List<Range> play_range = new ArrayList<Range>();
    public List<Buffering> play_buffering = new ArrayList<Buffering>();
    public List<Pause> play_pause = new ArrayList<Pause>();
    /**
     * Created up front so a converter can set channel name, definition and charge type on a fresh
     * instance without a null check.
     */
    public VideoInfo video_info = new VideoInfo();

    public static class VideoInfo {
        public String channel_name;// 频道名称
        public String is_charge;// 付费类型(0 - 免费,1 - 付费)
        public String definition;// 清晰度
    }

    public static class Range {
        public String start_time;// 连续播放片段的开始时间点
        public String end_time;// 连续播放片段的结束时间点
        public String start_point;// 连续播放片段的起始点
        public String end_point;// 连续播放片段的截至点
    }

    public static class Pause {
        public String start_time;// 暂停的开始时间点
        public String end_time;// 暂停的结束时间点
        public String pause_point;// 暂停时的播放点
    }

    public static class Buffering {
        public String start_time;// 缓冲的开始时间点
        public String end_time;// 缓冲的结束时间点
        public String buffer_point;// 缓冲的点
        public String buffer_type;// 1为开始缓冲，2为普通缓冲，3为拖动缓冲
    }
}
