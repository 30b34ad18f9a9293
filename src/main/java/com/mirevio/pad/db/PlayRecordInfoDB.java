package com.mirevio.pad.db;

/**
 * Entity mapped to table PLAY_RECORD_INFO_DB.
 */
public class PlayRecordInfoDB extends IdOnlyEntity {

    public PlayRecordInfoDB(Long id) {
        super(id);
    }
}
