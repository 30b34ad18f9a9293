package com.mirevio.pad.global;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context for the static helpers.
 */
public class PadApplication extends Application {

    private static PadApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static PadApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }
}
