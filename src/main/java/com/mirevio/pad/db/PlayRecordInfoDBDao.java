package com.mirevio.pad.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PLAY_RECORD_INFO_DB.
 */
public class PlayRecordInfoDBDao extends IdOnlyDao<PlayRecordInfoDB> {

    public static final String TABLENAME = "PLAY_RECORD_INFO_DB";

    /**
     * Properties of entity PlayRecordInfoDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    };

    public PlayRecordInfoDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected PlayRecordInfoDB newEntity(Long id) {
        return new PlayRecordInfoDB(id);
    }
}
