/*
 * Plain holder for one row of PLAY_RECORD_DB, filled and read by PlayRecordDBDao; all seven fields
 * are boxed so NULL columns map to null. The class does no computation on the values it stores.
 */
package com.mirevio.pad.db;

/**
 * Entity mapped to table PLAY_RECORD_DB: a play record kept on the device while logged out; time is the video's length and
 * watchTime the point reached, in seconds; createTime in milliseconds.
 */
public class PlayRecordDB {

    /**
     * Row key, column _id; null until insert, when PlayRecordDBDao.updateKeyAfterInsert sets it to
     * the new row id.
     */
    private Long id;
    private String title;
    private Long createTime;
    private Integer videoId;
    private Integer time;
    private Integer watchTime;
    private Integer recordTime;

    /**
     * Argument order matches columns 0 to 6 of PlayRecordDBDao.Properties; readEntity passes
     * cursor values in exactly this order, so the two must change together.
     */
    public PlayRecordDB(Long id, String title, Long createTime, Integer videoId, Integer time, Integer watchTime, Integer recordTime) {
        this.id = id;
        this.title = title;
        this.createTime = createTime;
        this.videoId = videoId;
        this.time = time;
        this.watchTime = watchTime;
        this.recordTime = recordTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public Integer getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(Integer watchTime) {
        this.watchTime = watchTime;
    }

    public Integer getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Integer recordTime) {
        this.recordTime = recordTime;
    }
}
