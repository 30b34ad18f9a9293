package com.mirevio.pad.db;

/**
 * Entity mapped to table VIDEO_DATA_ITEM_DB.
 */
public class VideoDataItemDB extends IdOnlyEntity {

    public VideoDataItemDB(Long id) {
        super(id);
    }
}
