/*
 * Runs one video download from a DownloadInfo record. The constructor fills in missing sizes,
 * stores a new record through the DAO and registers for network callbacks. startDownload checks
 * status, network, network policy and storage before it starts a DownloadThread. That thread
 * resolves the real media URL with an Apache HttpClient request, opens a ranged HttpURLConnection
 * and checks the reply code and length, then lets prepareFile check free space before it appends
 * bytes to a RandomAccessFile from the saved offset. The status held in downloadInfo is the shared
 * signal: other tasks, cancel and pause change it, and the copy loop stops once it is no longer
 * DOWNLOADING, while downloadLock keeps a second thread from writing at the same time.
 */
package com.mirevio.pad.download;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.mirevio.pad.R;
import com.mirevio.pad.connectivity.NetworkChangeListener;
import com.mirevio.pad.connectivity.NetworkMonitor;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.entity.DownloadData;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StatisticsUtil;
import com.mirevio.pad.util.StorageUtil;
import com.mirevio.pad.util.StorageUtils2;
import com.mirevio.pad.util.TabletUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.vo.ImgoErrorStatisticsData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * One task wraps one DownloadInfo and keeps its status there as one of the STATUS_ codes. It also
 * listens for network changes, so the monitor keeps a reference to the task from construction on.
 */
public class DownloadTask implements NetworkChangeListener {

    /**
     * These codes are sent as empty messages to messageHandler, which shows one long toast for
     * each code, so a worker thread can raise UI feedback. An unknown code is ignored by the
     * default branch.
     */
    public static final int MSG_SDCARD_FULL = 1;
    public static final int MSG_NETWORK_UNAVAILABLE = 2;
    public static final int MSG_NO_SDCARD = 3;
    public static final int MSG_IO_ERROR = 4;
    public static final int MSG_FILE_DELETED = 5;

    /**
     * Set only by cancel(). The thread's final status step checks for this value and then skips
     * finish, setWaiting and pause, so a cancelled task is not brought back to another state.
     */
    private static final int STATUS_CANCELED = 6;

    private static final String TAG = DownloadTask.class.getSimpleName();
    /**
     * Held by a DownloadThread from just after the lock check in run() until that run ends.
     * startDownload and run() both test isLocked(), which is true whichever thread holds the lock,
     * so a new attempt backs off while an older thread is still writing.
     */
    private ReentrantLock downloadLock = new ReentrantLock();
    private DownloadInfo downloadInfo;
    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * so that thread must have a Looper. Toasts are then shown on that thread even when a download
     * thread posts the message.
     */
    private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SDCARD_FULL:
                    ToastUtil.showLongToast(PadApplication.getAppContext(),
                            R.string.sdcard_not_enough_space);
                    break;
                case MSG_NETWORK_UNAVAILABLE:
                    ToastUtil.showLongToast(PadApplication.getAppContext(),
                            R.string.network_unavailable);
                    break;
                case MSG_NO_SDCARD:
                    ToastUtil.showLongToast(PadApplication.getAppContext(),
                            R.string.moreapp_nosdcard);
                    break;
                case MSG_IO_ERROR:
                    ToastUtil.showLongToast(PadApplication.getAppContext(),
                            R.string.sdcard_io_exception);
                    break;
                case MSG_FILE_DELETED:
                    ToastUtil.showLongToast(PadApplication.getAppContext(),
                            R.string.video_file_deleted); // R.string.video_file_deleted
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * These values are stored in DownloadInfo and persisted. The copy loop only keeps running
     * while the status equals STATUS_DOWNLOADING, so any other value written by another thread
     * ends the transfer at the next chunk.
     */
    private static final int STATUS_DOWNLOADING = 1;
    private static final int STATUS_WAITING = 2;
    private static final int STATUS_PAUSED = 3;
    private static final int STATUS_FINISHED = 4;
    private static final int STATUS_ERROR = 5;

    private DownloadThread downloadThread;
    private boolean allowUnwifiDownload; // 手机流量下是否允许下载
    /**
     * Holds the same object as this. The inner thread uses it to compare against
     * DownloadManager.getRunningTask() and to pass the task to notifyTaskUpdated.
     */
    private DownloadTask self;
    /**
     * Both fields are written only by onNetworkChanged. networkType keeps its default of 0 until
     * the first callback, and canDownloadNow compares it with NetworkUtil.TYPE_WIFI_CODE.
     */
    private boolean networkConnected;
    private int networkType;
    private NetworkMonitor connectivityMonitor;

    /**
     * Joins the positional fields of a stats record in reportDownloadStats.
     */
    private static final String SEPARATOR = "###";

