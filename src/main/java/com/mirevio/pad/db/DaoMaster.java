/*
 * The greenDAO schema entry point for version 1, covering eight DAO classes. The static helpers
 * create or drop every table. OpenHelper creates the tables when SQLite opens a fresh database
 * file. The constructor registers each DAO class, so newSession can hand the collected configs to
 * a DaoSession. The table lists in createAllTables, dropAllTables and the constructor must stay in
 * step when a DAO is added.
 */
package com.mirevio.pad.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DownloadInfoDao.createTable(db, ifNotExists);
        FavoriteDBDao.createTable(db, ifNotExists);
        PlayRecordDBDao.createTable(db, ifNotExists);
        VideoDataDBDao.createTable(db, ifNotExists);
        VideoDataItemDBDao.createTable(db, ifNotExists);
        PlayRecordDataDBDao.createTable(db, ifNotExists);
        PlayRecordInfoDBDao.createTable(db, ifNotExists);
        VideoInfoDBDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DownloadInfoDao.dropTable(db, ifExists);
        FavoriteDBDao.dropTable(db, ifExists);
        PlayRecordDBDao.dropTable(db, ifExists);
        VideoDataDBDao.dropTable(db, ifExists);
        VideoDataItemDBDao.dropTable(db, ifExists);
        PlayRecordDataDBDao.dropTable(db, ifExists);
        PlayRecordInfoDBDao.dropTable(db, ifExists);
        VideoInfoDBDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because onUpgrade is left to subclasses; raising SCHEMA_VERSION makes
     * SQLiteOpenHelper call it on existing files.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false means the database is new, so plain CREATE TABLE is used and an
            // existing table would make the call throw.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every stored row is lost here. ifExists is true so the drop passes over tables
            // missing from the old schema, and onCreate then rebuilds the current ones.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DownloadInfoDao.class);
        registerDaoClass(FavoriteDBDao.class);
        registerDaoClass(PlayRecordDBDao.class);
        registerDaoClass(VideoDataDBDao.class);
        registerDaoClass(VideoDataItemDBDao.class);
        registerDaoClass(PlayRecordDataDBDao.class);
        registerDaoClass(PlayRecordInfoDBDao.class);
        registerDaoClass(VideoInfoDBDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // In Session scope each session caches loaded entities by key, so repeated loads in one
        // session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
