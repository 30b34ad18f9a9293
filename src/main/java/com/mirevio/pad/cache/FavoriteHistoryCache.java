/*
 * Provides two caches. Raw response strings are kept in preferences under a key made from the URL
 * and the request params, and are parsed back into entities on demand. Favorites and play records
 * are kept in database tables through the application's DAO session. Each add first deletes rows
 * with the same videoId, so a single add leaves one row per video. Reads return entities sorted
 * newest createTime first.
 */
package com.mirevio.pad.cache;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.db.FavoriteDB;
import com.mirevio.pad.db.FavoriteDBDao;
import com.mirevio.pad.db.PlayRecordDB;
import com.mirevio.pad.db.PlayRecordDBDao;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.entity.Favorite;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏和播放记录缓存类
 * 
 */
public class FavoriteHistoryCache {
	private static final int PAGE_SIZE = 20;
	private static final int RECORD_LIMIT = 20;

	/**
	 * 保存指定请求结果到缓存中
	 */
	public synchronized static <V extends JsonEntity> boolean saveCache(String url, RequestParams requestParams,
			String responseSource) {
		// Returns false for a null URL or body; otherwise it returns the result of the preference
		// write.
		if (url == null || responseSource == null) {
			return false;
		} else {
			return PreferenceUtil.putString(buildCacheKey(url, requestParams), responseSource);
		}
	}

	/**
	 * 获取缓存的对象数据
	 */
	public synchronized static <V extends JsonEntity> V getEntity(String url, RequestParams requestParams, Class<V> clazz) {
		// Returns null when url or clazz is null, when nothing is stored under the key, or when
		// parsing throws (the exception is printed).
		V result = null;
		if (url != null && clazz != null) {
			String content = PreferenceUtil.getString(buildCacheKey(url, requestParams));

			if (content == null) {
				return null;
			} else {
				try {
					result = JSON.parseObject(content, clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 使用url和requestParams的字符串合并，作为缓存的key
	 */
	private static String buildCacheKey(String url, RequestParams param) {
		// With null params the key is the URL plus a trailing colon; otherwise the key ends with
		// the params' string form, so the same URL with different params is stored under separate
		// entries.
		return url + ":" + (param != null ? param.toString() : "");
	}

	public static void addFavorite(Favorite fav) {
		if (fav != null) {
			// Deleting by videoId first turns a repeat add into a move, with the new createTime.
			removeFavorite(fav);
			FavoriteDB favDb = new FavoriteDB(null, fav.image, fav.title, fav.createTime, fav.videoId);
			PadApplication.getDaoSession().getFavoriteDBDao().insert(favDb);
		}
	}

	public static void addFavorites(List<Favorite> favList) {
		if (favList != null && favList.size() != 0) {
			List<FavoriteDB> favDbList = new ArrayList<FavoriteDB>();
			for (Favorite fav : favList) {
				// Deletions run against stored rows before the batch insert, so two entries with
				// the same videoId inside one list are both inserted.
				removeFavorite(fav);
				FavoriteDB favDb = new FavoriteDB(null, fav.image, fav.title, fav.createTime, fav.videoId);
				favDbList.add(favDb);
			}
			// All new rows are written in one transaction after the per-item deletes.
			PadApplication.getDaoSession().getFavoriteDBDao().insertInTx(favDbList);
		}
	}

	public static List<Favorite> getFavorites() {
		// Sorted by CreateTime descending, so the newest favorite comes first; an empty table
		// gives an empty list.
		List<FavoriteDB> list = PadApplication.getDaoSession().getFavoriteDBDao().queryBuilder()
				.orderDesc(FavoriteDBDao.Properties.CreateTime).list();
		List<Favorite> result = new ArrayList<Favorite>();
		for (FavoriteDB db : list) {
			Favorite fav = new Favorite();
			fav.image = db.getImage();
			fav.title = db.getTitle();
			fav.createTime = db.getCreateTime();
			fav.videoId = db.getVideoId();
			result.add(fav);
		}
		return result;
	}

	/**
	 * fav must not be null, since its videoId is read for the query. Every row matching that id is
	 * deleted in one transaction.
	 */
	public static void removeFavorite(Favorite fav) {
		List<FavoriteDB> list = PadApplication.getDaoSession().getFavoriteDBDao().queryBuilder()
				.where(FavoriteDBDao.Properties.VideoId.eq(fav.videoId)).list();
		if (list != null) {
			PadApplication.getDaoSession().getFavoriteDBDao().deleteInTx(list);
		}
	}
	
	public static boolean isFavorite(Favorite fav) {
		List<FavoriteDB> list = PadApplication.getDaoSession().getFavoriteDBDao().queryBuilder()
				.where(FavoriteDBDao.Properties.VideoId.eq(fav.videoId)).list();
		return list != null && list.size() > 0;
	}
	
	/**
	 * Same lookup as isFavorite, taking a bare id instead of an entity.
	 */
	public static boolean isFavoriteById(int videoId) {
		List<FavoriteDB> list = PadApplication.getDaoSession().getFavoriteDBDao().queryBuilder()
				.where(FavoriteDBDao.Properties.VideoId.eq(videoId)).list();
		return list != null && list.size() > 0;
	}

	public static void addPlayRecord(PlayRecord playRecord) {
		if (playRecord != null) {
			// As with favorites, any existing record for the same videoId is replaced rather than
			// duplicated.
			removePlayRecord(playRecord);
			PlayRecordDB recordDb = new PlayRecordDB(null, playRecord.title, playRecord.createTime, playRecord.videoId,
					playRecord.time, playRecord.watchTime, playRecord.recordTime);
			PadApplication.getDaoSession().getPlayRecordDBDao().insert(recordDb);
		}
	}

	public static void addPlayRecords(List<PlayRecord> playRecordList) {
		if (playRecordList != null && playRecordList.size() != 0) {
			List<PlayRecordDB> recordDbList = new ArrayList<PlayRecordDB>();
			for (PlayRecord playRecord : playRecordList) {
				removePlayRecord(playRecord);
				PlayRecordDB recordDb = new PlayRecordDB(null, playRecord.title, playRecord.createTime,
						playRecord.videoId, playRecord.time, playRecord.watchTime, playRecord.recordTime);
				recordDbList.add(recordDb);
			}
			PadApplication.getDaoSession().getPlayRecordDBDao().insertInTx(recordDbList);
		}
	}

	public static List<PlayRecord> getPlayRecords() {
		// The newest record comes first, ordered by CreateTime.
		List<PlayRecordDB> list = PadApplication.getDaoSession().getPlayRecordDBDao().queryBuilder()
				.orderDesc(PlayRecordDBDao.Properties.CreateTime).list();
		List<PlayRecord> result = new ArrayList<PlayRecord>();
		for (PlayRecordDB db : list) {
			PlayRecord playRecord = new PlayRecord();
			playRecord.title = db.getTitle();
			playRecord.createTime = db.getCreateTime();
			playRecord.videoId = db.getVideoId();
			playRecord.watchTime = db.getWatchTime();
			playRecord.time = db.getTime();
			result.add(playRecord);
		}
		return result;
	}

	/**
	 * playRecord must not be null. Every row for its videoId is removed together.
	 */
	public static void removePlayRecord(PlayRecord playRecord) {
		List<PlayRecordDB> list = PadApplication.getDaoSession().getPlayRecordDBDao().queryBuilder()
				.where(PlayRecordDBDao.Properties.VideoId.eq(playRecord.videoId)).list();
		if (list != null) {
			PadApplication.getDaoSession().getPlayRecordDBDao().deleteInTx(list);
		}
	}

}
