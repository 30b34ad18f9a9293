package com.mirevio.pad.db;

/**
 * Entity mapped to table PLAY_RECORD_DATA_DB.
 */
public class PlayRecordDataDB extends IdOnlyEntity {

    public PlayRecordDataDB(Long id) {
        super(id);
    }
}
