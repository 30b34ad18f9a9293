/*
 * Checks the video player's pre-roll ads, its pause image ad and the media proxy. start registers
 * free external storage with ShadowStatFs, installs a MediaInfo provider that gives each creative
 * and content URL its length, and starts main. play taps a home item, follows to
 * VideoPlayerActivity and creates its surfaces so the player can start. Assertions poll the
 * player's URL and isPlaying, and arrived searches the StubServer request log for tracking and
 * statistics requests. The proxy test changes a server setting and restores it in finally, so
 * later tests see the default.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.util.AppInfoUtil;
import com.rallerel.common.widget.ImgoPlayer;
import com.rallerel.imgo.vast.ImageAdView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import stubserver.ServerSettings;
import stubserver.StubServer;

/**
 * Video ads: the stand-in ad server answers two pre-roll ads (ad1 6 s with a detail link and the
 * pause image, ad2 4 s) for shows, series, films, cartoons, life and news; none for music; HTTP 503 for
 * documentaries. With storage free the P2P manager is on, so creatives and content play through its local
 * address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoAdTest {

    /**
     * Ad host base, joined to the landing and media paths that the ad answer names.
     */
    private static final String ADS = "http://ad-server.example";

    @Test
    public void prerollPlaysBeforeContentAndPauseShowsImageAd() throws Exception {
        // ad1 is given 6000 ms of media here.
        ImgoPlayer player = play(start(new ShadowMediaPlayer.MediaInfo(6000, 100)), "快乐星期六 6月21日");
        VideoPlayerActivity screen = (VideoPlayerActivity) player.getContext();
        assertTrue(AppDriver.waitFor(() -> creative("ad1").equals(player.getUrl()) && player.isPlaying()));
        TextView countDown = (TextView) ((ViewGroup) screen.findViewById(R.id.adCountDown)).getChildAt(0);
        // The starting count matches both creatives together, 6000 + 4000 ms, shown as 10 s.
        assertEquals("10秒", countDown.getText().toString());
        assertTrue(AppDriver.waitFor(() -> arrived("ad-server.example", "/track/impression?ad=ad1")));

        // A nonzero volume is set first, so the mute click has a visible effect on isMuted.
        AppInfoUtil.setVolume(7);
        screen.findViewById(R.id.ivAdVoice).performClick();
        assertTrue(AppInfoUtil.isMuted());
        screen.findViewById(R.id.tvAdDetail).performClick();
        // The detail link opens WebActivity with the ad's landing address in the "url" extra and
        // sends a click tracking request.
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ADS + "/landing/ad1", web.getStringExtra("url"));
        assertTrue(AppDriver.waitFor(() -> arrived("ad-server.example", "/track/click?ad=ad1")));

        // Advancing 4000 ms more runs ad1 past its 6 s, so ad2 takes over and its impression is
        // tracked; ad2 has no detail link, so that view is hidden.
        AppDriver.run(4000);
        assertTrue(String.valueOf(player.getUrl()), AppDriver.waitFor(() -> creative("ad2").equals(player.getUrl()) && player.isPlaying()));
        assertTrue(AppDriver.waitFor(() -> arrived("ad-server.example", "/track/impression?ad=ad2")));
        assertFalse(screen.findViewById(R.id.tvAdDetail).isShown());

        // After ad2's 4 s the content plays through the proxy's local address, and the mute set
        // during the ad is undone.
        AppDriver.run(2000);
        assertTrue(AppDriver.waitFor(() -> player.getUrl().startsWith("http://127.0.0.1:30107/media.videoservice.example/vod/")
                && player.isPlaying()));
        assertFalse(AppInfoUtil.isMuted());

        View pause = screen.findViewById(R.id.ivPlayerPauseNormal);
        // Touch events at (5, 5) inside the pause button, rather than performClick, so the view's
        // own touch handling runs; pausing shows the image ad, and the view with id 100002 closes
        // it.
        long t = SystemClock.uptimeMillis();
        pause.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        pause.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppDriver.run(300);
        ImageAdView banner = (ImageAdView) AppDriver.find(player, v -> v instanceof ImageAdView);
        assertTrue(banner != null && banner.isShowing());
        assertFalse(player.isPlaying());
        banner.findViewById(100002).performClick();
        assertNull(AppDriver.find(player, v -> v instanceof ImageAdView));
    }

    @Test
    public void failedCreativeReportsItsErrorAndTheNextPlays() throws Exception {
        // An error 2000 ms into ad1 makes the player move on to ad2 and send ad1's error tracking
        // request.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(6000, 100);
        broken.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ImgoPlayer player = play(start(broken), "快乐星期六 6月21日");
        assertTrue(String.valueOf(player.getUrl()), AppDriver.waitFor(() -> creative("ad2").equals(player.getUrl()) && player.isPlaying()));
        assertTrue(AppDriver.waitFor(() -> arrived("ad-server.example", "/track/error?ad=ad1")));
    }

    @Test
    public void adAnswerWithoutAdsGoesStraightToContent() throws Exception {
        // ad1's info is null here, and neither video in this test plays ad1.
        MainActivity main = start(null);
        ImgoPlayer music = play(main, "小情歌");
        assertTrue(AppDriver.waitFor(() -> music.isPlaying()));
        // The content path in the first playing URL shows the player went straight to content with
        // no creative.
        assertTrue(music.getUrl(), music.getUrl().contains("/vod/"));
        ((VideoPlayerActivity) music.getContext()).finish();

        ImgoPlayer docu = play(main, "舌尖上的故乡");
        assertTrue(AppDriver.waitFor(() -> docu.isPlaying()));
        assertTrue(docu.getUrl(), docu.getUrl().contains("/vod/"));
        // an empty answer is no error; a failed request is reported to the statistics server
        assertTrue(AppDriver.waitFor(() -> arrived("stats.example", "08.100503")));
        // Only the failed ad request is reported; the empty answer sends no such statistic.
        assertFalse(arrived("stats.example", "08.100005"));
    }

    @Test
    public void theEngineProxyAnswersAsTheHostsAndTheServersSwitchTurnsItOffFromTheNextStart() throws Exception {
        ImgoPlayer player = play(start(new ShadowMediaPlayer.MediaInfo(6000, 100)), "快乐星期六 6月21日");
        assertTrue(String.valueOf(player.getUrl()), AppDriver.waitFor(() -> creative("ad1").equals(player.getUrl())));
        String ad = creative("ad1");
        // The creative URL carries a marker after '#'. Cut there, it is the proxy address of the
        // ad media, and the proxy must answer with the same status, type, range and bytes as the
        // ad host.
        assertEquals(fetch(ADS + "/media/ad1.mp4", null), fetch(ad.substring(0, ad.indexOf('#')), null));
        // 10000 ms covers both creatives, 6 s and 4 s.
        AppDriver.run(10000);
        String local = "http://127.0.0.1:30107/";
        assertTrue(AppDriver.waitFor(() -> player.getUrl().startsWith(local + "media.videoservice.example/vod/")));
        // Dropping the local prefix leaves host and path, so adding the scheme gives the direct
        // host address of the same file.
        String host = "http://" + player.getUrl().substring(local.length());
        assertEquals(fetch(host, null), fetch(player.getUrl(), null));
        // A Range request checks that the proxy passes partial content and its Content-Range
        // through unchanged.
        assertEquals(fetch(host, "bytes=1000-1999"), fetch(player.getUrl(), "bytes=1000-1999"));

        // the start after the server turned it off takes the answer; the one after plays from the host
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MGTVCommon", Context.MODE_PRIVATE);
        // With the server's status set to 0, the first restart stores TAG_YFPROXY as false, and
        // only the second restart reads it and plays from the host directly.
        ServerSettings.setProxyStatus(0);
        try {
            RuntimeEnvironment.getApplication().onCreate();
            AppDriver.startMain(0);
            assertTrue(AppDriver.waitFor(() -> !prefs.getBoolean("TAG_YFPROXY", true)));
            RuntimeEnvironment.getApplication().onCreate();
            ImgoPlayer music = play(AppDriver.startMain(0), "小情歌");
            assertTrue(AppDriver.waitFor(() -> music.isPlaying()));
            assertTrue(music.getUrl(), music.getUrl().startsWith("http://media.videoservice.example/vod/"));
        } finally {
            // Restored to 1 even if an assertion fails, since the setting outlives this test.
            ServerSettings.setProxyStatus(1);
        }
    }

    /** The address a creative plays from, through the P2P manager's local port. */
    private static String creative(String id) {
        // The part from '#' on is cut off by the proxy check before fetching, and the whole string
        // must equal the player's URL exactly.
        return "http://127.0.0.1:30107/ad-server.example/media/" + id + ".mp4@#MongoTvAdLink#@";
    }

    /**
     * From the launcher to main. The device has free storage (the P2P manager turns on); ad1's media is as
     * given, ad2's lasts 4 s and the others two minutes.
     */
    private static MainActivity start(ShadowMediaPlayer.MediaInfo ad1) {
        AppDriver.prepareHost();
        // ShadowStatFs takes the path, then the total, free and available block counts; half the
        // blocks free is the free storage that turns the P2P manager on.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        // The creative("ad1") source gets the given info, creative("ad2") gets 4000 ms, and every
        // other source, content included, gets 120000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(creative("ad1"))) ? ad1
                : new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(creative("ad2"))) ? 4000 : 120000, 100));
        return AppDriver.startMain(0);
    }

    /** Taps the home item named name and returns the player of the screen it opens. */
    private static ImgoPlayer play(MainActivity main, String name) {
        AppDriver.tapHomeItem(main, name);
        VideoPlayerActivity screen = AppDriver.follow(main, VideoPlayerActivity.class);
        // A short run lets the screen build its views before createSurfaces gives the player a
        // surface to play on.
        AppDriver.run(500);
        AppDriver.createSurfaces(screen.getWindow().getDecorView());
        return (ImgoPlayer) screen.findViewById(R.id.player);
    }

    /** Status, type, range and body of what a GET with the given Range answers. */
    private static String fetch(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Range is set only when given, so a null range fetches the whole file and Content-Range
        // prints as "null".
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        // getInputStream throws on an error status, so only successful answers are compared; the
        // body is Base64 so that binary media compares as a string.
        try (InputStream in = c.getInputStream()) {
            return c.getResponseCode() + " " + c.getContentType() + " " + c.getHeaderField("Content-Range") + " "
                    + Base64.getEncoder().encodeToString(in.readAllBytes());
        }
    }

    /** Whether a request to host arrived whose path and query (decoded) hold part. */
    private static boolean arrived(String host, String part) throws Exception {
        for (String line : StubServer.received()) {
            // Lines are the host, a space, then path and query; decoding the whole line lets
            // encoded query parts match part.
            if (line.startsWith(host + " ") && URLDecoder.decode(line, "UTF-8").contains(part)) {
                return true;
            }
        }
        return false;
    }
}
