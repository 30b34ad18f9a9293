package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_DATA_DB.
 */
public class VideoDataDB extends IdOnlyEntity {

    public VideoDataDB(Long id) {
        super(id);
    }
}
