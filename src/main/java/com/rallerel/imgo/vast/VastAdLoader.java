/*
 * Requests ads from a server over HTTP POST on background threads and reports each outcome to an
 * AdLoadListener, posting callbacks through runOnUiThread when the context is an Activity. In the
 * video flow, form data built by RequestBuilder is posted, the body goes to VastParser, and the
 * parsed VastAd is kept in currentAd so that processImpressions, processErrors and
 * processClickEvent can report on it later. In the boot flow, a first POST returns a VastResponse
 * that either carries an image directly (type "1") or names a second XML request (type "2"). The
 * resulting AdItem's image is then downloaded or reused from cache, and its URL, file path and
 * tracking URLs are stored in SharedPrefs. requestBootAd temporarily swaps in its own listener and
 * restores the caller's one when the item or an error arrives; processBootAdImpression and
 * processBootAdClick later read the stored values back.
 */
package com.rallerel.imgo.vast;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.mirevio.pad.activity.WebActivity;
import com.rallerel.imgo.vast.model.AdCreative;
import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.AdItem;
import com.rallerel.imgo.vast.model.ClickInfo;
import com.rallerel.imgo.vast.model.VastAd;
import com.rallerel.imgo.vast.model.VastResponse;
import com.rallerel.imgo.vast.parser.VastParser;
import com.rallerel.imgo.vast.parser.VastXmlParser;
import com.rallerel.imgo.vast.common.Logger;
import com.rallerel.imgo.vast.common.NetworkUtils;
import com.rallerel.imgo.vast.common.RequestBuilder;
import com.rallerel.imgo.vast.common.SharedPrefs;
import com.rallerel.imgo.vast.common.TrackerUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * ad loader
 */
public class VastAdLoader {

    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = "VAST";
    /**
     * Used for SharedPrefs, the connectivity check and starting activities, and its type decides
     * whether callbacks are posted via runOnUiThread or called directly on the worker thread.
     */
    private Context context;
    /**
     * May be null when the single-argument constructor is used, in which case every notify method
     * drops its result; requestBootAd replaces it for the duration of a boot request.
     */
    private AdLoadListener listener;
    /**
     * Written from worker threads: reset to null at the start of every request and set only when
     * parseAdData gets a non-empty parse, so the process* methods do nothing until a new video ad
     * is ready.
     */
    private VastAd currentAd;

    /**
     * Non-200 HTTP statuses are reported as this base plus the status, e.g. 404 becomes 100404,
     * while 100001 to 100007 are the loader's own error codes.
     */
    public static final int RESULT_BASE_CODE = 100000;
    /**
     * Reported synchronously, before any thread starts, when NetworkUtils reports no connection.
     */
    public static final int ERROR_NO_NETWORK = 100001;
    /**
     * Also reported for every other IOException caught in the request threads, not only for socket
     * timeouts.
     */
    public static final int ERROR_TIMEOUT = 100002;
    public static final int ERROR_XML = 100004;
    /**
     * Reported when the server answers but yields no usable ad: a non-200 code in the body, an
     * unknown type, a failed XML parse, or a VAST document with no ad details.
     */
    public static final int ERROR_NO_ADS = 100005;
    public static final int ERROR_WRAPPER = 100006;
    /**
     * Reported for any exception that is not an IOException, for example a failure while parsing
     * the response body.
     */
    public static final int ERROR_UNKNOWN = 100007;

    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_9 = 9;

    /**
     * With this constructor listener stays null, so requests still run but their results are never
     * delivered.
     */
    public VastAdLoader(Context context) {
        this.context = context;
    }

