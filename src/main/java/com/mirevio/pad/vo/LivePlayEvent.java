/*
 * Records the steps of one live-channel viewing as a list of timestamped PlayEvents, then replays
 * that list into an ImgoLiveStatisticsData log. Instances come from create, which sets the channel
 * and an empty event list. start, pause, play, buffer, bufferComplete, beginDrag and close then
 * append events in call order. Play ranges are bracketed implicitly: bufferComplete opens one at
 * the current point, and buffer and beginDrag close it. toImgoLiveStatistics walks the list once
 * and turns these open and close events into Range, Pause and Buffering entries.
 */
package com.mirevio.pad.vo;

import com.mirevio.pad.util.TabletUtil;

import java.util.ArrayList;
import java.util.List;

public class LivePlayEvent implements Cloneable {
    public String play_url;// 本次观看视频的播放地址
    public String channel_id;// 频道id
    public String channel_name;
    /**
     * Events in the order the recorder methods were called, which the conversion relies on. Only
     * create sets this list, and the recorder methods append to it without a null check.
     */
    public List<PlayEvent> eList;
    /**
     * The conversion writes FREE into is_charge; CHARGE is not used in this class.
     */
    public static final String CHARGE = "1";
    public static final String FREE = "0";

    /**
     * The conversion always reports DEFINITION_SD; the other levels are not used in this class.
     */
    public static final String DEFINITION_SD = "0";
    public static final String DEFINITION_ND = "1";
    public static final String DEFINITION_HD = "2";
    public static final String DEFINITION_BD = "3";

    /**
     * 1为开始缓冲，2为普通缓冲，3为拖动缓冲
     */
    public static final int T_BUFFER_START = 1;
    public static final int T_BUFFER_NORMAL = 2;
    public static final int T_BUFFER_DRAG = 3;

    /**
     * Use this instead of the constructor so eList exists. The channel name is copied into
     * video_info.channel_name on conversion.
     */
    public static LivePlayEvent create(String play_url, String channel_id, String channelname) {
        LivePlayEvent lpe = new LivePlayEvent();
        lpe.play_url = play_url;
        lpe.channel_id = channel_id;
        lpe.channel_name = channelname;
        lpe.eList = new ArrayList<PlayEvent>();
        return lpe;
    }

    /**
     * 播放开始
     */
    public void start(int point) {
        // No play range opens here; the first range opens only when bufferComplete runs.
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        // Wall-clock milliseconds, turned into strings by TabletUtil.formatTime only when the list
        // is converted.
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_START;
        eList.add(pe);
    }

    /**
     * 正常关闭
     */
    public void close(int point) {
        // On conversion this sets play_end_time. It also ends the last range and the last pause at
        // this time, if they are still open.
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_CLOSE;
        eList.add(pe);
    }

    /**
     * 播放继续
     */
    public void play(int point) {
        // 加入一个暂停结束事件
        PlayEvent pe = new PlayEvent();
        // Conversion gives only the most recent pause an end time, and a play with no earlier
        // pause is ignored.
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_PAUSE_END;
        eList.add(pe);
    }

    /**
     * 播放暂停
     */
    public void pause(int point) {
        // Each call becomes its own Pause entry, so play_pause_times counts pause calls whether or
        // not play followed.
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_PAUSE_START;
        eList.add(pe);
    }

    /**
     * 拖动开始
     */
    public void beginDrag(int point) {
        // Closes the current range without opening another; the next one opens on bufferComplete.
        rangeEnd(point);
    }

    /**
     * 区间开始
     */
    private void rangeStart(int point) {
        // Called only from bufferComplete, so every range starts where a buffering spell finished.
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_RANGE_START;
        eList.add(pe);
    }

    /**
     * 区间结束
     */
    private void rangeEnd(int point) {
        // Called from buffer and beginDrag. Conversion ignores this end when the latest range is
        // already closed or none exists yet.
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_RANGE_END;
        eList.add(pe);
    }

    /**
     * 缓冲开始
     */
    public void buffer(int point, int bufferType) {
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.bufferType = bufferType;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_BUFFER;
        // The range end goes in before the buffer event, so replay closes the current range before
        // it considers opening a buffering entry.
        rangeEnd(point);
        eList.add(pe);
    }

    /**
     * 缓冲结束
     */
    public void bufferComplete(int point) {
        PlayEvent pe = new PlayEvent();
        pe.point = point;
        pe.time = System.currentTimeMillis();
        pe.type = PlayEvent.T_END_BUFFER;
        eList.add(pe);
        // The buffer end precedes the new range start, so buffering is closed before played time
        // starts counting again.
        rangeStart(point);
    }

