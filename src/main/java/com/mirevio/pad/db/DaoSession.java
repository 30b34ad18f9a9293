/*
 * Holds one DAO per entity for a single greenDAO session, all sharing the master's database. The
 * constructor copies each config from the master's map and gives the copy its own identity scope
 * of the chosen type. It then builds the DAO on that copy and registers it under its entity class,
 * so the generic session methods can find it. The getters expose the DAOs, and clear() empties
 * every scope.
 */
package com.mirevio.pad.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are session-owned copies of the master's configs, and each carries this session's
     * identity scope.
     */
    private final DaoConfig downloadInfoDaoConfig;
    private final DaoConfig favoriteDBDaoConfig;
    private final DaoConfig playRecordDBDaoConfig;
    private final DaoConfig videoDataDBDaoConfig;
    private final DaoConfig videoDataItemDBDaoConfig;
    private final DaoConfig playRecordDataDBDaoConfig;
    private final DaoConfig playRecordInfoDBDaoConfig;
    private final DaoConfig videoInfoDBDaoConfig;

    private final DownloadInfoDao downloadInfoDao;
    private final FavoriteDBDao favoriteDBDao;
    private final PlayRecordDBDao playRecordDBDao;
    private final VideoDataDBDao videoDataDBDao;
    private final VideoDataItemDBDao videoDataItemDBDao;
    private final PlayRecordDataDBDao playRecordDataDBDao;
    private final PlayRecordInfoDBDao playRecordInfoDBDao;
    private final VideoInfoDBDao videoInfoDBDao;

    /**
     * type is applied alike to every DAO in this session.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the scope set up next belongs to this session only, and a second session from
        // the same master gets separate caches. A DAO class missing from the map would throw
        // NullPointerException here, so the master must register each one.
        downloadInfoDaoConfig = daoConfigMap.get(DownloadInfoDao.class).clone();
        downloadInfoDaoConfig.initIdentityScope(type);

        favoriteDBDaoConfig = daoConfigMap.get(FavoriteDBDao.class).clone();
        favoriteDBDaoConfig.initIdentityScope(type);

        playRecordDBDaoConfig = daoConfigMap.get(PlayRecordDBDao.class).clone();
        playRecordDBDaoConfig.initIdentityScope(type);

        videoDataDBDaoConfig = daoConfigMap.get(VideoDataDBDao.class).clone();
        videoDataDBDaoConfig.initIdentityScope(type);

        videoDataItemDBDaoConfig = daoConfigMap.get(VideoDataItemDBDao.class).clone();
        videoDataItemDBDaoConfig.initIdentityScope(type);

        playRecordDataDBDaoConfig = daoConfigMap.get(PlayRecordDataDBDao.class).clone();
        playRecordDataDBDaoConfig.initIdentityScope(type);

        playRecordInfoDBDaoConfig = daoConfigMap.get(PlayRecordInfoDBDao.class).clone();
        playRecordInfoDBDaoConfig.initIdentityScope(type);

        videoInfoDBDaoConfig = daoConfigMap.get(VideoInfoDBDao.class).clone();
        videoInfoDBDaoConfig.initIdentityScope(type);

        downloadInfoDao = new DownloadInfoDao(downloadInfoDaoConfig, this);
        favoriteDBDao = new FavoriteDBDao(favoriteDBDaoConfig, this);
        playRecordDBDao = new PlayRecordDBDao(playRecordDBDaoConfig, this);
        videoDataDBDao = new VideoDataDBDao(videoDataDBDaoConfig, this);
        videoDataItemDBDao = new VideoDataItemDBDao(videoDataItemDBDaoConfig, this);
        playRecordDataDBDao = new PlayRecordDataDBDao(playRecordDataDBDaoConfig, this);
        playRecordInfoDBDao = new PlayRecordInfoDBDao(playRecordInfoDBDaoConfig, this);
        videoInfoDBDao = new VideoInfoDBDao(videoInfoDBDaoConfig, this);

        // Maps each entity class to its DAO, so insert, load and delete calls on the session
        // itself go to the right table.
        registerDao(DownloadInfo.class, downloadInfoDao);
        registerDao(FavoriteDB.class, favoriteDBDao);
        registerDao(PlayRecordDB.class, playRecordDBDao);
        registerDao(VideoDataDB.class, videoDataDBDao);
        registerDao(VideoDataItemDB.class, videoDataItemDBDao);
        registerDao(PlayRecordDataDB.class, playRecordDataDBDao);
        registerDao(PlayRecordInfoDB.class, playRecordInfoDBDao);
        registerDao(VideoInfoDB.class, videoInfoDBDao);
    }
    
    /**
     * Empties the entity caches only, and database rows stay. A later load for a key loaded
     * earlier reads the row again and returns a new object.
     */
    public void clear() {
        downloadInfoDaoConfig.getIdentityScope().clear();
        favoriteDBDaoConfig.getIdentityScope().clear();
        playRecordDBDaoConfig.getIdentityScope().clear();
        videoDataDBDaoConfig.getIdentityScope().clear();
        videoDataItemDBDaoConfig.getIdentityScope().clear();
        playRecordDataDBDaoConfig.getIdentityScope().clear();
        playRecordInfoDBDaoConfig.getIdentityScope().clear();
        videoInfoDBDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the same DAO instance for the life of the session.
     */
    public DownloadInfoDao getDownloadInfoDao() {
        return downloadInfoDao;
    }

    public FavoriteDBDao getFavoriteDBDao() {
        return favoriteDBDao;
    }

    public PlayRecordDBDao getPlayRecordDBDao() {
        return playRecordDBDao;
    }

    public VideoDataDBDao getVideoDataDBDao() {
        return videoDataDBDao;
    }

    public VideoDataItemDBDao getVideoDataItemDBDao() {
        return videoDataItemDBDao;
    }

    public PlayRecordDataDBDao getPlayRecordDataDBDao() {
        return playRecordDataDBDao;
    }

    public PlayRecordInfoDBDao getPlayRecordInfoDBDao() {
        return playRecordInfoDBDao;
    }

    public VideoInfoDBDao getVideoInfoDBDao() {
        return videoInfoDBDao;
    }

}
