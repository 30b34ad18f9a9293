/*
 * Static helpers read app, device and user details, caching some lookups in static fields after a
 * successful read. Package version data and telephony identifiers come through the application
 * context. User account fields are written to and read from preferences by key, and the "ticket"
 * value decides whether getUserInfo returns a user at all. The volume methods share one lazily
 * fetched AudioManager and act on the music stream.
 */
package com.mirevio.pad.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.mirevio.pad.R;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.entity.UserData;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.regex.Pattern;

public class AppInfoUtil {
    public final static String TAG = "AppInfoUtil";

    /**
     * A value of 0 or below means not yet read, so a failed lookup, which leaves 0, is retried on
     * the next call.
     */
    private static int versionCode;

    private static String versionName;

    /**
     * Null means not yet read. If the telephony service answers null, the field stays null and
     * later calls ask again; the same holds for deviceId.
     */
    private static String subscriberId;

    private static String deviceId;

    private static String unusedCache;

    /**
     * 0 means not yet counted; getCpuCount stores its result here.
     */
    private static int cpuCount = 0;

    public static final int SDK_LEVEL_22 = 22;

    public static final int LEVEL_16 = Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Fetched on first use by whichever volume method runs first, then shared by all three.
     */
    private static AudioManager audioManager;

    public static String getVersionName() {
        if (versionName == null) {
            try {
                versionName = PadApplication.getAppContext().getPackageManager().getPackageInfo(
                        PadApplication.getAppContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (Exception e) {
                e.printStackTrace();
                // The fallback is returned without being stored, so the next call tries the
                // package lookup again.
                return "4.0";
            }
        }

        return versionName;
    }

    public static int getVersionCode() {
        if (versionCode <= 0) {
            try {
                versionCode = PadApplication.getAppContext().getPackageManager().getPackageInfo(
                        PadApplication.getAppContext().getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
                versionCode = 0;
            }
        }

        return versionCode;
    }

    public static String getSubscriberId() {
        if (subscriberId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) PadApplication.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            subscriberId = telephonyManager.getSubscriberId();
        }

        return subscriberId;
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            TelephonyManager telephonyManager = (TelephonyManager) PadApplication.getAppContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }

        return deviceId;

    }

    public static String getTicket() {
        return PreferenceUtil.getString("ticket", "");
    }

    public static String getUsername() {
        return PreferenceUtil.getString("username", "");
    }

    public static boolean isTablet() {
        return PadApplication.getAppContext().getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * 获取用户ID
     */
    public static String getUserId() {

        return PreferenceUtil.getString("userId", "");
    }

    public static void saveUserInfo(UserData.UserInfo userInfo) {
        Logger.log(AppInfoUtil.class, "--存储的用户信息-----uid=" + userInfo.uid + ", username=" + userInfo.username
                + ", nickname=" + userInfo.nickname + ", account_type=" + userInfo.account_type);
        PreferenceUtil.putString("userId", userInfo.uid);
        PreferenceUtil.putString("nickname", userInfo.nickname);
        PreferenceUtil.putString("ticket", userInfo.ticket);
        PreferenceUtil.putString("avatar", userInfo.avatar);
        PreferenceUtil.putString("username", userInfo.username);
        PreferenceUtil.putString("password", userInfo.password);
        PreferenceUtil.putInt("account_type", userInfo.account_type);
    }

    public static UserData.UserInfo getUserInfo() {
        UserData.UserInfo user = new UserData.UserInfo();
        // TextUtils.isEmpty treats null and empty alike, so a missing ticket, or the empty one
        // clearUserInfo writes, yields null instead of a partly filled user.
        if (TextUtils.isEmpty(PreferenceUtil.getString("ticket"))) {
            user = null;
        } else {
            user.uid = PreferenceUtil.getString("userId");
            // Nickname and ticket pass the fresh object's own field values as the fallback to
            // getString.
            user.nickname = PreferenceUtil.getString("nickname", user.nickname);
            user.ticket = PreferenceUtil.getString("ticket", user.ticket);
            user.avatar = PreferenceUtil.getString("avatar");
            user.username = PreferenceUtil.getString("username");
            user.password = PreferenceUtil.getString("password");
            user.account_type = PreferenceUtil.getInt("account_type");
        }
        return user;
    }

    /***
     * 获取用户头像
     */
    public static final String getAvatar() {
        return PreferenceUtil.getString("avatar");
    }

    /**
     * Keys are overwritten with empty values rather than removed, which is enough for getUserInfo
     * to return null afterwards.
     */
    public static void clearUserInfo() {
        PreferenceUtil.putString("userId", "");
        PreferenceUtil.putString("nickname", "");
        PreferenceUtil.putString("ticket", "");
        PreferenceUtil.putString("avatar", "");
        PreferenceUtil.putString("username", "");
        PreferenceUtil.putString("password", "");
        PreferenceUtil.putInt("account_type", 0);
    }

    public static String getModel() {

        return Build.MODEL;
    }

    public static String getSystemVersion() {

        return Build.VERSION.RELEASE;
    }

    public static boolean isUserLoggedIn() {
        // Reads a separate "user_login" flag, which neither saveUserInfo nor clearUserInfo
        // touches.
        return PreferenceUtil.getBoolean("user_login");
    }

    public static String getUniqueId() {
        TelephonyManager mTm = (TelephonyManager) PadApplication.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = mTm.getDeviceId();
        if (deviceId == null || deviceId.equals("")) {
            deviceId = Settings.Secure.getString(
                    PadApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (deviceId == null || deviceId.equals("")) {
                deviceId = "";
            }
        }

        // The "i" prefix and the cut to 16 characters cap the result at 16 characters. A 15-digit
        // device id becomes 16 characters unchanged, a 16-character ANDROID_ID becomes 17 and
        // loses its last character, and if both sources are empty the result is just "i".
        deviceId = "i" + deviceId;

        if (deviceId.length() > 16) {
            deviceId = deviceId.substring(0, 16);
        }

        return deviceId;
    }

    public static int getVideoDefinition() {
        // The stored "video_definition" preference, with default 2, applies only while mobile data
        // is not available; otherwise 0 is returned whatever the preference holds.
        if (!NetworkUtil.isMobileDataAvailable()) {
            return PreferenceUtil.getInt("video_definition", 2);
        }
        return 0;
    }

    /**
     * 获取CPU核心数
     */
    public static int getCpuCount() {
        class CpuDirFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Pattern.matches needs the whole name to match, so cpu0 and cpu12 count, but
                // entries such as cpufreq or cpuidle do not.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }

        }
        if (cpuCount != 0) {
            return cpuCount;
        }
        // If the directory cannot be listed, listFiles returns null and the length access throws,
        // so the catch stores and returns 1. A listing with no match returns 0, and because 0
        // means uncounted, the directory is scanned again on the next call.
        int result = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            Logger.log(TAG, "CPU Count: " + files.length);
            result = files.length;
            cpuCount = result;
        } catch (Exception e) {
            Logger.log(TAG, "CPU Count: Failed.");
            cpuCount = 1;

        }
        return result;
    }

    /**
     * 判断应用是否处于前台
     */
    public static boolean isAppForeground() {
        try {
            String packageName = PadApplication.getAppContext().getPackageName();
            String topActivityClassName = getTopActivityClassName(PadApplication.getAppContext());
            System.out.println("packageName=" + packageName + ",topActivityClassName=" + topActivityClassName);
            // The app counts as in the foreground when the top task's activity class name starts
            // with this app's package name. A null or empty name from the lookup, or any exception
            // it throws, gives false.
            if (packageName != null && topActivityClassName != null && topActivityClassName.startsWith(packageName)) {
                System.out.println("---> isRunningForeGround");
                return true;
            } else {
                System.out.println("---> isRunningBackGround");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取栈顶activity的类名
     */
    private static String getTopActivityClassName(Context context) {
        String topActivityClassName;
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // Asks only for the most recent task, whose top activity is read below; a
            // SecurityException yields an empty name.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
            topActivityClassName = runningTaskInfos != null
                    ? runningTaskInfos.get(0).topActivity.getClassName() : null;
        } catch (SecurityException e) {
            e.printStackTrace();
            topActivityClassName = "";
        }
        return topActivityClassName;
    }

    /**
     * 静音
     * 
     * @return 静音之前的音量
     */
    public static int muteVolume() {
        if(audioManager == null){
            audioManager = (AudioManager) PadApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        // The previous volume is returned so a caller can restore it later with setVolume.
        int lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Flags 0 leaves out FLAG_SHOW_UI, so the volume changes without the system volume panel
        // appearing.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        return lastVolume;
    }

    /**
     * 是否是无声模式
     * 
     * @return true无声模式，反之有声
     */
    public static boolean isMuted() {
        if(audioManager == null){
            audioManager = (AudioManager) PadApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * 设置音量
     * 
     * @param value 音量，小于0时按0处理
     */
    public static void setVolume(int value) {
        if(audioManager == null){
            audioManager = (AudioManager) PadApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        }
        if(value < 0){
            value = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
    }
}
