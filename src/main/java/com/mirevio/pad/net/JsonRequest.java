/*
 * Fetches JSON from the API and parses it with fastjson into the caller's JsonEntity subclass,
 * then reports progress to an optional Loader and an optional EntityCallback. All the getJson and
 * postJson overloads fill in nulls and funnel into requestJson. That method can first serve a
 * cached copy, then sends the request through HttpHelper's relative GET or POST. Its response
 * handler turns library events and the entity's err_code into one int code, and notifyLoader and
 * notifyCallback each switch on that code. Parse and HTTP failures are also posted to error
 * statistics with the full URL, status and body.
 */
package com.mirevio.pad.net;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.mirevio.pad.R;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.view.Loader;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class JsonRequest {

    /**
     * Internal event codes go through the same switches as server err_code values. They must
     * differ from 200 and from each other, or those switches would not compile because of
     * duplicate case labels.
     */
    private static final int IMGO_ON_START = 20000;
    private static final int IMGO_ON_FINISH = 20003;
    private static final int IMGO_ON_FAILURE = 20001;
    private static final int IMGO_ON_CACHE = 20002;

    public static <T extends JsonEntity> void getJson(String url, Class<T> clazz, EntityCallback<T> callback) {
        getJson(url, null, clazz, callback);
    }


    public static <T extends JsonEntity> void getJson(String url, RequestParams params, Class<T> clazz, EntityCallback<T> callback) {
        getJson(url, params, clazz, null, callback);
    }

    public static <T extends JsonEntity> void getJson(String url, RequestParams params, Class<T> clazz, Loader loader,
                                                      EntityCallback<T> callback) {
        getJson(url, params, clazz, loader, null, callback);
    }

    /**
     * Logs the URL and params under the "tracer" tag, then requests with GET and no cache.
     */
    public static <T extends JsonEntity> void getJson(String url, RequestParams params, Class<T> clazz, Loader loader,
                                                      Activity activity, EntityCallback<T> callback) {
        if (params != null) {
            Logger.logWithTag("tracer", "==url:" + url + "  " + params.toString());
        } else {
            Logger.logWithTag("tracer", "==url:" + url);
        }
        requestJson(true, false, url, params, clazz, loader, activity, callback);
    }

    public static <T extends JsonEntity> void getJson(boolean useCache, String path, Class<T> clazz, EntityCallback<T> callback) {
        getJson(useCache, path, null, clazz, callback);
    }

    public static <T extends JsonEntity> void getJson(boolean useCache, String path, RequestParams params, Class<T> clazz, EntityCallback<T> callback) {
        getJson(useCache, path, params, clazz, null, callback);
    }

    public static <T extends JsonEntity> void getJson(boolean useCache, String path, RequestParams params, Class<T> clazz, Loader loader,
                                                      EntityCallback<T> callback) {
        getJson(useCache, path, params, clazz, loader, null, callback);
    }

    /**
     * Lets the caller turn the cache on. The path is still relative, because requestJson always
     * sends through getRelative or postRelative.
     */
    public static <T extends JsonEntity> void getJson(boolean useCache, String path, RequestParams params, Class<T> clazz, Loader loader,
                                                      Activity activity, EntityCallback<T> callback) {
        requestJson(true, useCache, path, params, clazz, loader, activity, callback);
    }

    public static <T extends JsonEntity> void postJson(String path, Class<T> clazz, EntityCallback<T> callback) {
        postJson(path, null, clazz, callback);
    }

    public static <T extends JsonEntity> void postJson(String path, RequestParams params, Class<T> clazz, EntityCallback<T> callback) {
        postJson(path, params, clazz, null, callback);
    }

    public static <T extends JsonEntity> void postJson(String path, RequestParams params, Class<T> clazz, Loader loader,
                                                       EntityCallback<T> callback) {
        postJson(path, params, clazz, loader, null, callback);
    }

    public static <T extends JsonEntity> void postJson(String path, RequestParams params, Class<T> clazz, Loader loader,
                                                       Activity activity, EntityCallback<T> callback) {
        requestJson(false, false, path, params, clazz, loader, activity, callback);
    }

    public static <T extends JsonEntity> void postJson(boolean useCache, String path, Class<T> clazz, EntityCallback<T> callback) {
        postJson(useCache, path, null, clazz, callback);
    }

    public static <T extends JsonEntity> void postJson(boolean useCache, String path, RequestParams params, Class<T> clazz, EntityCallback<T> callback) {
        postJson(useCache, path, params, clazz, null, callback);
    }

    public static <T extends JsonEntity> void postJson(boolean useCache, String path, RequestParams params, Class<T> clazz, Loader loader,
                                                       EntityCallback<T> callback) {
        postJson(useCache, path, params, clazz, loader, null, callback);
    }

    public static <T extends JsonEntity> void postJson(boolean useCache, String path, RequestParams params, Class<T> clazz, Loader loader,
                                                       Activity activity, EntityCallback<T> callback) {
        requestJson(false, useCache, path, params, clazz, loader, activity, callback);
    }

    /**
     * Rejects a null url or clazz, may deliver a cached entity, then starts the request. Callback
     * events follow this order: onCache at once if useCache is set, then onStart, then one of
     * onSuccess, onError or onFailure, then onFinish, as in the async-http handler order.
     */
    public static <T extends JsonEntity> void requestJson(boolean isGet, final boolean useCache, final String url, final RequestParams params,
                                                          final Class<T> clazz, final Loader loader, Activity activity, EntityCallback<T> callback) {
        if (url == null) {
            throw new IllegalArgumentException("url can't be null.");
        }
        if (clazz == null) {
            throw new IllegalArgumentException("clazz can't be null.");
        }
        boolean isCache = false;
        // onCache is called whenever useCache is set, with null when nothing is cached for this
        // url and params. Only a non-null entity sets isCache, and that later stops the Loader
        // from being told of start, success or failure.
        if (useCache) {
            T cacheEntity = FavoriteHistoryCache.getEntity(url, params, clazz);
            isCache = cacheEntity != null;
            notifyCallback(url, callback, IMGO_ON_CACHE, null, cacheEntity);
        }
        // Only shows a toast; the request is still sent.
        if (!NetworkUtil.isNetworkConnected()) {
            ToastUtil.showErrorToast(R.string.network_unavailable);
        }
        // This URL is built only for the debug log. Unlike HttpHelper.buildUrl, it puts BASE_URL
        // in front even of an absolute URL.
        String fullUrl = AppConstants.ApiEndpoints.BASE_URL + url;
        Logger.debug(JsonRequest.class, "url: " + fullUrl);
        if (params != null) {
            Logger.debug(JsonRequest.class, "params:  " + params.toString());
        }
        // Final copies, so the anonymous handler can capture them.
        final EntityCallback<T> callbackRef = callback;
        final boolean hasCache = isCache;
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                notifyLoader(loader, IMGO_ON_START, hasCache);
                notifyCallback(url, callbackRef, IMGO_ON_START);
            }

            @Override
            public void onSuccess(int code, Header[] headers, String responseBody) {
                try {
                    Logger.log(JsonRequest.class, "------------responseBody-------------=" + responseBody);
                    // err_code decides the outcome: 200 goes to onSuccess and loadSuccess, and any
                    // other value goes to callback.onError and loadFailure. Only a 200 response is
                    // written to the cache, stored as the raw body and keyed by url and params.
                    T entity = JSON.parseObject(responseBody, clazz);
                    if (entity.err_code == 200 && useCache) {
                        FavoriteHistoryCache.saveCache(url, params, responseBody);
                    }
                    notifyLoader(loader, entity.err_code, hasCache);
                    notifyCallback(url, callbackRef, entity.err_code, entity.err_msg, entity);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.log(JsonRequest.class, e.getMessage(), e);

                    String errorCode = "";
                    String errorDesc = "http request success but parse json failured";
                    if (responseBody == null || responseBody.equals("")) {
                        errorCode = "01.10003";
                    } else {
                        errorCode = "01.10001";
                    }
                    String p = params != null ? "?" + params.toString() : "";
                    StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                            .addErrorCode(errorCode)
                            .addErrorDesc(errorDesc)
                            .addErrorDetail("url", HttpHelper.buildUrl(url) + p)
                            .addErrorDetail("statusCode", code)
                            .addErrorDetail("response", responseBody)
                            .addErrorMessage(e).build());
                    notifyLoader(loader, IMGO_ON_FAILURE, hasCache);
                    notifyCallback(url, callbackRef, IMGO_ON_FAILURE, null, null, e);
                } catch (Exception e) {
                    onFailure(code, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int code, Header[] headers, String responseBody, Throwable error) {
                String errorCode = "";
                String errorDesc = "";
                // Status 0 is reported as a timeout with code "01.10002". Any other status is
                // appended to the prefix, so 404 gives "01.10404".
                if (code == 0) {
                    errorCode = "01.10002";
                    errorDesc = "http request timeout";
                } else {
                    errorCode = "01.10" + code;
                    errorDesc = "http request failured";
                }
                // No statistics are posted for status 200, which reaches this method when
                // onSuccess forwards an unexpected exception.
                if (code != 200) {
                    String p = params != null ? "?" + params.toString() : "";
                    StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder().addErrorCode(errorCode).addErrorDesc(errorDesc)
                            .addErrorDetail("url", HttpHelper.buildUrl(url) + p).addErrorDetail("statusCode", code)
                            .addErrorDetail("response", responseBody).addErrorMessage(error).build());
                }
                // The callback receives IMGO_ON_FAILURE as its code, not the HTTP status; the
                // status appears only in the statistics.
                notifyLoader(loader, IMGO_ON_FAILURE, hasCache);
                notifyCallback(url, callbackRef, IMGO_ON_FAILURE, null, null, error);
                if (error != null) {
                    error.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Only the callback is told that the request finished; notifyLoader would ignore
                // IMGO_ON_FINISH anyway.
                notifyCallback(url, callbackRef, IMGO_ON_FINISH);
            }
        };
        if (isGet) {
            HttpHelper.getRelative(url, params, responseHandler);
        } else {
            HttpHelper.postRelative(url, params, responseHandler);
        }
    }

    /**
     * Maps a code to a Loader call and does nothing when there is no loader or a cached entity was
     * already delivered. Every code except 200, IMGO_ON_START and IMGO_ON_FINISH leads to
     * loadFailure, and that includes any server err_code.
     */
    private static void notifyLoader(Loader loader, int code, boolean hasCache) {
        if (loader != null && !hasCache) {
            switch (code) {
                case 200:
                    loader.loadSuccess();
                    break;
                case IMGO_ON_START:
                    loader.loadStart();
                    break;
                case IMGO_ON_FINISH:
                    //do nothing
                    break;
                case IMGO_ON_FAILURE:
                    loader.loadFailure();
                    break;
                default:
                    loader.loadFailure();
            }
        }
    }

    private static <T extends JsonEntity> void notifyCallback(String url, EntityCallback<T> callback, int code) {
        notifyCallback(url, callback, code, null, null, null);
    }

    private static <T extends JsonEntity> void notifyCallback(String url, EntityCallback<T> callback, int code, String msg, T entity) {
        notifyCallback(url, callback, code, msg, entity, null);
    }

    /**
     * Sends one event to the callback, if there is one, and logs which method was called. A code
     * that is neither 200 nor an internal event is treated as a server error and goes to onError
     * with the server's err_msg, so err_code 500 calls onError(500, msg).
     */
    private static <T extends JsonEntity> void notifyCallback(String url, EntityCallback<T> callback,
                                                              int code, String msg, T entity, Throwable throwable) {
        if (callback != null) {
            switch (code) {
                case 200:
                    callback.onSuccess(entity);
                    Logger.debug(JsonRequest.class, url + ": onSuccess()");
                    break;
                case IMGO_ON_START:
                    callback.onStart();
                    Logger.debug(JsonRequest.class, url + ": onStart()");
                    break;
                case IMGO_ON_FINISH:
                    callback.onFinish();
                    Logger.debug(JsonRequest.class, url + ": onFinish()");
                    break;
                case IMGO_ON_FAILURE:
                    callback.onFailure(code, msg, throwable);
                    Logger.debug(JsonRequest.class, url + ": onFailure()");
                    break;
                case IMGO_ON_CACHE:
                    callback.onCache(entity);
                    Logger.debug(JsonRequest.class, url + ": onCache()");
                    break;
                default:
                    callback.onError(code, msg);
                    Logger.debug(JsonRequest.class, url + ": onError()");
                    break;
            }
        }
    }

}