    public VastAdLoader(Context context, AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 获取平台开机广告
     */
    public void requestBootAd(int os, int vt, String dt) {
        // Kept so the wrapper below can put the caller's listener back once the boot request
        // finishes.
        final AdLoadListener callerListener = listener;
        // The wrapper stays installed until onAdItem or onAdError runs, so a request started in
        // the meantime on this loader would report to the wrapper instead of the caller.
        listener = new AdLoadListener() {
            @Override
            public void onAdLoaded(VastAd ad) {
                // 不用关注这个
            }

            @Override
            public void onAdItem(final AdItem item) {
                // The caller's listener is restored first; it never receives the boot item itself,
                // which is only cached for later use.
                listener = callerListener;
                // storeBootAd saves these values URL-encoded, so they are decoded before
                // comparing; if the cached URL equals item.url and the file still exists, the
                // download is skipped and only the tracking fields are refreshed with the existing
                // path.
                final String loadedImageUrl = URLDecoder.decode(SharedPrefs.get(context, "ad_url"));
                final String loadedFilePath = URLDecoder.decode(SharedPrefs.get(context, "ad_file_path"));
                if (loadedImageUrl != null && loadedImageUrl.equals(item.url)) {
                    if (loadedFilePath != null) {
                        File imgFile = new File(loadedFilePath);
                        if (imgFile.exists()) {
                            storeBootAd(item, imgFile.getAbsolutePath());
                            return;
                        }
                    }
                }

                // Otherwise the image is fetched on a new thread; on success storeBootAd records
                // the new file path alongside the item's URL and tracking data.
                ImageDownloader downloader = new ImageDownloader(context, item.url);
                downloader.setCallback(new ImageDownloader.DownloadCallback() {
                    @Override
                    public void onDownloaded(Bitmap bitmap, String filePath) {
                        storeBootAd(item, filePath);
                    }

                    @Override
                    public void onFailed() {
                        // A failed download clears all four cached keys, so
                        // processBootAdImpression and processBootAdClick send nothing for an image
                        // that is not on disk.
                        SharedPrefs.put(context, "ad_url", null);
                        SharedPrefs.put(context, "ad_file_path", null);
                        SharedPrefs.put(context, "boot_ad_impression", null);
                        SharedPrefs.put(context, "boot_ad_click_track", null);
                    }
                });
                new Thread(downloader).start();
            }

            @Override
            public void onAdError(int code, String message, Throwable exception, String url, String data) {
                // On request failure only the file path and impression list are cleared; the
                // cached URL and click tracking value are left as they were.
                listener = callerListener;
                SharedPrefs.put(context, "ad_file_path", null);
                SharedPrefs.put(context, "boot_ad_impression", null);
            }
        };
        sendBootAdRequest(os, vt, dt);
    }

    /**
     * Each value is URL-encoded before storing, and impressions are joined with "####" so
     * processBootAdImpression can split them again, e.g. ["a","b","c"] becomes "a####b####c".
     */
    private void storeBootAd(AdItem item, String filePath) {
        // 存储缓存
        SharedPrefs.put(context, "ad_url", URLEncoder.encode(item.url));
        SharedPrefs.put(context, "ad_file_path", URLEncoder.encode(filePath));
        SharedPrefs.put(context, "boot_ad_click_track", URLEncoder.encode(item.clickTrack));
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (String impressionUrl : item.impressions) {
            index++;
            builder.append(impressionUrl);
            // Comparing the running count with the list size leaves no separator after the last
            // URL; an empty list stores an empty string.
            if (index != item.impressions.size()) {
                builder.append("####");
            }
        }
        SharedPrefs.put(context, "boot_ad_impression", URLEncoder.encode(builder.toString()));
    }

    /**
     * The boot request reuses the video request format with empty vid and num values.
     */
    private void sendBootAdRequest(int os, int vt, String dt) {
        String data = buildRequest(os, vt, "", "", dt);
        Logger.debug(TAG, data);
        postBootAdRequest("http://ad-server.example/json/app/boot", data);
    }

    /**
     * Runs the first boot request on a new thread with 5-second connect and read timeouts, and
     * turns the reply into either an AdItem, a second XML request, or an error carrying the URL
     * and form data.
     */
    private void postBootAdRequest(final String url, final String data) {
        Logger.debug(TAG, "loadVideoWithUrl " + url);
        // Clears any previously parsed video ad, so the process* methods stay idle during this
        // request.
        currentAd = null;
        if (NetworkUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream os = null;
                    InputStream is = null;
                    BufferedReader reader = null;
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setConnectTimeout(5 * 1000);
                        urlConnection.setReadTimeout(5 * 1000);
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestProperty("Connection", "Keep-Alive");
                        urlConnection.connect();
                        os = urlConnection.getOutputStream();
                        // With null data, nothing is written but the request is still sent with an
                        // empty body.
                        if (data != null) {
                            Logger.debug(TAG, "dev:" + data);
                            os.write(data.getBytes());
                        }
                        os.flush();
                        int responseCode = urlConnection.getResponseCode();
                        // Only status 200 has its body read; any other status, e.g. 500, is
                        // reported as 100500 with the server's response message as data.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            is = urlConnection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(is));
                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                // Lines are rejoined with the platform separator, so the collected
                                // body always ends with one.
                                sb.append(line).append(System.getProperty("line.separator"));
                            }
                            Logger.debug(TAG, sb.toString());
                            VastResponse response = VastResponse.parse(sb.toString());
                            Logger.debug(TAG, response.data.url);
                            // A body code of 200 with type "1" yields the image URL and
                            // impressions directly, type "2" triggers a second XML POST to the
                            // returned URL with the returned body, and any other type or code is
                            // reported as ERROR_NO_ADS.
                            if (response.code == 200) {
                                if (response.data.type.equals("1")) {
                                    AdItem item = new AdItem();
                                    item.url = response.data.url;
                                    item.impressions = response.data.impressions;
                                    notifyBootAdReady(item);
                                } else if (response.data.type.equals("2")) {
                                    postAdRequestXml(response.data.url, response.data.body);
                                } else {
                                    notifyError(ERROR_NO_ADS, "no ads return", null, url + "?" + data, sb.toString());
                                }
                            } else {
                                notifyError(ERROR_NO_ADS, "no ads return", null, url + "?" + data, sb.toString());
                            }
                        } else {
                            Logger.error(TAG, "ad request response code " + responseCode);
                            notifyError(RESULT_BASE_CODE + responseCode, "invalid responseCode:" + responseCode, null, url + "?" + data, urlConnection.getResponseMessage());
                        }
                    } catch (SocketTimeoutException e) {
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (IOException e) {
                        // Both catch blocks above report ERROR_TIMEOUT, so callers cannot tell a
                        // timeout from any other I/O failure by code alone.
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        notifyError(ERROR_UNKNOWN, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } finally {
                        // Each stream is closed in its own try block and close failures are
                        // ignored, so one failing close does not stop the others.
                        if(reader != null)
                        {
                            try {
                                reader.close();
                            } catch (IOException ignored){
                            }
                        }
                        if(os != null) {
                            try {
                                os.close();
                            } catch(IOException ignore){
                            }
                        }
                        if(is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored){
                            }
                        }
                    }
                }
            }).start();
        } else {
            notifyError(ERROR_NO_NETWORK, "no network connected", null, url + "?" + data, "");
        }
    }

    /**
     * Second stage of the boot flow for type "2" replies: posts the server-supplied body as
     * text/xml and parses the XML reply with VastXmlParser into an AdItem that goes to
     * notifyBootAdReady on RESULT_OK.
     */
    private void postAdRequestXml(final String url, final VastResponse.AdResponseData data) {
        Logger.debug(TAG, "loadVideoWithUrl " + url);
        currentAd = null;
        if (NetworkUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataOutputStream dos = null;
                    InputStream is = null;
                    BufferedReader reader = null;
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setConnectTimeout(5 * 1000);
                        urlConnection.setReadTimeout(5 * 1000);
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestProperty("Accept", "text/xml");
                        urlConnection.setRequestProperty("Content-Type", "text/xml");
                        // Custom header sent with every XML request; its meaning is up to the
                        // receiving server.
                        urlConnection.setRequestProperty("m", "1");

                        // A null data object sends an empty body.
                        String arg = data == null ? "" : data.toRequestBody();
                        Logger.debug(TAG, "arg : " + arg);
                        dos = new DataOutputStream(urlConnection.getOutputStream());
                        // writeBytes writes one byte per char, keeping only its low eight bits.
                        dos.writeBytes(arg);
                        dos.flush();
                        // The body is finished before getResponseCode, which sends the request and
                        // waits for the reply.
                        dos.close();

                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // parse xml
                            is = urlConnection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(is));
                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line).append(System.getProperty("line.separator"));
                            }
                            Logger.debug(TAG, sb.toString());
                            AdItem item = new AdItem();
                            // The parser fills the passed item and returns a status; only
                            // VastParser.RESULT_OK counts as success.
                            int code = new VastXmlParser().parse(sb.toString(), item);
                            if (code == VastParser.RESULT_OK) {
                                notifyBootAdReady(item);
                            } else {
                                notifyError(ERROR_NO_ADS, "no ads return", null, url + "?" + data, sb.toString());
                            }
                        } else {
                            Logger.error(TAG, "ad request response code " + responseCode);
                            // Unlike the first boot request, errors from this stage pass a null
                            // request URL, except for the no-ads case below.
                            notifyError(RESULT_BASE_CODE + responseCode, "invalid responseCode:" + responseCode, null, null, urlConnection.getResponseMessage());
                        }
                    } catch (SocketTimeoutException e) {
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, null, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (IOException e) {
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, null, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        notifyError(ERROR_UNKNOWN, e.getMessage(), e, null, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } finally {
                        if(reader != null)
                        {
                            try {
                                reader.close();
                            } catch (IOException ignored){
                            }
                        }
                        if(is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored){
                            }
                        }
                        if(dos != null) {
                            try {
                                dos.close();
                            } catch (IOException ignored){
                            }
                        }
                    }
                }
            }).start();
        } else {
            notifyError(ERROR_NO_NETWORK, "no network connected", null, null, "");
        }
    }

    /**
     * 请求视频广告，自动解析VAST执行load
     */
    public void requestVideoAd(int os, int vt, String vid, String num, String dt) {
        // Builds the form body with RequestBuilder and posts it; the result arrives later as
        // onAdLoaded with the parsed VastAd or as onAdError.
        String data = buildRequest(os, vt, vid, num, dt);
        Logger.debug(TAG, data);
        postAdRequest("http://ad-server.example/video/player", data);
    }

    /**
     * 请求视频广告，自动解析VAST执行load
     */
    public void requestVideoAd(int os, int vt, String vid, String num) {
        // Same request with an empty dt value.
        requestVideoAd(os, vt, vid, num, "");
    }

    /**
     * Every request body, boot or video, comes from RequestBuilder with the context and these five
     * values.
     */
    private String buildRequest(int os, int vt, String vid, String num, String dt) {
        return RequestBuilder.build(context, os, vt, vid, num, dt);
    }

    /**
     * Same POST sequence as the boot request but with 2-second timeouts; a 200 reply body is
     * passed to parseAdData, which parses it on yet another thread.
     */
    private void postAdRequest(final String url, final String data) {
        Logger.debug(TAG, "loadVideoWithUrl " + url);
        currentAd = null;
        if (NetworkUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    OutputStream os = null;
                    InputStream is = null;
                    BufferedReader reader = null;
                    try {
                        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setConnectTimeout(2 * 1000);
                        urlConnection.setReadTimeout(2 * 1000);
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        urlConnection.setRequestProperty("Connection", "Keep-Alive");
                        urlConnection.connect();
                        os = urlConnection.getOutputStream();
                        if (data != null) {
                            os.write(data.getBytes());
                        }
                        os.flush();
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // parse xml
                            is = urlConnection.getInputStream();
                            reader = new BufferedReader(new InputStreamReader(is));
                            StringBuffer sb = new StringBuffer();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line).append(System.getProperty("line.separator"));
                            }
                            // The URL joined with the form data serves as the request identity in
                            // any later error report.
                            parseAdData(sb.toString(), url + "?" + data);
                        } else {
                            Logger.error(TAG, "ad request response code " + responseCode);
                            notifyError(RESULT_BASE_CODE + responseCode, "invalid responseCode:" + responseCode, null, url + "?" + data, urlConnection.getResponseMessage());
                        }
                    } catch (SocketTimeoutException e) {
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (IOException e) {
                        notifyError(ERROR_TIMEOUT, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } catch (Exception e) {
                        notifyError(ERROR_UNKNOWN, e.getMessage(), e, url + "?" + data, "");
                        Logger.errorWithThrowable(TAG, e.getMessage(), e);
                    } finally {
                        if(reader != null)
                        {
                            try {
                                reader.close();
                            } catch (IOException ignored){
                            }
                        }
                        if(os != null) {
                            try {
                                os.close();
                            } catch (IOException ignored){
                            }
                        }
                        if(is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored){
                            }
                        }
                    }
                }
            }).start();
        } else {
            notifyError(ERROR_NO_NETWORK, "no network connected", null, url + "?" + data, "");
        }
    }

    /**
     * Parses a VAST body on a new thread after checking connectivity again; RESULT_OK with at
     * least one ad detail sets currentAd and calls notifyAdReady, RESULT_OK with none reports
     * ERROR_NO_ADS, and any other parser result is passed on unchanged as the error code.
     */
    private void parseAdData(final String data, final String url) {
        Logger.verbose(TAG, "loadVideoWithData\n" + data);
        currentAd = null;
        if (NetworkUtils.isConnected(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VastParser parser = new VastParser();
                    int ret = parser.parse(data);
                    if (ret == VastParser.RESULT_OK) {
                        // currentAd is assigned before notifyAdReady, so a listener can call
                        // processImpressions or processClickEvent as soon as onAdLoaded arrives.
                        currentAd = parser.getAd();
                        if (currentAd == null || currentAd.getAdDetails() == null || currentAd.getAdDetails().size() == 0) {
                            notifyError(ERROR_NO_ADS, "no ads return", parser.getError(), url, data);
                        } else {
                            notifyAdReady(currentAd);
                        }
                    } else {
                        // The parser's own error URL and data, when present, take precedence over
                        // the request URL and raw body.
                        notifyError(ret, "", null, parser.getErrorUrl() != null ? parser.getErrorUrl() : url, parser.getErrorData() != null ? parser.getErrorData() : data);
                    }
                }
            }).start();
        } else {
            notifyError(ERROR_NO_NETWORK, "no network connected", null, url, data);
        }
    }

    /**
     * Delivers the boot item on the UI thread when the context is an Activity, otherwise on the
     * calling worker thread; listener is read again when the runnable runs, so whichever listener
     * is set at that moment receives the item.
     */
    private void notifyBootAdReady(final AdItem item) {
        Logger.debug(TAG, "sendBootAdReady");
        if (listener != null) {
            if(context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("dev", "OK : " + item.url);
                        listener.onAdItem(item);
                    }
                });
            } else {
                listener.onAdItem(item);
            }
        }
    }

    /**
     * Same delivery rule as notifyBootAdReady, but for a parsed video ad, via onAdLoaded.
     */
    private void notifyAdReady(final VastAd ad) {
        Logger.debug(TAG, "sendReady");
        if (listener != null) {
            if(context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded(ad);
                    }
                });
            } else {
                listener.onAdLoaded(ad);
            }
        }
    }

    /**
     * Every failure path ends here; like the other notify methods it does nothing when listener is
     * null, and it reads listener at delivery time.
     */
    private void notifyError(final int code, final String message, final Throwable exception, final String requestUrl, final String requestData) {
        Logger.debug(TAG, "sendError");
        if (listener != null) {
            if(context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdError(code, message, exception, requestUrl, requestData);
                    }
                });
            } else {
                listener.onAdError(code, message, exception, requestUrl, requestData);
            }
        }
    }

    /**
     * 发送impression 上报
     */
    public void processImpressions() {
        // The impressed flag on the current AdDetail makes repeated calls send its impression URLs
        // once per detail.
        Logger.debug(TAG, "entered processImpressions");
        if(currentAd != null) {
            AdDetail detail = currentAd.getCurrentAd();
            if (detail != null && !detail.isImpressed()) {
                TrackerUtils.send(detail.getImpressionUrls());
                detail.setImpressed(true);
            }
        }
    }

    /**
     * 发送error 上报
     */
    public void processErrors() {
        // There is no sent flag here, so each call sends the current detail's error URLs again.
        Logger.debug(TAG, "entered processErrors");
        if(currentAd != null) {
            AdDetail detail = currentAd.getCurrentAd();
            if (detail != null) {
                TrackerUtils.send(detail.getErrorUrls());
            }
        }
    }

    /**
     * 广告点击事件处理
     */
    public void processClickEvent() {
        // Sends the click tracking URLs first, then opens the click-through target: a URL ending
        // in ".apk" goes to an ACTION_VIEW intent, any other to WebActivity with the URL and an
        // empty name; ActivityNotFoundException is caught and only printed.
        Logger.debug(TAG, "entered processClickEvent:");
        if(currentAd != null) {
            AdDetail detail = currentAd.getCurrentAd();
            if (detail != null) {
                AdCreative creative = detail.getCreative();
                if (creative != null) {
                    // process click tracking event
                    ClickInfo clickInfo = creative.getClickInfo();
                    if (clickInfo != null) {
                        TrackerUtils.send(clickInfo.getClickTrackingUrls());
                    }
                    // process click through event
                    String clickThrough = clickInfo != null ? clickInfo.getClickThroughUrl() : null;
                    if (!TextUtils.isEmpty(clickThrough)) {
                        Logger.debug(TAG, "clickThrough url: " + clickThrough);
                        try {
                        if (clickThrough.endsWith(".apk")) {
                            // open as apk url
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(clickThrough));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("url", clickThrough);
                            intent.putExtra("name", "");
                            context.startActivity(intent);
                        }
                            } catch (ActivityNotFoundException activityNotFoundException) {
                                activityNotFoundException.printStackTrace();
                            }
                    }
                }
            }
        }
    }

    /**
     * 处理开机广告第三方检测
     */
    public void processBootAdImpression() {
        // Reads the "####"-joined list stored by storeBootAd, decodes it and sends every entry,
        // e.g. "a####b" sends a and b; nothing is sent when the stored value is empty.
        Logger.debug(TAG, "processBootAdImpression");
        String impressions = URLDecoder.decode(SharedPrefs.get(context, "boot_ad_impression"));
        if (!TextUtils.isEmpty(impressions)) {
            String[] impressionArray = impressions.split("####");
            List<String> list = new ArrayList<String>();
            for(String item : impressionArray) {
                list.add(item);
            }
            TrackerUtils.send(list);
        }
    }

    /**
     * 开机广告第三方检测
     */
    public void processBootAdClick() {
        // Sends the single click tracking URL cached for the boot ad, if one is stored.
        Logger.debug(TAG, "processBootAdClick");
        String clickTrackingUrl = URLDecoder.decode(SharedPrefs.get(context, "boot_ad_click_track"));
        if (!TextUtils.isEmpty(clickTrackingUrl)) {
            List<String> list = new ArrayList<String>();
            list.add(clickTrackingUrl);
            TrackerUtils.send(list);
        }
    }
}
