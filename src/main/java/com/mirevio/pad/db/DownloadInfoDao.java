/*
 * Maps DownloadInfo objects to rows of the DOWNLOAD_INFO SQLite table for greenDAO's AbstractDao,
 * which owns the query, insert, update and delete calls and invokes these hooks. createTable and
 * dropTable manage the schema, bindValues copies an entity's twelve fields into a compiled
 * statement, and the two readEntity methods copy a cursor row back. The column order in
 * Properties, the CREATE TABLE text, the bind indices and the cursor offsets must agree: column k
 * is bound at parameter k+1 and read at offset+k. After an insert, updateKeyAfterInsert stores the
 * new row id in the entity.
 */
package com.mirevio.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DOWNLOAD_INFO.
 */
public class DownloadInfoDao extends AbstractDao<DownloadInfo, Long> {

    public static final String TABLENAME = "DOWNLOAD_INFO";

    /**
     * Properties of entity DownloadInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the row, true marks the primary key and
         * the last argument is the SQL column name, so a new property takes the next ordinal and
         * must appear at the same place in createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Image = new Property(2, String.class, "image", false, "IMAGE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property VideoUrl = new Property(4, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property FilePath = new Property(5, String.class, "filePath", false, "FILE_PATH");
        public final static Property VideoId = new Property(6, Integer.class, "videoId", false, "VIDEO_ID");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        public final static Property CompleteSize = new Property(8, Integer.class, "completeSize", false, "COMPLETE_SIZE");
        public final static Property TotalSize = new Property(9, Integer.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property Speed = new Property(10, Integer.class, "speed", false, "SPEED");
        public final static Property OperateTime = new Property(11, Long.class, "operateTime", false, "OPERATE_TIME");
    };

    public DownloadInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid, so an insert with no
        // bound id gets a fresh key; Integer and Long fields both map to INTEGER columns and
        // strings to TEXT.
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOAD_INFO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'IMAGE' TEXT," + // 2: image
                "'URL' TEXT," + // 3: url
                "'VIDEO_URL' TEXT," + // 4: videoUrl
                "'FILE_PATH' TEXT," + // 5: filePath
                "'VIDEO_ID' INTEGER," + // 6: videoId
                "'STATUS' INTEGER," + // 7: status
                "'COMPLETE_SIZE' INTEGER," + // 8: completeSize
                "'TOTAL_SIZE' INTEGER," + // 9: totalSize
                "'SPEED' INTEGER," + // 10: speed
                "'OPERATE_TIME' INTEGER);"); // 11: operateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists the DROP fails when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOAD_INFO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadInfo entity) {
        // The compiled statement is reused across entities, so earlier bindings are cleared first;
        // a null field then stays unbound and is written as NULL rather than the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters count from 1, so id, column 0, goes to parameter 1 and every later
            // field shifts by one, up to operateTime, column 11, at parameter 12.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(3, image);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(5, videoUrl);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(6, filePath);
        }
 
        Integer videoId = entity.getVideoId();
        if (videoId != null) {
            // Integer fields are widened to long because bindLong is the statement's only integer
            // binder.
            stmt.bindLong(7, videoId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        Integer completeSize = entity.getCompleteSize();
        if (completeSize != null) {
            stmt.bindLong(9, completeSize);
        }
 
        Integer totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(10, totalSize);
        }
 
        Integer speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindLong(11, speed);
        }
 
        Long operateTime = entity.getOperateTime();
        if (operateTime != null) {
            stmt.bindLong(12, operateTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is at
        // offset+0; with offset 3 it comes from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DownloadInfo readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong, getInt and the other typed
        // getters cannot return null, so a NULL column would otherwise become a real value.
        DownloadInfo entity = new DownloadInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // image
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // videoUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // filePath
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // videoId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // completeSize
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // totalSize
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // speed
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // operateTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DownloadInfo entity, int offset) {
        // Refreshes an existing object in place, overwriting all twelve fields, with null wherever
        // the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setVideoUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFilePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoId(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCompleteSize(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setTotalSize(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSpeed(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setOperateTime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DownloadInfo entity, long rowId) {
        // rowId is the value SQLite assigned to _id; writing it back gives the caller's object its
        // key for later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DownloadInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on these entities.
        return true;
    }
    
}