    /**
     * Prepares the record before any download: speed is reset to 0, null sizes become 0 so later
     * arithmetic and comparisons on them can unbox, and a record with no id is inserted with the
     * current time as its operate time. The unwifiDownload flag is kept for canDownloadNow.
     */
    public DownloadTask(DownloadInfo downloadInfo, boolean unwifiDownload) {
        downloadInfo.setSpeed(0);
        if (downloadInfo.getCompleteSize() == null) {
            downloadInfo.setCompleteSize(0);
        }
        if (downloadInfo.getTotalSize() == null) {
            downloadInfo.setTotalSize(0);
        }
        // A null id means the record has not been stored yet. Records that already have an id are
        // not written here.
        if (downloadInfo.getId() == null) {
            downloadInfo.setOperateTime(System.currentTimeMillis());
            PadApplication.getDaoSession().getDownloadInfoDao().insert(downloadInfo);
        }
        this.allowUnwifiDownload = unwifiDownload;
        this.downloadInfo = downloadInfo;
        self = this;
        // Registration with the shared NetworkMonitor is what makes onNetworkChanged run for this
        // task.
        connectivityMonitor = NetworkMonitor.getInstance(PadApplication.getAppContext());
        connectivityMonitor.addListener(this);
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Synchronized on this task, so two calls on the same task don't interleave their checks. It
     * returns without starting anything when the task is already downloading or its lock is held,
     * and turns a paused task into a waiting one when DownloadManager refuses activation.
     * Otherwise it pauses the other running tasks, checks network, policy and storage, and only
     * then marks itself DOWNLOADING and starts a fresh thread.
     */
    public synchronized void startDownload() {

        Logger.clear();

        Logger.log("dlog", "download start");

        if (downloadInfo.getStatus() == STATUS_DOWNLOADING || downloadLock.isLocked()) {
            Logger.log("dlog", "status is downloading or lock is locked");
            return;
        }

        if (downloadInfo.getStatus() == STATUS_PAUSED && !DownloadManager.canActivateTask()) {
            Logger.log("dlog", "status is paused or cannot activite");
            setWaiting();
            return;
        }

        // 记录之前处于下载状态的任务，并将其暂停
        List<DownloadTask> downloadTaskList = new ArrayList<DownloadTask>();
        // Other tasks are marked PAUSED only in memory, without a DAO update. Their copy loops
        // test the status on each chunk, so they stop after at most one more read.
        for (DownloadTask task : DownloadManager.getTasks()) {
            if (task.isDownloading()) {
                task.getDownloadInfo().setStatus(STATUS_PAUSED);
                downloadTaskList.add(task);
            }
        }

        // With no connection at all the status becomes ERROR in memory only, and a toast is posted
        // through messageHandler.
        if (!NetworkUtil.isNetworkConnected()) {
            downloadInfo.setStatus(STATUS_ERROR);
            messageHandler.sendEmptyMessage(MSG_NETWORK_UNAVAILABLE);
            return;
        }

        // The network is up, but policy forbids mobile data. pause() persists PAUSED and calls
        // DownloadManager.activateNextTask().
        if (!canDownloadNow()) {
            Logger.log("dlog", "network setting not permitted");
            pause();
            return;
        }

        // PAUSED is set without persisting it, unlike pause(), and no other task is activated
        // here.
        if (!StorageUtil.isExternalStorageMounted()) {
            downloadInfo.setStatus(STATUS_PAUSED);
            messageHandler.sendEmptyMessage(MSG_NO_SDCARD);
            return;
        }

        // The status must be DOWNLOADING before the thread starts, because the thread checks it
        // after prepareFile and the copy loop requires it on every pass.
        downloadInfo.setStatus(STATUS_DOWNLOADING);
        DownloadManager.notifyListChanged();

        // 把当前任务之前下载状态的任务改为等待状态
        for (DownloadTask task : downloadTaskList) {
            task.getDownloadInfo().setStatus(STATUS_WAITING);
        }

        // The previous thread of this task is only asked to stop. It exits at its next loop check,
        // and the new thread gives up with WAITING if the old one still holds downloadLock when it
        // starts.
        if (downloadThread != null) {
            downloadThread.setStopRequested(true);
        }

        // 创建下载线程
        downloadThread = new DownloadThread();
        downloadThread.start();
    }

    /**
     * canDownloadNow reads this flag on each pass of the copy loop.
     */
    public void setAllowUnwifiDownload(boolean allow) {
        this.allowUnwifiDownload = allow;
    }

    /**
     * Builds a fresh client with its own pooled connection manager for plain http on port 80 and
     * https on port 443. fetchRealUrl calls it once per lookup and shuts the manager down in its
     * finally block, so no pool outlives a call.
     */
    private DefaultHttpClient createHttpClient() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        HttpParams params = createHttpParams();
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        // 重连次数
        DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(2, true);
        client.setHttpRequestRetryHandler(retryHandler);

        return client;
    }

    private HttpParams createHttpParams() {

        final HttpParams params = new BasicHttpParams();

        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Connection timeout of 15 seconds, socket timeout of 30 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
        HttpConnectionParams.setSoTimeout(params, 30 * 1000);
        // Socket buffer size of 10240 bytes. TCP_NODELAY turns off Nagle's algorithm so small
        // request packets are not held back.
        HttpConnectionParams.setSocketBufferSize(params, 10240);
        HttpConnectionParams.setTcpNoDelay(params, true);

        // Don't handle redirects -- return them to the caller.
        HttpClientParams.setRedirecting(params, false);

        // HTTP/1.1 is needed for persistent connections. Expect-continue matters only for requests
        // with a body, so it is turned off for these GETs.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUseExpectContinue(params, false);

        // Set the total number of connections in the pool.
        ConnManagerParams.setMaxTotalConnections(params, 50);

        // This is the timeout for a Connection-Manager to return a connection from the pool
        ConnManagerParams.setTimeout(params, 30000L);

        // set the number of connection in the pool for each host
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(20));

