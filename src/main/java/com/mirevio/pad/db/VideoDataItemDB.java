package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_DATA_ITEM_DB.
 */
public class VideoDataItemDB {

    private Long id;

    public VideoDataItemDB(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
