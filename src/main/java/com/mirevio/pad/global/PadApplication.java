package com.mirevio.pad.global;

import android.app.Application;
import android.content.Context;

import com.mirevio.pad.connectivity.NetworkChangeListener;
import com.mirevio.pad.connectivity.NetworkMonitor;
import com.mirevio.pad.db.DaoMaster;
import com.mirevio.pad.db.DaoSession;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.rallerel.imgo.vast.VastAdLoader;

/**
 * The application: holds the app context for the static helpers, the database session, and the
 * current network type.
 */
public class PadApplication extends Application {

    private static final String DB_NAME = "pad.db";

    private static PadApplication instance;
    private static DaoSession daoSession;

    /**
     * The current network as NetworkUtil.getNetworkType() names it ("WIFI", "2G", "3G", "4G" or
     * "None"), kept current by the network monitor.
     */
    public static String networkType;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static helpers read the context and the session when their classes load, so both
        // are set before anything else runs.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, DB_NAME, null)
                .getWritableDatabase()).newSession();
        // the developer switches (TestActivity) are in force from the next start
        AppConstants.ApiEndpoints.setBaseUrl(PreferenceUtil.getBoolean("TAG_U", false)
                ? "http://apitest.videoservice.example" : "http://pad.api.videoservice.example");
        AppConstants.TAG_D_ENABLED = PreferenceUtil.getBoolean("TAG_D", false);
        AppConstants.TAG_P_ENABLED = PreferenceUtil.getBoolean("TAG_P", false);
        // so is the server's proxy switch that P2pMgrHelper stores (on when nothing is stored)
        AppConstants.YF_PROXY_ENABLED = PreferenceUtil.getBoolean("TAG_YFPROXY", true);
        networkType = NetworkUtil.getNetworkType();
        NetworkMonitor monitor = NetworkMonitor.getInstance(this);
        monitor.register();
        monitor.addListener(new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(int type, int status) {
                networkType = NetworkUtil.getNetworkType();
            }
        });
    }

    public static PadApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Fetches the next boot ad in the background; the splash shows it on the next start. 4620 is
     * the platform the player's ad requests name; the boot request names no slot and no device type.
     */
    public static void prefetchBootAd() {
        new VastAdLoader(getAppContext()).requestBootAd(4620, 0, "");
    }
}
