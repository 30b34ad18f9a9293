package com.mirevio.pad.db;

/**
 * Base of the entities whose table holds only the key: only DaoMaster and DaoSession name them.
 */
public class IdOnlyEntity {

    private Long id;

    public IdOnlyEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
