package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_INFO_DB.
 */
public class VideoInfoDB extends IdOnlyEntity {

    public VideoInfoDB(Long id) {
        super(id);
    }
}
