/*
 * Maps PlayRecordDB objects to the PLAY_RECORD_DB table for greenDAO's AbstractDao, which calls
 * these hooks around its own query, insert, update and delete code. bindValues writes the seven
 * fields to parameters 1 to 7 and the readEntity methods read them back from offset to offset+6,
 * so column k of Properties is parameter k+1 and cursor column offset+k. An insert with no id lets
 * SQLite assign one, which updateKeyAfterInsert stores in the entity so later updates hit the same
 * row.
 */
package com.mirevio.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PLAY_RECORD_DB.
 */
public class PlayRecordDBDao extends AbstractDao<PlayRecordDB, Long> {

    public static final String TABLENAME = "PLAY_RECORD_DB";

    /**
     * Properties of entity PlayRecordDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, key flag and SQL column name; ordinals
         * must stay consecutive from 0 and match createTable and the bind and read indices.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property CreateTime = new Property(2, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property VideoId = new Property(3, Integer.class, "videoId", false, "VIDEO_ID");
        public final static Property Time = new Property(4, Integer.class, "time", false, "TIME");
        public final static Property WatchTime = new Property(5, Integer.class, "watchTime", false, "WATCH_TIME");
        public final static Property RecordTime = new Property(6, Integer.class, "recordTime", false, "RECORD_TIME");
    };

    public PlayRecordDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns the create into a no-op when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIME, WATCH_TIME and RECORD_TIME are INTEGER columns read back with getInt, so in the
        // entity they are 32-bit values.
        db.execSQL("CREATE TABLE " + constraint + "'PLAY_RECORD_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'CREATE_TIME' INTEGER," + // 2: createTime
                "'VIDEO_ID' INTEGER," + // 3: videoId
                "'TIME' INTEGER," + // 4: time
                "'WATCH_TIME' INTEGER," + // 5: watchTime
                "'RECORD_TIME' INTEGER);"); // 6: recordTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAY_RECORD_DB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlayRecordDB entity) {
        // Drops bindings left from the last entity bound to this reused statement; any null field
        // below then goes in as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // id is parameter 1 though it is column 0, because SQLite parameters count from 1;
            // watchTime, column 5, binds at parameter 6.
            stmt.bindLong(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(3, createTime);
        }
 
        Integer videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(4, videoId);
        }
 
        Integer time = entity.getTime();
        if (time != null) {
            stmt.bindLong(5, time);
        }
 
        Integer watchTime = entity.getWatchTime();
        if (watchTime != null) {
            stmt.bindLong(6, watchTime);
        }
 
        Integer recordTime = entity.getRecordTime();
        if (recordTime != null) {
            stmt.bindLong(7, recordTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull keeps a NULL key as null, since getLong alone would always produce a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayRecordDB readEntity(Cursor cursor, int offset) {
        // Reads columns offset+0 to offset+6 in constructor order; with offset 2, title comes from
        // cursor column 3.
        PlayRecordDB entity = new PlayRecordDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // createTime
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // videoId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // time
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // watchTime
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // recordTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayRecordDB entity, int offset) {
        // Overwrites every field of the given object from the row, setting null where a column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setVideoId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setWatchTime(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRecordTime(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PlayRecordDB entity, long rowId) {
        // rowId is the _id SQLite gave the new row; writing it back lets the same object be
        // updated or deleted later.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PlayRecordDB entity) {
        // A null entity has no key, so null is returned.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
