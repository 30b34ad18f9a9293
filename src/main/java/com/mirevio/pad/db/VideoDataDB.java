package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_DATA_DB.
 */
public class VideoDataDB {

    private Long id;

    public VideoDataDB(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