        return params;
    }

    /**
     * Builds one record of 17 fields joined by "###" and logs it. Field order is positional: start
     * time, end time, device id, model, video id, network type, URL, requested range,
     * Content-Range, reply length, total size, completed size, bytes fetched in this run, response
     * headers, outcome, message, HTTP code. Only the message is URL-encoded, and a null or empty
     * message becomes "", so a message holding "###" cannot shift the later fields.
     */
    private void reportDownloadStats(String startTime, int videoId, String netType,
            String videoUrl, String range, String contentRange, long fileLength, long totalLength,
            int completeSize, long downloadedSize, String responseHeader, String reason,
            String message, int respCode) {
        StringBuilder sb = new StringBuilder();
        String replaceMessage = TextUtils.isEmpty(message) ? "" : message;
        sb.append(startTime).append(SEPARATOR)
                .append(TabletUtil.formatTime(System.currentTimeMillis())).append(SEPARATOR)
                .append(AppInfoUtil.getUniqueId()).append(SEPARATOR).append(AppInfoUtil.getModel())
                .append(SEPARATOR).append(videoId).append(SEPARATOR).append(netType)
                .append(SEPARATOR).append(videoUrl).append(SEPARATOR).append(range)
                .append(SEPARATOR).append(contentRange).append(SEPARATOR).append(fileLength)
                .append(SEPARATOR).append(totalLength).append(SEPARATOR).append(completeSize)
                .append(SEPARATOR).append(downloadedSize).append(SEPARATOR).append(responseHeader)
                .append(SEPARATOR).append(reason).append(SEPARATOR)
                .append(URLEncoder.encode(replaceMessage)).append(SEPARATOR).append(respCode);
        Logger.log(sb.toString());
    }

    /**
     * Marks the status CANCELED in memory, deletes the record and the partial file, and sets the
     * refresh flag. A running thread is not stopped directly: its loop ends on the next status
     * check, and its final step sees CANCELED and skips finish and pause.
     */
    public void cancel() {
        downloadInfo.setStatus(STATUS_CANCELED);
        PadApplication.getDaoSession().getDownloadInfoDao().delete(downloadInfo);
        File tempFile = new File(downloadInfo.getFilePath());
        if (tempFile.exists()) {
            tempFile.delete();
        }
        PreferenceUtil.putBoolean("download_need_refresh", true);
        AnalyticsUtil.logDownload(PadApplication.getAppContext(), "cancel");
    }

    /**
     * Persists WAITING and notifies listeners. Unlike pause and setError it does not activate
     * another task, because a waiting task is expected to be resumed later.
     */
    public synchronized void setWaiting() {
        updateStatus(STATUS_WAITING);
    }

    /**
     * Persists PAUSED, then hands the slot to the next queued task through DownloadManager.
     */
    public synchronized void pause() {
        Logger.log("dlog", "pause");
        updateStatus(STATUS_PAUSED);

        // 激活等待队列中的下一个任务
        DownloadManager.activateNextTask();
    }

    /**
     * Persists ERROR and, like pause, frees the slot for the next queued task.
     */
    public synchronized void setError() {
        updateStatus(STATUS_ERROR);

        // 激活等待队列中的下一个任务
        DownloadManager.activateNextTask();
    }

    /**
     * The operate time is set before updateStatus, so the same DAO update stores both the
     * completion time and FINISHED. The list is sorted before the next task is activated.
     */
    public synchronized void finish() {
        downloadInfo.setOperateTime(System.currentTimeMillis());
        updateStatus(STATUS_FINISHED);
        DownloadManager.sortTasks();
        // 激活等待队列中的下一个任务
        DownloadManager.activateNextTask();
        PreferenceUtil.putBoolean("download_need_refresh", true);
        AnalyticsUtil.logDownload(PadApplication.getAppContext(), "success");
    }

    /**
     * Reads only the in-memory status, so it also reflects changes that were not persisted, such
     * as those made in startDownload.
     */
    public boolean isDownloading() {
        return downloadInfo.getStatus() == STATUS_DOWNLOADING;
    }

    /**
     * Sets the status, writes it through the DAO, then notifies the list. Code that calls
     * setStatus directly changes only memory until the next DAO update.
     */
    private void updateStatus(int status) {
        downloadInfo.setStatus(status);
        PadApplication.getDaoSession().getDownloadInfoDao().update(downloadInfo);
        DownloadManager.notifyListChanged();
    }

    /**
     * Does nothing for a null intent or before the application context exists.
     */
    private void sendBroadcastIntent(Intent intent) {
        if (intent == null || PadApplication.getAppContext() == null) {
            return;
        }
        PadApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * Allowed when networkType equals NetworkUtil.TYPE_WIFI_CODE, or when mobile-data download is
     * enabled by preference or by this task's flag. The check runs again on every loop pass.
     */
    private boolean canDownloadNow() {
        return networkType == NetworkUtil.TYPE_WIFI_CODE
                || PreferenceUtil
                        .getBoolean("unwifi_download", false) || allowUnwifiDownload;
    }

    /**
     * A non-static inner thread, so it shares downloadInfo, downloadLock and the status methods of
     * the outer task. Its fields collect the values that each exit passes to reportDownloadStats.
     */
    public class DownloadThread extends Thread {

        /**
         * Set by a later startDownload on the same task. It is checked on each pass of the copy
         * loop.
         */
        private boolean stopRequested = false;
        private String startTime;
        private int videoId;
        private String videoUrl;
        private String range;
        private String contentRange;
        private String netType;
        private long fileLength;
        private long totalLength;
        private int completeSize;
        private long downloadedSize;
        private String responseHeader;
        private String status = "";
        private String message = "";
        /**
         * Offset at which this run started. downloadedSize = completeSize - mBasePos is the bytes
         * added by this run; for example, resuming at 1,000,000 and stopping at 4,000,000 gives
         * 3,000,000.
         */
        private long mBasePos = downloadInfo.getCompleteSize();
        private int respCode;

        public void setStopRequested(boolean requested) {
            this.stopRequested = requested;
        }

        @Override
        public void run() {
            // Every report field is reset at the start of run, so a report describes only this
            // run. range records the resume point as "N-", for example "1048576-".
            startTime = TabletUtil.formatTime(System.currentTimeMillis());
            videoId = downloadInfo.getVideoId();
            videoUrl = downloadInfo.getVideoUrl();
            range = downloadInfo.getCompleteSize() + "-";
            netType = NetworkUtil.getNetworkType();
            contentRange = "";
            fileLength = 0;
            totalLength = downloadInfo.getTotalSize();
            completeSize = 0;
            downloadedSize = 0;
            status = "";
            message = "";
            mBasePos = downloadInfo.getCompleteSize();
            responseHeader = "";
            respCode = 0;

            // 下载锁，防止重复并发下载
            if (downloadLock.isLocked()) {
                Logger.log("dlog", "lock is locked by other thread,ending download thread");
                // Losing the lock race sets WAITING instead of ERROR, because the task can run
                // again once the other thread ends.
                setWaiting();

                status = "failed";
                message = "lock is locked";
                reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                        fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                        status, message, respCode);
                return;
            }

            // From here on, every exit must release the lock, and on this same thread, because
            // ReentrantLock.unlock throws IllegalMonitorStateException for a thread that does not
            // own it. prepareFile runs on this thread, so its own unlock calls are valid.
            downloadLock.lock();

            // 获取当前下载进度
            Integer readPos = downloadInfo.getCompleteSize();

            // Besides returning the URL, fetchRealUrl writes it into downloadInfo's videoUrl, and
            // the connection below reads it from there.
            String netUrl = fetchRealUrl();
            if (netUrl == null) {
                Logger.log("dlog", "getRealUrl failed");
                setWaiting();
                downloadLock.unlock();

                status = "failed";
                message = "get real url failed";
                reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                        fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                        status, message, respCode);
                return;
            }

            videoUrl = netUrl;

            // The URL lookup is a network round trip. During it another task may have become the
            // running one, in which case this run steps aside as WAITING.
            if (DownloadManager.getRunningTask() != self) {
                setWaiting();
                downloadLock.unlock();
                Logger.log("dlog", "current downloader is not me,end");

                status = "paused";
                message = "";
                reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                        fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                        status, message, respCode);
                return;
            }

            Logger.log("dlog", "start download after get real download url");
            InputStream in = null;
            RandomAccessFile outFile = null;
            HttpURLConnection urlConnection = null;
            Integer mFileLength;

            try {
                // Opens the request for downloadInfo.getVideoUrl(), the value fetchRealUrl just
                // stored, with a Range header starting at the current completeSize.
                urlConnection = getHttpUrlConnection(downloadInfo.getVideoUrl());

                // The first getResponseCode call sends the request and reads the status line, so a
                // connect or read failure surfaces here and lands in the catch below.
                Logger.log("dlog", "code:" + urlConnection.getResponseCode());
                int code = urlConnection.getResponseCode();
                respCode = code;

                // 跳转之后还是返回302
                while (code == HttpURLConnection.HTTP_MOVED_TEMP || code == HttpURLConnection.HTTP_MOVED_PERM) {
                    // 302 and 301 replies are followed by hand. Each new connection repeats the
                    // Range header, and the loop keeps going as long as redirects come back. A
                    // redirect without a Location header ends the run as WAITING.
                    String redirectUrl = urlConnection.getHeaderField("Location");
                    Logger.log("dlog", "return 302,redirect url is:" + redirectUrl);

                    if (redirectUrl != null) {
                        urlConnection.disconnect();
                        urlConnection = getHttpUrlConnection(redirectUrl);
                        code = urlConnection.getResponseCode();
                        respCode = code;
                    } else {
                        urlConnection.disconnect();
                        setWaiting();
                        downloadLock.unlock();
                        Logger.log("dlog", "return 302,but redirect url is null");

                        status = "paused";
                        message = "return 302,but redirect url is null";
                        reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                                contentRange, fileLength, totalLength, completeSize,
                                downloadedSize, responseHeader, status, message, respCode);
                        return;
                    }
                }

                // Only 200 and 206 are accepted. Any other final code, such as 404 or 416,
                // persists ERROR and frees the slot.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    setError();
                    downloadLock.unlock();
                    urlConnection.disconnect();
                    Logger.log("dlog", "the last response code isn't 200 or 206");

                    status = "failed";
                    message = "start download, but the last response code isn't 200 or 206";
                    reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                            contentRange, fileLength, totalLength, completeSize,
                            downloadedSize, responseHeader, status, message, respCode);
                    return;
                }

                // For a 206 reply, Content-Length is the remaining byte count, not the file size.
                // getContentLength returns -1 when the length is unknown.
                fileLength = urlConnection.getContentLength();
                mFileLength = downloadInfo.getTotalSize();
                // The threshold is 50 * 1024 = 51,200 bytes. A stored total below it, such as 0
                // for a new task, makes this reply's Content-Length the total and restarts from
                // offset 0. If that length is also below 51,200, or -1, the run pauses instead.
                if (mFileLength < 50 * 1024) {
                    mFileLength = urlConnection.getContentLength();
                    if (mFileLength < 50 * 1024) {
                        status = "failed";
                        message = "contentLength too short :" + mFileLength;
                        downloadLock.unlock();
                        urlConnection.disconnect();
                        pause();

                        reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                                contentRange, fileLength, totalLength, completeSize,
                                downloadedSize, responseHeader, status, message, respCode);
                        return;
                    } else {
                        // 尚无有效的文件总长度，从头开始下载并记录总长度
                        downloadInfo.setCompleteSize(0);
                        downloadInfo.setTotalSize(mFileLength);
                    }
                } else if (downloadInfo.getTotalSize() != downloadInfo.getCompleteSize()
                        + fileLength) {
                    status = "failed";
                    message = "different cdn different file length.cannot continue";
                    downloadLock.unlock();
                    urlConnection.disconnect();
                    setError();

                    reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                            contentRange, fileLength, totalLength, completeSize, downloadedSize,
                            responseHeader, status, message, respCode);
                    Logger.log("dlog", message);
                    return;
                }

                // These values are kept for the report. A missing Content-Range header becomes ""
                // instead of null.
                totalLength = downloadInfo.getTotalSize();
                contentRange = urlConnection.getHeaderField("Content-Range");
                contentRange = contentRange == null ? "" : contentRange;
                // The response headers are joined as key=value pairs separated by "&", with no
                // separator after the last pair, and the result goes only into the stats record.
                int headerCount = urlConnection.getHeaderFields().size();
                StringBuilder responseHeaderBuilder = new StringBuilder();
                for (int i = 0; i < headerCount; i++) {
                    String key = urlConnection.getHeaderFieldKey(i);
                    String value = urlConnection.getHeaderField(i);
                    responseHeaderBuilder.append(key).append("=").append(value);
                    if (i != headerCount - 1) {
                        responseHeaderBuilder.append("&");
                    }
                }
                responseHeader = responseHeaderBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                        .addErrorCode("05.100003")
                        .addErrorDesc("download fail at video is downloading")
                        .addErrorDetail("videoId", downloadInfo.getVideoId())
                        .addErrorDetail("videlUrl", downloadInfo.getVideoUrl())
                        .addErrorMessage(e).build());

                setError();
                downloadLock.unlock();
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }

                status = "failed";
                message = "download fail while video is downloading：" + e.getMessage();
                reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                        fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                        status, message, respCode);
                return;
            }

            // When this returns false, prepareFile has already set the status and released the
            // lock, so the caller must only disconnect and return.
            if (!prepareFile()) {
                urlConnection.disconnect();
                return;
            }

            // A new File is built because prepareFile may have moved the target to another storage
            // directory.
            File myFile = new File(downloadInfo.getFilePath());

            try {
                // Mode "rw" creates the file if it is missing. FileNotFoundException is reported
                // to the user with the file-deleted toast and a persisted PAUSED status.
                outFile = new RandomAccessFile(myFile, "rw");
            } catch (FileNotFoundException e1) {
                messageHandler.sendEmptyMessage(MSG_FILE_DELETED);
                updateStatus(STATUS_PAUSED);
                downloadLock.unlock();
                urlConnection.disconnect();

                status = "failed";
                message = "video file has been deleted,need redownload";
                reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                        contentRange, fileLength, totalLength, completeSize, downloadedSize,
                        responseHeader, status, message, respCode);
                return;
            }

            // 当前状态已不是下载状态，结束
            if (downloadInfo.getStatus() != STATUS_DOWNLOADING) {
                Logger.log("dlog", "download paused after set file size");
                status = "pause";
                message = "";
                downloadLock.unlock();
                urlConnection.disconnect();
                try {
                    outFile.close();
                } catch (IOException e) {
                    // Ignore
                }

                reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                        contentRange, fileLength, totalLength, completeSize, downloadedSize,
                        responseHeader, status, message, respCode);

                return;
            }

            try {
                // Writing starts at the saved offset, so resumed bytes land directly after the
                // existing data. The file is not truncated.
                outFile.seek(readPos);

                // 更改下载状态
                downloadInfo.setStatus(STATUS_DOWNLOADING);
                downloadInfo.setSpeed(0);
                // The DOWNLOADING status and zero speed are persisted before streaming starts, so
                // the stored record matches the live state.
                PadApplication.getDaoSession().getDownloadInfoDao().update(downloadInfo);
                DownloadManager.notifyListChanged();

                in = urlConnection.getInputStream();
                // idx holds the value of readPos at the last speed sample, and recordTimeUpdate
                // tracks the last DAO write.
                byte[] buffer = new byte[4096];
                int idx = readPos;
                int len;
                long recordTime = System.currentTimeMillis();
                long recordTimeUpdate = System.currentTimeMillis();
                // The read runs before the other tests. A chunk read on the pass where status,
                // length, stop request or network policy then fails is dropped without being
                // written. This loses no data, because completeSize does not count it and the next
                // run requests from completeSize again.
                while ((len = in.read(buffer)) != -1
                        && downloadInfo.getStatus() == STATUS_DOWNLOADING
                        && readPos < mFileLength
                        && stopRequested == false && (canDownloadNow())) {
                    Logger.log("dlog", "download thread id:" + Thread.currentThread().getId());
                    outFile.write(buffer, 0, len);
                    readPos += +len;

                    // completeSize is capped at the total, because the last chunk can overshoot.
                    // For example, with mFileLength 10,000,000 and readPos 10,002,000,
                    // completeSize is stored as 10,000,000 while readPos keeps its own value.
                    downloadInfo.setCompleteSize(readPos);

                    if (downloadInfo.getCompleteSize() >= mFileLength) {
                        downloadInfo.setCompleteSize(mFileLength);
                    }

                    long recordTimeCur = System.currentTimeMillis();
                    // At most every 3 s the speed is computed in bytes per millisecond from the
                    // bytes since the last sample. For example, 1,500,000 bytes over 3,000 ms
                    // gives 500.
                    if (recordTimeCur - recordTime >= 3000) {
                        Logger.log("Downloader", downloadInfo.getCompleteSize() + "/"
                                + downloadInfo.getTotalSize());
                        int speed = (int) (((float) (readPos - idx)) / (recordTimeCur - recordTime));
                        idx = readPos;
                        downloadInfo.setSpeed(speed);
                        DownloadManager.notifyListChanged();
                        recordTime = System.currentTimeMillis();
                    }

                    // Progress is written to the database only every 10 s. Between these writes
                    // the stored completeSize trails the in-memory value, and the final DAO update
                    // below closes that gap.
                    if (recordTimeCur - recordTimeUpdate >= 10000) {
                        PadApplication.getDaoSession().getDownloadInfoDao().update(downloadInfo);
                        recordTimeUpdate = System.currentTimeMillis();
                    }
                }

                // "success" only means the status was still DOWNLOADING when the loop ended. The
                // same label is used for end of stream, reaching the length, a stop request or
                // blocked mobile data, and the final status step then decides between finish and
                // pause.
                status = downloadInfo.getStatus() == STATUS_DOWNLOADING ? "success" : "pause";
                message = "";
                Logger.log("dlog", "status:" + status);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("dlog", "error:" + e.getMessage());

                // UnknownHostException is tested first because it is a subclass of IOException and
                // would otherwise get the IOException code.
                String errorCode = "05.100001";
                if (e instanceof UnknownHostException) {
                    errorCode = "05.100002";
                } else if (e instanceof IOException) {
                    errorCode = "05.100003";
                }
                // ERROR is set here, so the final status step below skips both finish and pause.
                setError();
                StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                        .addErrorCode(errorCode)
                        .addErrorDesc("download fail at video is downloading")
                        .addErrorDetail("videoId", downloadInfo.getVideoId())
                        .addErrorDetail("videlUrl", downloadInfo.getVideoUrl())
                        .addErrorMessage(e).build());

                status = "failed";
                message = "download fail at video is downloading:" + e.getMessage();
            } finally {
                // Computed before the cleanup, so the report carries this run's final progress
                // even if closing a stream fails.
                this.completeSize = downloadInfo.getCompleteSize();
                this.downloadedSize = completeSize - mBasePos;
                Logger.log("dlog", "finally");
                try {
                    PadApplication.getDaoSession().getDownloadInfoDao().update(downloadInfo);
                    // Resolves the end state. A CANCELED task is left alone. Reaching the total
                    // calls finish. WAITING set by another task's startDownload is persisted. Any
                    // other state except ERROR, such as PAUSED or a still-DOWNLOADING status after
                    // a stop, calls pause.
                    if (downloadInfo.getStatus() != STATUS_CANCELED) {
                        if (downloadInfo.getCompleteSize() >= downloadInfo.getTotalSize()) {
                            finish();
                            DownloadManager.notifyTaskUpdated(self);
                        } else if (downloadInfo.getStatus() == STATUS_WAITING) {
                            setWaiting();
                        } else if (downloadInfo.getStatus() != STATUS_ERROR) {
                            Logger.log("dlog", "pause now");
                            pause();
                        }
                    }
                    if (in != null) {
                        in.close();
                    }

                    if (outFile != null) {
                        outFile.close();
                    }

                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Exception ex) {
                    setError();
                    ex.printStackTrace();
                    StatisticsUtil.postErrorStatistics(new ImgoErrorStatisticsData.Builder()
                            .addErrorCode("05.100001")
                            .addErrorDesc(" download fail at delete, pause or finish download:"
                                    + ex.getMessage())
                            .addErrorDetail("videoId", downloadInfo.getVideoId())
                            .addErrorDetail("videlUrl", downloadInfo.getVideoUrl())
                            .addErrorMessage(ex).build());
                } finally {
                    // The inner finally guarantees the lock is released and a report is logged for
                    // every run that reached the streaming stage, even when cleanup throws.
                    downloadLock.unlock();
                    Logger.log("dlog", "downloading end,status:" + status
                            + ", downloader status:" + downloadInfo.getStatus());
                    reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                            contentRange, fileLength, totalLength, completeSize, downloadedSize,
                            responseHeader, status, message, respCode);
                }
            }
        }

        /**
         * Builds an unconnected GET with a 5 s connect timeout and a 30 s read timeout. Range and
         * Referer are read from downloadInfo when this method is called, so every redirect hop
         * asks for the same offset that was current at that moment.
         */
        private HttpURLConnection getHttpUrlConnection(String url) throws IOException {
            URL requestUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) requestUrl.openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(30 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection
                    .setRequestProperty(
                            "Accept",
                            "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            urlConnection.setRequestProperty("Accept-Language", "zh-CN");
            urlConnection.setRequestProperty("Referer", downloadInfo.getVideoUrl());
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Range",
                    "bytes=" + downloadInfo.getCompleteSize() + "-");

            return urlConnection;
        }

        /**
         * Returns true when the target file exists or was created and enough space is free. On
         * false it has already sent a toast, changed the status and released downloadLock, so the
         * caller only closes the connection. The space needed includes a 10 MiB margin.
         */
        private boolean prepareFile() {
            try {
                boolean prepared = true;
                File myFile = new File(downloadInfo.getFilePath());
                // 文件存在或尚未开始下载
                if (myFile.exists() || downloadInfo.getCompleteSize().intValue() == 0) {
                    long needSize = downloadInfo.getTotalSize();
                    // The margin is 10 * 1024 * 1024 = 10,485,760 bytes.
                    long extraSpace = 10 * 1024 * 1024;

                    String downloadFolder = StorageUtils2.getMoviesDir();
                    long freeSpace = StorageUtil.getFreeSpace(downloadFolder);
                    if (myFile.exists()) {
                        // A file whose length already equals the total needs no more space.
                        // Otherwise the remaining bytes plus the margin are needed. For example, a
                        // total of 200 MiB with 50 MiB done needs 160 MiB, and a new 200 MiB
                        // download needs 210 MiB.
                        if (myFile.length() == needSize) {
                            needSize = 0;
                        } else {
                            needSize -= downloadInfo.getCompleteSize();
                            needSize += extraSpace;
                        }
                    } else {
                        needSize += extraSpace;
                    }
                    Logger.log("dlog", "download path remain size:" + freeSpace);
                    Logger.log("dlog", "download file need  size:" + needSize);
                    if (freeSpace < needSize) {
                        Logger.log("dlog", "default sdcard not enough space");
                        // 向有空余存储空间的目录下载
                        if (downloadInfo.getCompleteSize().intValue() != 0) {
                            messageHandler.sendEmptyMessage(MSG_SDCARD_FULL);
                            updateStatus(STATUS_PAUSED);
                            downloadLock.unlock();

                            status = "failed";
                            message = "sdcard not enough space";
                            reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                                    contentRange, fileLength, totalLength, completeSize,
                                    downloadedSize, responseHeader, status, message, respCode);
                            prepared = false;
                        } else {
                            String nextMoviesDir = StorageUtils2.getNextMoviesDir();
                            // 如果另外一个路径和默认的movie文件夹路径相同，直接结束
                            if (downloadFolder.equals(nextMoviesDir)) {
                                messageHandler.sendEmptyMessage(MSG_SDCARD_FULL);
                                updateStatus(STATUS_PAUSED);
                                downloadLock.unlock();

                                status = "failed";
                                message = "sdcard not enough space";
                                reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                                        contentRange, fileLength, totalLength, completeSize,
                                        downloadedSize, responseHeader, status, message, respCode);
                                prepared = false;
                            } else {
                                freeSpace = StorageUtil.getFreeSpace(nextMoviesDir);
                                extraSpace = 10 * 1024 * 1024;
                                // Uses <= here, so the second directory needs strictly more than
                                // the total plus 10 MiB; equal free space is not enough.
                                if (freeSpace <= downloadInfo.getTotalSize() + extraSpace) {
                                    Logger.log("dlog", "another sdcard not enough space too");
                                    // 如果新目录的空余空间也不够,直接结束
                                    messageHandler.sendEmptyMessage(MSG_SDCARD_FULL);
                                    updateStatus(STATUS_PAUSED);
                                    downloadLock.unlock();

                                    status = "failed";
                                    message = "sdcard not enough space";
                                    reportDownloadStats(startTime, videoId, netType, videoUrl, range,
                                            contentRange, fileLength, totalLength, completeSize,
                                            downloadedSize, responseHeader, status, message,
                                            respCode);
                                    prepared = false;
                                } else {
                                    // The path is built by plain string concatenation, so it
                                    // relies on nextMoviesDir ending with a path separator. The
                                    // new path is persisted before the file is created.
                                    String targetPath = nextMoviesDir
                                            + myFile.getName();
                                    downloadInfo.setFilePath(targetPath);
                                    PadApplication.getDaoSession().getDownloadInfoDao()
                                            .update(downloadInfo);
                                }
                            }
                        }
                    }

                    if (prepared) {
                        // A new File is built from the path that may have just been changed above.
                        myFile = new File(downloadInfo.getFilePath());

                        // 如果文件不存在 创建文件
                        if (!myFile.exists()) {
                            // createNewFile returns false when a file of that name already exists.
                            // Other failures throw IOException and reach the catch below.
                            if (!myFile.createNewFile()) {
                                messageHandler.sendEmptyMessage(MSG_IO_ERROR);
                                updateStatus(STATUS_PAUSED);
                                downloadLock.unlock();
                                prepared = false;

                                status = "failed";
                                message = "create file failed:";
                            }
                        }
                    }
                } else {
                    // Progress is recorded but the file is gone, so the offset is reset to 0 and
                    // the task is queued as WAITING, to start over from the beginning on its next
                    // run.
                    messageHandler.sendEmptyMessage(MSG_FILE_DELETED);
                    downloadInfo.setCompleteSize(0);
                    downloadInfo.setStatus(STATUS_WAITING);
                    PadApplication.getDaoSession().getDownloadInfoDao().update(downloadInfo);
                    DownloadManager.notifyListChanged();
                    downloadLock.unlock();
                    prepared = false;

                    status = "failed";
                    message = "downloading file deleteed by others,need redownload:";
                    reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                            fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                            status, message, respCode);
                }

                return prepared;
            } catch (IOException e1) {
                e1.printStackTrace();
                messageHandler.sendEmptyMessage(MSG_IO_ERROR);
                updateStatus(STATUS_PAUSED);
                downloadLock.unlock();

                status = "failed";
                message = "create file exception:" + e1.getMessage();
                reportDownloadStats(startTime, videoId, netType, videoUrl, range, contentRange,
                        fileLength, totalLength, completeSize, downloadedSize, responseHeader,
                        status, message, respCode);

                return false;
            }
        }

        /**
         * Resolves the playable URL: it GETs downloadInfo.getUrl(), follows 302/301 replies by
         * hand because automatic redirects are turned off in createHttpParams, and on 200 parses
         * the body as JSON into DownloadData. A non-empty getInfo() becomes the result and is also
         * stored as videoUrl. Any other code, a missing Location header, an empty info value or
         * any exception yields null.
         */
        private String fetchRealUrl() {
            String url = downloadInfo.getUrl();
            DefaultHttpClient client = createHttpClient();
            HttpGet get = new HttpGet(url);
            HttpParams params = client.getParams();
            // Lowers the socket timeout from the 30 s set in createHttpParams to 15 s for this
            // lookup. The connect timeout stays at 15 s.
            HttpConnectionParams.setSoTimeout(params, 15000);
            HttpConnectionParams.setConnectionTimeout(params, 15000);
            try {
                HttpResponse response = client.execute(get);
                int statusCode = response.getStatusLine().getStatusCode();
                Logger.log(TAG, "statusCode:" + statusCode);
                while (statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM) {
                    Header locationHeader = response.getLastHeader("Location");
                    if (locationHeader == null) {
                        return null;
                    }

                    String redirectUrl = locationHeader.getValue();

                    Logger.log(TAG, "url redirect to:" + redirectUrl);
                    if (redirectUrl != null) {
                        HttpEntity redirectEntity = response.getEntity();
                        if (redirectEntity != null) {
                            // The redirect body is consumed first so its pooled connection is
                            // released before the same HttpGet runs again.
                            redirectEntity.consumeContent();
                        }
                        // URI.create throws IllegalArgumentException for a malformed Location
                        // header. The generic catch turns that into a null result.
                        get.setURI(URI.create(redirectUrl));
                        response = client.execute(get);
                    } else {
                        return null;
                    }

                    statusCode = response.getStatusLine().getStatusCode();
                }

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    Logger.log(TAG, "statusCode:" + statusCode);
                    HttpEntity entity = response.getEntity();
                    if (entity == null) {
                        Logger.log(TAG, "return entity is null");
                        return null;
                    }
                    byte[] readBuffer = new byte[1024];
                    if (readBuffer.length == 0) {
                        return null;
                    }
                    String responseStr = EntityUtils.toString(entity);
                    DownloadData downloadData = JSON
                            .parseObject(responseStr, DownloadData.class);
                    if (downloadData != null) {
                        String downloadUrl = downloadData.getInfo();
                        if (downloadUrl != null && downloadUrl.length() > 0) {
                            Logger.log("dlog", "get download url success");
                            downloadInfo.setVideoUrl(downloadData.getInfo());
                            return downloadData.getInfo();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shutting down the manager closes every connection of the pool created for this
                // call, on success or failure alike.
                client.getConnectionManager().shutdown();
            }

            return null;
        }
    }

    /**
     * Records the latest connection state and type for canDownloadNow. It asks DownloadManager to
     * activate the next task only when activation is allowed and a Wi-Fi connection is up.
     * Switching to mobile data does not stop a running download here; the copy loop's
     * canDownloadNow check does that on its next pass.
     */
    @Override
    public void onNetworkChanged(int type, int state) {
        Logger.log(TAG, "onConnectivityChanged, networkType:" + type + ", status:" + state);
        // Connected is true only for the STATE_CONNECTED state.
        networkConnected = (state == NetworkUtil.STATE_CONNECTED);
        networkType = type;

        // 状态改变时下一个等待队列的任务是否变成wifi模式下的任务
        if (!DownloadManager.canActivateTask() || networkType != NetworkUtil.TYPE_WIFI_CODE
                || !networkConnected) {
            return;
        }

        Logger.log("dlog", "dispatchConnectivityStatus :" + networkType + "," + state);
        // 激活等待队列中的下一个任务
        DownloadManager.activateNextTask();
    }

}
