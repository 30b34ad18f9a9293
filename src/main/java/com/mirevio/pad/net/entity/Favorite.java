/*
 * Turns stored favorites into display rows for a favorites list, labelling each row with how long
 * ago it was saved. toInfoList copies image, title and videoId across and builds the age label
 * from createTime. localFavoriteList feeds toInfoList the list read from FavoriteHistoryCache.
 */
package com.mirevio.pad.net.entity;

import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.util.TabletUtil;

import java.util.ArrayList;
import java.util.List;

public class Favorite {
    public long createTime;
    public String image;
    public String title;
    public int videoId;

    public Favorite() {
        super();
    }

    public Favorite(int videoId) {
        super();
        this.videoId = videoId;
    }

    /**
     * Both thresholds are in seconds: 3600 for an hour and 86400 for a day.
     */
    private static final int AN_HOUR = 60 * 60;
    private static final int A_DAY = 60 * 60 * 24;

    /**
     * fList must not be null, and an empty list gives an empty result. Example ages: 150 s gives 2
     * minutes ago, 3600 s gives 60 minutes ago and 7200 s gives 2 hours ago. Anything past a day,
     * or a negative age, falls to a formatted date.
     */
    public static List<FavoriteData.FavoriteInfo> toInfoList(List<Favorite> fList) {
        List<FavoriteData.FavoriteInfo> infoList = new ArrayList<FavoriteData.FavoriteInfo>();
        for (int i = 0; i < fList.size(); i++) {
            Favorite f = fList.get(i);
            FavoriteData.FavoriteInfo fi = new FavoriteData.FavoriteInfo();
            fi.image = f.image;
            fi.name = f.title;
            fi.videoId = f.videoId;

            // createTime is read as epoch milliseconds, and the difference is truncated to whole
            // seconds.
            int seconds = (int) ((System.currentTimeMillis() - f.createTime) / (long) 1000);
            if (seconds >= 0 && seconds <= 60) {
                fi.favoriteTime = "1分钟前";
            } else if (60 < seconds && seconds <= AN_HOUR) {
                fi.favoriteTime = seconds / 60 + "分钟前";
            } else if (AN_HOUR < seconds && seconds <= A_DAY) {
                fi.favoriteTime = (seconds / AN_HOUR) + "小时前";
            } else {
                fi.favoriteTime = TabletUtil.formatDate(f.createTime);
            }
            infoList.add(fi);
        }
        return infoList;
    }

    public static List<FavoriteData.FavoriteInfo> localFavoriteList() {
        return toInfoList(FavoriteHistoryCache.getFavorites());
    }

}
