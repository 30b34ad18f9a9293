/*
 * Maps FavoriteDB objects to the FAVORITE_DB table for greenDAO's AbstractDao, following the same
 * pattern as DownloadInfoDao with five columns. bindValues writes id, image, title, createTime and
 * videoId to parameters 1 to 5, and the readEntity methods read them from offset to offset+4, so
 * the order in Properties, the CREATE TABLE text and these indices must stay the same. Inserting
 * with a null id lets SQLite choose the key, which updateKeyAfterInsert copies into the entity.
 */
package com.mirevio.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table FAVORITE_DB.
 */
public class FavoriteDBDao extends AbstractDao<FavoriteDB, Long> {

    public static final String TABLENAME = "FAVORITE_DB";

    /**
     * Properties of entity FavoriteDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 give each column's place in the row; Id is the only property flagged as
         * primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Image = new Property(1, String.class, "image", false, "IMAGE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property CreateTime = new Property(3, Long.class, "createTime", false, "CREATE_TIME");
        public final static Property VideoId = new Property(4, Integer.class, "videoId", false, "VIDEO_ID");
    };

    public FavoriteDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the key SQLite's rowid; CREATE_TIME is INTEGER so the
        // Long createTime is stored whole.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE_DB' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'IMAGE' TEXT," + // 1: image
                "'TITLE' TEXT," + // 2: title
                "'CREATE_TIME' INTEGER," + // 3: createTime
                "'VIDEO_ID' INTEGER);"); // 4: videoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FAVORITE_DB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FavoriteDB entity) {
        // Clears values left from the previous use of this reused statement, so a null field is
        // written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(2, image);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Long createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime is a Long and is bound as is, while videoId below is an Integer widened
            // to long.
            stmt.bindLong(4, createTime);
        }
 
        Integer videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(5, videoId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first of this entity's columns, offset+0, and a NULL there gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FavoriteDB readEntity(Cursor cursor, int offset) {
        // isNull guards each read so NULL columns become null fields, passed in constructor
        // argument order.
        FavoriteDB entity = new FavoriteDB( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // image
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // createTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // videoId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FavoriteDB entity, int offset) {
        // Overwrites all five fields of the given object from the row, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setImage(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setVideoId(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(FavoriteDB entity, long rowId) {
        // Copies the row id SQLite assigned into the entity so later updates and deletes find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(FavoriteDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets AbstractDao update existing rows of this table.
        return true;
    }
    
}
