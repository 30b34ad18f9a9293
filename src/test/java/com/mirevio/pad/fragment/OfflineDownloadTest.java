/*
 * Tests offline downloads end to end. The player's download bar queues episodes, DownloadManager's
 * tasks fetch them from the stub server, and the main screen's download list pauses, resumes,
 * deletes and plays them. Each test first runs freshProcess to clear static state left by earlier
 * tests, then opens the player of a home page series and picks episodes there. Progress is read
 * from each task's DownloadInfo status and sizes. Before results are checked, settled confirms
 * that no download thread is still running. Network changes are made through ConnectivityManager's
 * shadow plus a sticky connectivity broadcast.
 */
package com.mirevio.pad.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.LocalPlayerActivity;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.connectivity.NetworkMonitor;
import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.download.DownloadManager;
import com.mirevio.pad.download.DownloadTask;
import com.rallerel.common.widget.ImgoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Episodes picked in the player download into the movies folder; the list pauses, resumes, deletes and plays them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class OfflineDownloadTest {

    /**
     * Set by openPlayer; the list, the title bar and the toasts are read through it.
     */
    private MainActivity main;

    @Test
    public void twoEpisodesDownloadWholeAndPlayFromTheList() throws Exception {
        VideoPlayerActivity player = queueFromPlayer(0, 1);
        // Both tasks must reach status 4, and every download thread must have ended, before the
        // files are compared.
        assertTrue(downloaded(() -> status(0) == 4 && status(1) == 4 && settled()));
        for (DownloadTask task : DownloadManager.getTasks()) {
            DownloadInfo info = task.getDownloadInfo();
            // Each saved file must equal, byte for byte, what a fresh GET of its video URL
            // returns.
            assertArrayEquals(served(info.getVideoUrl()), Files.readAllBytes(new File(info.getFilePath()).toPath()));
        }
        ListView list = openList(player);
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping the first row must open the local player.
        LocalPlayerActivity local = AppDriver.follow(main, LocalPlayerActivity.class);
        ImgoPlayer localPlayer = (ImgoPlayer) local.findViewById(R.id.player);
        // the host gives the player's core its surface
        AppDriver.createSurfaces(localPlayer);
        assertTrue(AppDriver.waitFor(localPlayer::isPlaying));
        // Each double tap toggles playback: the first pauses it, the second resumes it.
        doubleTap(localPlayer);
        assertFalse(localPlayer.isPlaying());
        doubleTap(localPlayer);
        assertTrue(localPlayer.isPlaying());
    }

    @Test
    public void listPausesResumesWithRangeAndDeletes() throws Exception {
        ListView list = openList(queueFromPlayer(2, 3));
        // Only the second task is acted on; tap finds its row from its index in the task list.
        DownloadTask second = DownloadManager.getTasks().get(1);
        DownloadInfo info = second.getDownloadInfo();
        // Waits for status 1 with some bytes received, so the pause below lands in the middle of
        // the download.
        assertTrue(downloaded(() -> info.getStatus() == 1 && info.getCompleteSize() > 0));
        tap(list, second);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(list).contains("已暂停")));
        int stoppedAt = info.getCompleteSize();
        // A second of run time with no growth shows the pause stops the transfer; a size below the
        // total shows it stopped early.
        AppDriver.run(1000);
        assertEquals(stoppedAt, info.getCompleteSize().intValue());
        assertTrue(stoppedAt < info.getTotalSize());
        tap(list, second);
        assertTrue(downloaded(() -> info.getStatus() == 4 && settled()));
        URL media = new URL(info.getVideoUrl());
        // The resume must ask for the rest of the file, logged as host, path and a Range from the
        // paused size: a pause at 40960 bytes gives Range:bytes=40960-. The byte comparison below
        // then shows the two parts join with no gap or overlap.
        assertTrue(StubServer.received().contains(media.getHost() + " " + media.getPath() + " Range:bytes=" + stoppedAt + "-"));
        File file = new File(info.getFilePath());
        assertArrayEquals(served(info.getVideoUrl()), Files.readAllBytes(file.toPath()));

        // Edit mode on, the row tapped to select it, then edit again to apply: the file and its
        // task go, and one row remains.
        main.findViewById(R.id.txtdownloadEdit).performClick();
        AppDriver.run(100);
        tap(list, second);
        main.findViewById(R.id.txtdownloadEdit).performClick();
        AppDriver.run(500);
        assertFalse(file.exists());
        assertEquals(1, DownloadManager.getTasks().size());
        assertEquals(1, list.getCount());

        // the closed list no longer listens to the queue
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivDownloadCache).performClick();
        AppDriver.run(800);
        // observers is a static field, hence get(null).
        assertTrue(((List<?>) observers().get(null)).isEmpty());
    }

    @Test
    public void onMobileDataDownloadsWaitUnlessTheUserGoesOn() throws Exception {
        VideoPlayerActivity player = queueFromPlayer(4, 5);
        DownloadInfo info = DownloadManager.getTasks().get(1).getDownloadInfo();
        // The second task is already receiving bytes when the network turns to mobile data.
        assertTrue(downloaded(() -> info.getStatus() == 1 && info.getCompleteSize() > 0));
        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data the running task must move to status 3 and stay there for a second, still
        // incomplete.
        assertTrue(AppDriver.waitFor(() -> info.getStatus() == 3));
        AppDriver.run(1000);
        assertEquals(3, info.getStatus().intValue());
        assertTrue(info.getCompleteSize() < info.getTotalSize());
        // Position 5 is already queued, so only 6 can be new: the count stays 2 until the dialog's
        // positive button, then becomes 3.
        pick(player, 5, 6);
        assertEquals(2, DownloadManager.getTasks().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.run(100);
        assertEquals(3, DownloadManager.getTasks().size());
        // The confirmed task finishes while the task held back earlier stays at status 3.
        assertTrue(downloaded(() -> status(2) == 4 && settled()));
        assertEquals(3, info.getStatus().intValue());
    }

    @Test
    public void withoutNetworkADownloadIsMarkedFailedAndGoesOnOverWifi() throws Exception {
        VideoPlayerActivity player = openPlayer();
        // The network is dropped before the pick, so the task is created with no connection.
        network(null);
        AppDriver.run(200);
        pick(player, 4);
        // The new task has status 5, and the network_unavailable text is shown as a toast.
        assertEquals(5, status(0));
        assertEquals(main.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        network(ConnectivityManager.TYPE_WIFI);
        // Wifi coming back must carry the same task to completion without another tap.
        assertTrue(downloaded(() -> status(0) == 4 && settled()));
    }

    /** From the launcher to the player of a free series on the home page, with the queue picks made there. */
    private VideoPlayerActivity queueFromPlayer(int... positions) throws Exception {
        VideoPlayerActivity player = openPlayer();
        pick(player, positions);
        return player;
    }

    private VideoPlayerActivity openPlayer() throws Exception {
        // Static state is reset before the host starts, so the monitor is registered against this
        // test's application.
        freshProcess();
        AppDriver.prepareHost();
        main = AppDriver.startMain(2000);
        AppDriver.tapHomeItem(main, "快乐星期六 6月21日");
        VideoPlayerActivity player = AppDriver.follow(main, VideoPlayerActivity.class);
        // Waits for more than four episode rows before any pick uses their child indexes.
        assertTrue(AppDriver.waitFor(() -> ((ListView) player.findViewById(R.id.lvVideoList)).getChildCount() > 4));
        return player;
    }

    /** The player's download bar: open it, pick the episodes, tap the download button. */
    private void pick(VideoPlayerActivity player, int... positions) {
        View bar = player.findViewById(R.id.rlDownloadsContainer);
        bar.findViewById(R.id.llToDownloadBtn).performClick();
        AppDriver.run(300);
        ListView episodes = (ListView) player.findViewById(R.id.lvVideoList);
        for (int p : positions) {
            // Child index is used as the position, so picks assume the episode list is at its top;
            // all picks come before the single download tap.
            episodes.performItemClick(episodes.getChildAt(p), p, p);
        }
        bar.findViewById(R.id.rlDownloadContainer).findViewById(R.id.llDownloadBtn).performClick();
        AppDriver.run(100);
    }

    /** Back to main, then the title bar's download icon. */
    private ListView openList(VideoPlayerActivity player) {
        player.onBackPressed();
        AppDriver.run(300);
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivDownloadCache).performClick();
        AppDriver.run(800);
        // The list view is looked up in main once the icon has opened it.
        return (ListView) main.findViewById(R.id.offlineDownloadLsv);
    }

    /** Taps the task's row in the download list. */
    private static void tap(ListView list, DownloadTask task) {
        // The row index is the task's index in DownloadManager.getTasks(), which assumes the list
        // shows tasks in that order.
        int row = DownloadManager.getTasks().indexOf(task);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** Waits for the condition over a download's time: the stand-in CDN serves a file in about two seconds. */
    private static boolean downloaded(Callable<Boolean> condition) {
        // || stops at the first wait that returns true, so this allows up to three waitFor windows
        // and returns false only if all three run out.
        return AppDriver.waitFor(condition) || AppDriver.waitFor(condition) || AppDriver.waitFor(condition);
    }

    /** No download thread runs on: a finished task sorts the list from its own thread. */
    private static boolean settled() {
        // getAllStackTraces covers every live thread; any DownloadThread still alive makes this
        // false.
        return Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownloadTask.DownloadThread);
    }

    private static int status(int index) {
        return DownloadManager.getTasks().get(index).getDownloadInfo().getStatus();
    }

    /** The device moves to the given network (null: none) and announces it as the system does. */
    private static void network(Integer type) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (type == null) {
            // No network: all networks cleared, no active network info, and EXTRA_NO_CONNECTIVITY
            // set on the broadcast.
            shadowOf(cm).clearAllNetworks();
            shadowOf(cm).setActiveNetworkInfo(null);
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        } else {
            // Otherwise a connected network of the given type, subtype 0, marked available.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                    true, NetworkInfo.State.CONNECTED));
        }
        // Sent sticky, so a receiver registered afterwards still gets the latest state; run(100)
        // lets receivers handle it.
        app.sendStickyBroadcast(intent);
        AppDriver.run(100);
    }

    /**
     * Robolectric keeps the app's static state from the tests before in this JVM, where a device starts a fresh
     * process: a new network monitor (the old one listens to a former application), an empty queue and no observers.
     */
    private static void freshProcess() throws Exception {
        Field instance = NetworkMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, hence the null target; it is cleared before getInstance so the
        // monitor registered is obtained with the current application.
        instance.set(null, null);
        NetworkMonitor.getInstance(RuntimeEnvironment.getApplication()).register();
        DownloadManager.getTasks().clear();
        // observers is static as well, so null stands for no target object.
        observers().set(null, null);
    }

    private static Field observers() throws Exception {
        Field observers = DownloadManager.class.getDeclaredField("observers");
        observers.setAccessible(true);
        return observers;
    }

    /** Two taps in a row; the player tells them from the last pair by the wall clock, so that waits first. */
    private static void doubleTap(View view) throws InterruptedException {
        Thread.sleep(350);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Both taps carry the same time t and the same point.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        AppDriver.run(50);
    }

    private static byte[] served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads in 8 KB chunks until read reports the end of the stream with -1.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
