/*
 * Turns cached play records into three display groups for a history screen: today, within a week
 * and earlier. localPlayRecordList reads the list from FavoriteHistoryCache and builds a progress
 * label for each record. It then files the record by the calendar-day gap that daysBetween
 * computes between its createTime and now. The groups are added in a fixed order, and each keeps
 * at most 20 entries.
 */
package com.mirevio.pad.net.entity;

import android.annotation.SuppressLint;

import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class PlayRecord {
    public String title;
    public int videoId;
    public int time;
    public int recordTime;
    /**
     * watchTime is compared with time to choose the finished label, and it is read as seconds
     * because it is divided by 60 to get minutes.
     */
    public int watchTime;
    public long createTime;

    public PlayRecord() {
        super();
    }

    public PlayRecord(int videoId) {
        super();
        this.videoId = videoId;
    }

    /**
     * Returns null when the cache gives null or an empty list. Otherwise it returns exactly three
     * groups, even when some stay empty. Records past the twentieth in a group are dropped, so the
     * order of the cache decides which ones show.
     */
    public static List<PlayRecordData.PlayRecordInfo> localPlayRecordList() {
        List<PlayRecordData.PlayRecordInfo> data = null;
        List<PlayRecord> prList = FavoriteHistoryCache.getPlayRecords();
        Logger.log(PlayRecord.class, "-----------prList=" + prList);

        if (prList != null && prList.size() != 0) {
            Logger.log(PlayRecord.class, "-----------prList=" + prList.size());
            data = new ArrayList<PlayRecordData.PlayRecordInfo>();

            // 今天
            PlayRecordData.PlayRecordInfo prInfo_today = new PlayRecordData.PlayRecordInfo();
            prInfo_today.type = 0;
            prInfo_today.typeName = "今天";
            List<PlayRecordData.VideoInfo> vInfos_today = new ArrayList<PlayRecordData.VideoInfo>();
            prInfo_today.videos = vInfos_today;

            // 一周内
            PlayRecordData.PlayRecordInfo prInfo_week = new PlayRecordData.PlayRecordInfo();
            prInfo_week.type = 1;
            prInfo_week.typeName = "一周内";
            List<PlayRecordData.VideoInfo> vInfos_week = new ArrayList<PlayRecordData.VideoInfo>();
            prInfo_week.videos = vInfos_week;

            // 更早
            PlayRecordData.PlayRecordInfo prInfo_more = new PlayRecordData.PlayRecordInfo();
            prInfo_more.type = 2;
            prInfo_more.typeName = "更早";
            List<PlayRecordData.VideoInfo> vInfos_more = new ArrayList<PlayRecordData.VideoInfo>();
            prInfo_more.videos = vInfos_more;

            // 添加3个播放分类
            data.add(prInfo_today);
            data.add(prInfo_week);
            data.add(prInfo_more);

            for (int i = 0; i < prList.size(); i++) {
                PlayRecord pr = prList.get(i);

                // 构建1条播放记录信息
                PlayRecordData.VideoInfo vInfo = new PlayRecordData.VideoInfo();
                vInfo.title = pr.title;
                vInfo.videoId = pr.videoId;

                // Example: watchTime 150 with time 600 gives the watched-to-2-minutes label, and
                // watchTime 45 gives the under-a-minute label. Equal values give the finished
                // label whatever their size.
                if (pr.watchTime == pr.time) {
                    vInfo.time = "已看完";
                } else {
                    if (pr.watchTime < 60) {
                        vInfo.time = "观看不足1分钟";
                    } else {
                        vInfo.time = "观看至" + pr.watchTime / 60 + "分钟";
                    }
                }

                // If daysBetween throws ParseException, the gap stays 0 and the record lands in
                // today's group.
                int diffDays = 0;
                try {
                    diffDays = daysBetween(new Date(pr.createTime), new Date(System.currentTimeMillis()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A negative gap comes from a createTime later than today. It matches none of
                // these branches, so the record is left out.
                if (diffDays == 0) {
                    if (vInfos_today.size() < 20) {
                        vInfos_today.add(vInfo);
                    }
                } else if (1 <= diffDays && diffDays <= 7) {
                    if (vInfos_week.size() < 20) {
                        vInfos_week.add(vInfo);
                    }
                } else if (diffDays > 7) {
                    if (vInfos_more.size() < 20) {
                        vInfos_more.add(vInfo);
                    }
                }
            }
        }
        return data;
    }

    /**
     * Formats both dates to yyyy-MM-dd and parses them back, which drops the time of day in the
     * default time zone. The result therefore counts calendar days: 23:50 yesterday and 00:10
     * today give 1. Division by 86400000 ms truncates toward zero.
     */
    public static int daysBetween(Date smdate, Date bdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        smdate = sdf.parse(sdf.format(smdate));
        bdate = sdf.parse(sdf.format(bdate));
        Calendar cal = Calendar.getInstance();
        cal.setTime(smdate);
        long time1 = cal.getTimeInMillis();
        cal.setTime(bdate);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (1000 * 3600 * 24);

        // Narrows the long to an int through its decimal text. A value outside int range throws
        // NumberFormatException, which the ParseException handler in localPlayRecordList does not
        // catch.
        return Integer.parseInt(String.valueOf(between_days));
    }

}
