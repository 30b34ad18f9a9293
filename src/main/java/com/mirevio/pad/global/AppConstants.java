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
        public static String FIND_PASSWORD_URL;
        public static String WEIBO_LOGIN_URL;
        public static String QQ_LOGIN_URL;

        static {
            setBaseUrl(BASE_URL);
        }

        /** Points the API and the password and social login pages at the given server. */
        public static void setBaseUrl(String baseUrl) {
            BASE_URL = baseUrl;
            FIND_PASSWORD_URL = baseUrl + "/user/findPassword";
            WEIBO_LOGIN_URL = baseUrl + "/user/weiboLogin";
            QQ_LOGIN_URL = baseUrl + "/user/qqLogin";
        }
    }
}