    /**
     * 转换为标准的直播统计数据
     */
    public ImgoLiveStatisticsData toImgoLiveStatistics() {
        // Example: start(0), buffer(0,1), bufferComplete(0), close(300) replays as follows. start
        // sets play_start_time. The range end finds no range and is skipped. One Buffering entry
        // is made at point 0 with type 1, and a Range opens at point 0. close sets play_end_time
        // and ends that range at point 300, because its end time is still null.
        ImgoLiveStatisticsData vd = new ImgoLiveStatisticsData();
        try {
            vd.play_url = play_url;
            vd.channel_id = channel_id;
            // Events carry no server, stream start or offset, so these go out as empty strings.
            vd.server_ip = "";
            vd.start_time = "";
            vd.offset_time = "";
            vd.video_info.channel_name = channel_name;
            vd.video_info.definition = DEFINITION_SD;
            vd.video_info.is_charge = FREE;
            vd.setData_type("live");
            for (int i = 0, len = eList.size(); i < len; i++) {
                PlayEvent obj = eList.get(i);

                if (obj.type == PlayEvent.T_START) {
                    // 开始事件
                    vd.play_start_time = TabletUtil.formatTime(obj.time);
                } else if (obj.type == PlayEvent.T_PAUSE_START) {
                    // 生成一个暂停
                    ImgoLiveStatisticsData.Pause pause = new ImgoLiveStatisticsData.Pause();
                    pause.start_time = TabletUtil.formatTime(obj.time);
                    pause.pause_point = String.valueOf(obj.point);
                    vd.play_pause.add(pause);
                } else if (obj.type == PlayEvent.T_PAUSE_END) {
                    // 修改暂停结束时间
                    int pausesize = vd.play_pause.size() - 1;
                    // A pause end with no recorded pause is ignored.
                    if (pausesize >= 0) {
                        ImgoLiveStatisticsData.Pause pause = vd.play_pause.get(pausesize);
                        // A second play after the same pause sets the end time again, to the later
                        // time.
                        if (pause.start_time.length() >= 6) {
                            pause.end_time = TabletUtil.formatTime(obj.time);
                        }
                    }
                } else if (obj.type == PlayEvent.T_CLOSE) {
                    // 结束事件
                    vd.play_end_time = TabletUtil.formatTime(obj.time);

                    // 设置区域结束时间
                    int range_index = vd.play_range.size() - 1;
                    if (range_index >= 0) {
                        ImgoLiveStatisticsData.Range range = vd.play_range.get(range_index);
                        // An end time that is null or at most 6 characters counts as still open,
                        // so close ends only a range that nothing else has closed.
                        if (range.end_time == null || range.end_time.length() <= 6) {
                            range.end_time = TabletUtil.formatTime(obj.time);
                            range.end_point = String.valueOf(obj.point);
                        }
                    }

                    int size = vd.play_pause.size() - 1;
                    if (size >= 0) {
                        ImgoLiveStatisticsData.Pause pause = vd.play_pause.get(size);
                        // Covers playback that ends while paused, where no play event closed the
                        // pause.
                        if (pause.end_time == null || pause.end_time.length() <= 6) {
                            pause.end_time = TabletUtil.formatTime(obj.time);
                        }
                    }
                } else if (obj.type == PlayEvent.T_RANGE_START) {
                    // 区域开始
                    ImgoLiveStatisticsData.Range range = new ImgoLiveStatisticsData.Range();
                    range.start_time = TabletUtil.formatTime(obj.time);
                    range.start_point = String.valueOf(obj.point);
                    vd.play_range.add(range);
                } else if (obj.type == PlayEvent.T_RANGE_END) {
                    // 区域结束
                    int range_index = vd.play_range.size() - 1;
                    if (range_index >= 0) {
                        ImgoLiveStatisticsData.Range range = vd.play_range.get(range_index);
                        // Only the latest range is ended, and only while it is still open, so
                        // repeated ends are ignored.
                        if (range.start_time.length() >= 6
                                && (range.end_time == null || range.end_time.length() <= 6)) {
                            // 如果关闭区域时，起始点和结束点一致，则抛弃该区域的数据
                            if (obj.point == Integer.valueOf(range.start_point)
                                ) {
                                vd.play_range.remove(range);
                            }
                            range.end_time = TabletUtil.formatTime(obj.time);
                            range.end_point = String.valueOf(obj.point);
                        }
                    }
                } else if (obj.type == PlayEvent.T_BUFFER) {
                    // 缓冲开始
                    if (vd.play_buffering.size() > 0) {
                        ImgoLiveStatisticsData.Buffering b = vd.play_buffering.get(vd.play_buffering.size() - 1);
                        if (b.end_time == null || b.end_time.trim().equals("")) {
                            // 上一次缓冲尚未结束，不再生成新的缓冲
                        } else {
                            genBufferData(vd, obj);
                        }
                    } else {
                        genBufferData(vd, obj);
                    }
                } else if (obj.type == PlayEvent.T_END_BUFFER) {
                    // 缓冲结束
                    int size = vd.play_buffering.size() - 1;
                    // An end with no buffering entry is ignored; otherwise it closes the latest
                    // one.
                    if (size >= 0) {
                        ImgoLiveStatisticsData.Buffering b = vd.play_buffering.get(size);
                        if (b.start_time.length() >= 6) {
                            b.end_time = TabletUtil.formatTime(obj.time);
                        }
                    }
                }
            }
            // Counts the recorded pause entries, including any never resumed.
            vd.play_pause_times = "" + vd.play_pause.size();
        } catch (Exception e) {
            // Any exception is printed and ends the replay, and the partly filled data is still
            // returned.
            e.printStackTrace();
        }
        return vd;
    }

    /**
     * Adds an open buffering entry whose end time stays null until a later buffer-end event.
     */
    private void genBufferData(ImgoLiveStatisticsData vd, PlayEvent obj) {
        ImgoLiveStatisticsData.Buffering b = new ImgoLiveStatisticsData.Buffering();
        b.start_time = TabletUtil.formatTime(obj.time);
        b.buffer_point = String.valueOf(obj.point);
        b.buffer_type = String.valueOf(obj.bufferType);
        vd.play_buffering.add(b);
    }
}
