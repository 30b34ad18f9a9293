/*
 * Carries one on-demand video viewing log with its URL, start and end times, pause count, video
 * id, and lists of continuous play ranges, buffering spells and pauses. It has the same shape as
 * the live-stream log. It names the video by id instead of by channel and has no server or
 * stream-offset fields. Its lists and video info start non-null so they can be filled without null
 * checks.
 */
package com.mirevio.pad.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播视频播放信息,每个视频对象为一个播放日志
 */
public class ImgoPlayStatisticsData extends ImgoBaseStatisticsData {
    public String play_url;// 本次观看视频的播放地址
    public String play_start_time;// 播放起始时间(格式：yyyymmddhhmmss)
    public String play_end_time;// 播放结束时间(格式：yyyymmddhhmmss)
    public String play_pause_times;// 暂停次数
    public List<Range> play_range = new ArrayList<Range>();
    public List<Buffering> play_buffering = new ArrayList<Buffering>();
    public List<Pause> play_pause = new ArrayList<Pause>();
    public VideoInfo video_info = new VideoInfo();

    public static class VideoInfo {
        public String video_id;// 视频id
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
