/*
 * Lazily created singleton that decides whether the P2P proxy engine runs and configures it. init
 * first requests the server proxy switch, then computes a cache budget and clears the app-wide
 * AppConstants.YF_PROXY_ENABLED flag when the budget is under 50 MB. With the flag still set, it
 * configures YFP2pMgr with paths, port and space, then applies the P2P switch and the Wi-Fi upload
 * rule. Most methods here test that same flag, so once init clears it they do nothing. Switch
 * results are persisted in the TAG_YFP2P and TAG_YFPROXY preferences.
 */
package com.mirevio.pad.net.manager;

import android.content.Context;

import com.rallerel.imgo.p2p.YFP2pMgr;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.YFP2pDetailEntity;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StorageUtil;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class P2pMgrHelper {
	private static P2pMgrHelper instance = null;

	private P2pMgrHelper() {
	}

	/**
	 * The unsynchronized null check skips locking once the instance exists; createInstance checks
	 * again under the class lock, so two racing callers still get the same object.
	 */
	public static P2pMgrHelper getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static synchronized void createInstance() {
		if (instance == null) {
			instance = new P2pMgrHelper();
		}
	}

	public void init(Context ctx) {
		Logger.e("txy ", "P2pMgrHelper genInit=====");
		long startTime = System.currentTimeMillis();
		getProxySwitch();
		int cache =	calculateCacheSpace();
		// A budget of 45 MB (from 90 MB free) ends up here; every later step in init and the other
		// flag-checking methods then skip their work.
		if(cache<50){
			AppConstants.YF_PROXY_ENABLED =false;
		}
		if (AppConstants.YF_PROXY_ENABLED) {
			Logger.e("txy ", "P2pMgrHelper genInit cacheSpace:"+ cache +"MB");
			YFP2pMgr.Config cfg = new YFP2pMgr.Config();
			// The config directory sits beside the cache directory, one level up, while cached
			// data goes under the cache directory's p2p/cache path.
			cfg.mConfigPath = StorageUtils.getCacheDirectory(ctx).getParent()
					+ "/config/";
			cfg.mCachePath = StorageUtils.getCacheDirectory(ctx)
					.getAbsolutePath() + "/p2p/cache/";
			cfg.mHttpport = 30107;
			// The budget in MB from calculateCacheSpace, at least 50 by this point.
			cfg.mMaxusespace = cache;
			YFP2pMgr.getInstance().init(cfg);
			// Runs after the engine init so the upload and download switches reach a configured
			// engine.
			getP2pSwitch();
			checkWifiUpload();
			Logger.e("txy ", "=====P2pMgrHelper genInit cost :"+ (System.currentTimeMillis() - startTime));
		}

	}

	public void unInit() {
		Logger.e("txy ", "P2pMgrHelper unInit=====");
		long startTime = System.currentTimeMillis();
		if (AppConstants.YF_PROXY_ENABLED) {
			try {
				// Shutdown runs on its own thread and the caller waits at most 1500 ms; if it
				// takes longer, unInit returns while that thread keeps running.
				Thread t = new Thread(new Runnable() {
					public void run() {
						Logger.e("txy ", "YFP2pMgr.getInstance().unInit()=====");
						YFP2pMgr.getInstance().unInit();
						Logger.e("txy ", "=====YFP2pMgr.getInstance().unInit()");
					}
				});
				t.start();
				t.join(1500);
			} catch (InterruptedException iEx) {
				iEx.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			Logger.e("txy ", "=====P2pMgrHelper unInit cost:"+ (System.currentTimeMillis() - startTime));
		}
	}

	public void cleanAllCache() {
		Logger.e("txy ", "P2pMgrHelper cleanAllCache=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			YFP2pMgr.getInstance().CleanCache();
			Logger.e("txy ", "=====P2pMgrHelper cleanAllCache");
		}
	}
	
	
	/**
	 * Budget in MB is 700 when at least 700 MB are free, otherwise half the free space: 300 MB
	 * free gives 150, 90 MB gives 45, which init rejects as under 50. External storage is used
	 * when mounted, internal otherwise.
	 */
	private int calculateCacheSpace(){
		Logger.e("txy ", "P2pMgrHelper caculateCacheSpace=====");
		int maxCache = 700;
		if (StorageUtil.isExternalStorageMounted()) {
			long availableSpace = StorageUtil.getExternalAvailableSize() / (1024 * 1024);
			if (availableSpace < maxCache) {
				maxCache = (int) (availableSpace / 2);
			}
		} else {
			long availableSpace = StorageUtil.getInternalAvailableSize() / (1024 * 1024);
			if (availableSpace < maxCache) {
				maxCache = (int) (availableSpace / 2);
			}
		}

		Logger.e("txy ", "=====P2pMgrHelper caculateCacheSpace");
		return maxCache;
	}

	/**
	 * Upload is on only when the network type equals "WIFI" ignoring case, so "wifi" turns it on
	 * and "4G" turns it off; downloads are not touched. Static so P2pTaskManager can call it
	 * without the instance.
	 */
	public static void checkWifiUpload() {
		if (AppConstants.YF_PROXY_ENABLED) {
			String type = NetworkUtil.getNetworkType();
			Logger.e("txy ", "P2pMgrHelper checkWIFI NetworkUtil.getNetworkType:"+type);
			if (!type.equalsIgnoreCase("WIFI")) {
				YFP2pMgr.getInstance().enableP2pUpload(false);
				Logger.e("txy ", "P2pMgrHelper checkWIFI enableUpload false" );
			} else {
				YFP2pMgr.getInstance().enableP2pUpload(true);
				Logger.e("txy ", "P2pMgrHelper checkWIFI enableUpload true" );
			}
		}
	}

	/**
	 * 打开或关闭P2P
	 * 
	 * @param proxyStatus
	 *            true-打开
	 */
	private void enableP2p(boolean proxyStatus) {
		// Sets upload and download together and stores the choice in TAG_YFP2P, which getP2pSwitch
		// reads back on the next init.
		if (AppConstants.YF_PROXY_ENABLED) {
			Logger.e("txy ", "P2pMgrHelper enableP2p=====");
			YFP2pMgr.getInstance().enableP2pUpload(proxyStatus);
			YFP2pMgr.getInstance().enableP2pDownload(proxyStatus);
			PreferenceUtil.putBoolean("TAG_YFP2P", proxyStatus);
			Logger.e("txy ", "=====P2pMgrHelper enableP2p : "+proxyStatus);
		}
	}

	private void getP2pSwitch() {
		if (AppConstants.YF_PROXY_ENABLED) {
			Logger.e("txy ", "P2pMgrHelper getP2pSwitch=====");
			// The stored choice, true when never saved, is applied before the request so P2P has a
			// setting while the response is pending.
			boolean p2p = PreferenceUtil.getBoolean(
					"TAG_YFP2P", true);
			enableP2p(p2p);
			JsonRequest
					.getJson(false, "/pad/p2pSwitch",
							ParamsBuilder
									.createCommonParams(),
									YFP2pDetailEntity.class,
									new EntityCallback<YFP2pDetailEntity>() {
								@Override
								public void onSuccess(
										YFP2pDetailEntity entity) {
									// Reads status, unlike getProxySwitch which reads proxystatus;
									// a value that is neither open nor close leaves the current
									// setting as it is.
									if (entity.data.p2pDetails.status == YFP2pDetailEntity.STATUS_OPEN) {
										enableP2p(true);
										// enableP2p(true) has just switched upload on whatever the
										// network, so the Wi-Fi rule is applied again.
										checkWifiUpload();
									} else if (entity.data.p2pDetails.status == YFP2pDetailEntity.STATUS_CLOSE) {
										enableP2p(false);
									}
								}

								public void onCache(
										YFP2pDetailEntity di) {
								}
							});
			Logger.e("txy ", "=====P2pMgrHelper getP2pSwitch");
		}
	}

	private void enableProxy(boolean status) {
		// Only stores the preference; AppConstants.YF_PROXY_ENABLED is not changed here.
		PreferenceUtil.putBoolean("TAG_YFPROXY", status);
		Logger.e("txy ", "P2pMgrHelper enableProxy=====\uff1a"+status);
	}
	private void getProxySwitch() {
		Logger.e("txy ", "P2pMgrHelper getProxySwitch=====");
		// Same endpoint as getP2pSwitch but reads proxystatus; it is called before init checks the
		// flag, so it runs even when the proxy ends up disabled. Cached responses are ignored by
		// the empty onCache.
		JsonRequest.getJson(false, "/pad/p2pSwitch",
				ParamsBuilder.createCommonParams(), YFP2pDetailEntity.class,
				new EntityCallback<YFP2pDetailEntity>() {
					@Override
					public void onSuccess(YFP2pDetailEntity entity) {
						if (entity.data.p2pDetails.proxystatus == YFP2pDetailEntity.STATUS_OPEN) {
							enableProxy(true);
						} else if (entity.data.p2pDetails.proxystatus == YFP2pDetailEntity.STATUS_CLOSE) {
							enableProxy(false);
						}
					}

					public void onCache(YFP2pDetailEntity di) {
					}
				});
		Logger.e("txy ", "=====P2pMgrHelper getProxySwitch");
	}

}
