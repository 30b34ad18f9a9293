package com.mirevio.pad.global;

/**
 * Switches and server addresses of the app. The switches that the developer screen or the
 * server turn are not final.
 */
public class AppConstants {

    /** Debug output of the player (developer switch "TAG_D"). */
    public static boolean TAG_D_ENABLED = false;
    public static boolean DEBUG = false;
    /** Player core choice (developer switch "TAG_P"): on selects mode 0, off mode 1. */
    public static boolean TAG_P_ENABLED = false;
    /** Play statistics through the tracker. */
    public static boolean TRACKING_ENABLED = true;
    /** P2P proxy, switched by the server (/pad/p2pSwitch) and the free cache space. */
    public static boolean YF_PROXY_ENABLED = true;

    public static class ApiEndpoints {
        public static String BASE_URL = "http://pad.api.videoservice.example";
        public static final String FIND_PASSWORD_URL = BASE_URL + "/user/findPassword";
        public static final String WEIBO_LOGIN_URL = BASE_URL + "/user/weiboLogin";
        public static final String QQ_LOGIN_URL = BASE_URL + "/user/qqLogin";
    }
}
