/*
 * Plain holder for one row of DOWNLOAD_INFO, which DownloadInfoDao fills from a cursor through the
 * twelve-argument constructor or the setters and writes back through the getters. Every field is a
 * boxed type, so null stands for a NULL column, and the DAO skips a null field when binding. The
 * no-argument constructor leaves every field null, including the key, so SQLite picks the key on
 * insert.
 */
package com.mirevio.pad.db;

/**
 * Entity mapped to table DOWNLOAD_INFO: one offline download. status: 1 downloading, 2 waiting, 3 paused, 4 finished, 5 error.
 * url answers with the address of the file, videoUrl; sizes are in bytes.
 */
public class DownloadInfo {

    /**
     * Row key, column _id; null until the row is inserted, when
     * DownloadInfoDao.updateKeyAfterInsert sets it to the new row id.
     */
    private Long id;
    private String name;
    private String image;
    private String url;
    private String videoUrl;
    private String filePath;
    private Integer videoId;
    private Integer status;
    private Integer completeSize;
    private Integer totalSize;
    private Integer speed;
    /**
     * operateTime is a Long and is read with getLong, while videoId, status, the two sizes and
     * speed are Integer fields read with getInt.
     */
    private Long operateTime;

    public DownloadInfo() {
    }

    /**
     * Argument order matches columns 0 to 11 of DownloadInfoDao.Properties, and readEntity passes
     * cursor values in exactly this order, so adding or moving a field means changing both
     * together.
     */
    public DownloadInfo(Long id, String name, String image, String url, String videoUrl, String filePath, Integer videoId, Integer status, Integer completeSize, Integer totalSize, Integer speed, Long operateTime) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.url = url;
        this.videoUrl = videoUrl;
        this.filePath = filePath;
        this.videoId = videoId;
        this.status = status;
        this.completeSize = completeSize;
        this.totalSize = totalSize;
        this.speed = speed;
        this.operateTime = operateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Integer getVideoId() {
        return videoId;
    }

    public void setVideoId(Integer videoId) {
        this.videoId = videoId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(Integer completeSize) {
        this.completeSize = completeSize;
    }

    public Integer getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Integer totalSize) {
        this.totalSize = totalSize;
    }

    public Integer getSpeed() {
        return speed;
    }

    public void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public Long getOperateTime() {
        return operateTime;
    }

    public void setOperateTime(Long operateTime) {
        this.operateTime = operateTime;
    }
}
