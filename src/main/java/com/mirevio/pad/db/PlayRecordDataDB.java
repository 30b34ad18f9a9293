package com.mirevio.pad.db;

/**
 * Entity mapped to table PLAY_RECORD_DATA_DB.
 */
public class PlayRecordDataDB {

    private Long id;

    public PlayRecordDataDB(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
