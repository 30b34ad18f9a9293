/*
 * Plain holder for one row of FAVORITE_DB, filled and read by FavoriteDBDao; each of the five
 * fields is boxed, so a NULL column comes back as null.
 */
package com.mirevio.pad.db;

/**
 * Entity mapped to table FAVORITE_DB: a favourite kept on the device while logged out; createTime in milliseconds.
 */
public class FavoriteDB {

    /**
     * Row key, column _id; null until insert, when FavoriteDBDao.updateKeyAfterInsert sets it.
     */
    private Long id;
    private String image;
    private String title;
    private Long createTime;
    private Integer videoId;

    /**
     * Argument order matches columns 0 to 4 of FavoriteDBDao.Properties, which readEntity depends
     * on; unlike DownloadInfo there is no no-argument constructor, so every instance is built with
     * all five values.
     */
    public FavoriteDB(Long id, String image, String title, Long createTime, Integer videoId) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.createTime = createTime;
        this.videoId = videoId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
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
}
