package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_INFO_DB.
 */
public class VideoInfoDB {

    private Long id;

    public VideoInfoDB(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
