package com.mirevio.pad.db;

/**
 * Entity mapped to table PLAY_RECORD_INFO_DB.
 */
public class PlayRecordInfoDB {

    private Long id;

    public PlayRecordInfoDB(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
