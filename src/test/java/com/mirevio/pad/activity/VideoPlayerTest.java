/*
 * Drives VideoPlayerActivity end to end from the launcher: playing, episodes, controls, votes,
 * favourites, comments, sharing, login and VIP gates, errors and play statistics. launch prepares
 * the host and a MediaInfo provider: ad clips 1 s, content 2 min, and a failure or stall for the
 * file named in failing or stalling. open or fromHome then start the player. follow sets mark, so
 * requests, count, line and the statistics readers see only this test's StubServer lines. playing
 * polls until the player's URL names the video's content file and it plays, so it waits through
 * the ads. Statistics records are JSON decoded from requests to the statistics host, and tests
 * that change static settings restore them in finally or @After.
 */
package com.mirevio.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.util.AppInfoUtil;
import com.rallerel.common.widget.ImgoPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.ServerSettings;
import stubserver.StubServer;

/**
 * Jobs 7, 8, 9 and the VOD part of 17, from the launcher: a video tapped on home plays in the
 * player screen with its episodes, controls, likes, favourites, comments, sharing, gates and play
 * statistics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class VideoPlayerTest {

    /** Where this test's requests begin in the stand-in server's log. */
    private int mark;
    /** The content file that fails mid-play (the host's part), if any. */
    private String failing;
    /** The content file that stalls for buffering at its start, if any. */
    private String stalling;

    /**
     * TAG_P_ENABLED is static and set by the buffering test, so it is reset after every test to
     * keep the next one on the default core.
     */
    @After
    public void restore() {
        AppConstants.TAG_P_ENABLED = false;
    }

    @Test
    public void aVideoTappedOnHomePlaysWithItsEpisodesAndTheTrackerReportsIt() throws Exception {
        VideoPlayerActivity player = fromHome("宫墙柳");
        ImgoPlayer ip = player(player);
        // playing waits through the ad clips, which last 1 s each here.
        assertTrue(playing(ip, 501));
        // Each log line is the host, a space, then the path; this is the source request for video
        // 501.
        assertTrue(requests().contains("cdn.videoservice.example /vod/501/2"));
        assertTrue(texts(player).contains("宫墙柳"));
        assertEquals("宫墙柳 第1集", text(player, R.id.tvVideoDetailName));
        // 12 episodes, the second page fetched as the grid reached its end
        AbsListView episodes = (AbsListView) player.findViewById(R.id.gvVideoList);
        // The adapter count is read rather than the children, since not every cell need be laid
        // out.
        assertTrue(AppDriver.waitFor(() -> episodes.getAdapter().getCount() == 12));
        assertTrue(texts(player).containsAll(java.util.Arrays.asList("1", "12")));
        // the tracker's play beacons reach both report hosts
        assertTrue(AppDriver.waitFor(() -> requests().contains("recv-a.example /collect.gif")
                && requests().contains("recv-b.example /collect.gif")));

        // Position 2 is the third episode, so video 503 plays and the title follows it.
        episodes.performItemClick(episodes.getChildAt(2), 2, 2);
        assertTrue(playing(ip, 503));
        assertEquals("宫墙柳 第3集", text(player, R.id.tvVideoDetailName));
        // the related list plays what is tapped too
        player.findViewById(R.id.tvVideoRelated).performClick();
        ListView related = (ListView) player.findViewById(R.id.lvVideoRelated);
        related.performItemClick(related.getChildAt(0), 0, 0);
        // The first related item is another show, video 801, which becomes the playing video and
        // the title.
        assertTrue(playing(ip, 801));
        assertEquals("家有儿女 第1集", text(player, R.id.tvVideoDetailName));
    }

    @Test
    public void atTheEndTheNextEpisodeStartsAndThePlayIsReportedAndRecorded() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        ImgoPlayer ip = player(player);
        assertTrue(playing(ip, 501));
        // Some play time first, then a seek to 500 ms before the end, so completion fires and 502
        // starts.
        AppDriver.run(3000);
        ip.seekTo(ip.getDuration() - 500);
        assertTrue(playing(ip, 502));
        assertEquals("宫墙柳 第2集", text(player, R.id.tvVideoDetailName));
        // the VOD play event of the episode that ended reached the statistics host
        assertTrue(AppDriver.waitFor(() -> statistics("vod") != null));
        // statistics returns the last vod record since mark, which is the ended episode's.
        JSONObject event = statistics("vod");
        assertEquals("501", event.getJSONObject("video_info").getString("video_id"));
        assertTrue(event.getString("play_url").contains("/vod/501_2.mp4"));
        // logged out, the local play record holds the episode as watched to its end
        PlayRecord record = null;
        // Keeps the last record with id 501 if there are several.
        for (PlayRecord r : FavoriteHistoryCache.getPlayRecords()) {
            record = r.videoId == 501 ? r : record;
        }
        assertNotNull(record);
        assertEquals(2737, record.watchTime);
    }

    @Test
    public void thePointReachedIsWhereTheVideoResumes() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        ImgoPlayer ip = player(player);
        assertTrue(playing(ip, 501));
        // A seek to 30 s on 501; episode 504 then starts near its beginning (under 5 s), and going
        // back to 501 resumes at 30 s or later.
        ip.seekTo(30000);
        AppDriver.run(500);
        AbsListView episodes = (AbsListView) player.findViewById(R.id.gvVideoList);
        episodes.performItemClick(episodes.getChildAt(3), 3, 3);
        assertTrue(playing(ip, 504));
        assertTrue(ip.getCurrentPosition() < 5000);
        episodes.performItemClick(episodes.getChildAt(0), 0, 0);
        assertTrue(playing(ip, 501));
        assertTrue(ip.getCurrentPosition() >= 30000);
    }

    @Test
    public void leavingThePlayerWithBackRecordsTheVideoAndReportsThePlay() throws Exception {
        MainActivity main = launch();
        int[] ids = {501, 801};
        String[] names = {"宫墙柳", "家有儿女"};
        for (int i = 0; i < ids.length; i++) {
            VideoPlayerActivity.startVideoNamed(main, ids[i], names[i]);
            // mark is reset for each video, so the vod record waited on below belongs to this pass
            // and not to the video before.
            mark = StubServer.received().size();
            // Built from the intent main started, so the test drives the screen's lifecycle and
            // can destroy it below.
            ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                    shadowOf(main).getNextStartedActivity());
            VideoPlayerActivity player = AppDriver.onTop(screen.setup().get());
            AppDriver.createSurfaces(player.getWindow().getDecorView());
            ImgoPlayer ip = player(player);
            assertTrue(playing(ip, ids[i]));
            // 60 s in, so each play record later shows a watch time of at least 60.
            ip.seekTo(60000);
            AppDriver.run(500);
            // the first with the back arrow, the second with the back key
            if (i == 0) {
                player.findViewById(R.id.ivPlayerBack).performClick();
            } else {
                player.onBackPressed();
            }
            assertTrue(player.isFinishing());
            screen.pause().stop().destroy(); // the system ends the finished screen
            String id = String.valueOf(ids[i]);
            // Waits until the last vod record since mark names this pass's video.
            assertTrue(AppDriver.waitFor(() -> id.equals(statistics("vod").getJSONObject("video_info").getString("video_id"))));
        }
        // logged out, both are in the local watch history that the panel lists
        List<Integer> watched = new ArrayList<>();
        for (PlayRecord r : FavoriteHistoryCache.getPlayRecords()) {
            assertTrue(r.watchTime >= 60);
            watched.add(r.videoId);
        }
        assertTrue(watched.containsAll(java.util.Arrays.asList(501, 801)));
    }

    @Test
    public void theControlsActOnThePlayer() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        ImgoPlayer ip = player(player);
        assertTrue(playing(ip, 501));
        // The controls take clicks only while the controller shows, so it is shown before each
        // group of clicks.
        ip.showController();
        player.findViewById(R.id.ivPlayerPauseNormal).performClick();
        assertFalse(ip.isPlaying());
        player.findViewById(R.id.ivPlayerPauseNormal).performClick();
        assertTrue(ip.isPlaying());
        // the seek bar: dragged to its middle, the video goes to its middle
        SeekBar seek = (SeekBar) player.findViewById(R.id.sbProgressNormal);
        // Dragged from a tenth to half of the bar's width, the position must land within 10 s of
        // half the duration, 60 s of 120 s.
        drag(seek, seek.getWidth() / 10, seek.getHeight() / 2, seek.getWidth() / 2, seek.getHeight() / 2);
        assertTrue(Math.abs(ip.getCurrentPosition() - ip.getDuration() / 2) < 10000);
        // an upward drag on the right half raises the volume
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward drag from y 400 to 150 at three quarters of the player's width.
        drag(ip, ip.getWidth() * 3 / 4, 400, ip.getWidth() * 3 / 4, 150);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // full screen has its own controller with next; back leaves full screen, not the screen
        player.findViewById(R.id.ivToFullScreen).performClick();
        assertTrue(ip.isFullScreen());
        assertEquals(View.GONE, player.findViewById(R.id.layoutTop).getVisibility());
        ip.showController();
        player.findViewById(R.id.ivPlayPause).performClick();
        assertFalse(ip.isPlaying());
        player.findViewById(R.id.ivNext).performClick();
        assertTrue(playing(ip, 502));
        // Both DOWN and UP of Back are sent; the player leaves full screen, while the activity
        // stays open with its top layout shown again.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ip.isFullScreen());
        assertFalse(player.isFinishing());
        assertEquals(View.VISIBLE, player.findViewById(R.id.layoutTop).getVisibility());

        // the quality popup switches among the video's sources
        ip.showController();
        // The highest quality shows first; the popup lists three, and its first child switches to
        // the _0 file, seen in the URL and in the source request.
        assertEquals("超清", text(player, R.id.tvDefinition));
        player.findViewById(R.id.rlChangeDefinition).performClick();
        ViewGroup qualities = (ViewGroup) player.findViewById(R.id.llChangeDefinitionLayout);
        assertEquals(java.util.Arrays.asList("标清", "高清", "超清"), AppDriver.texts(qualities));
        qualities.getChildAt(0).performClick();
        assertTrue(AppDriver.waitFor(() -> ip.getUrl().contains("/vod/502_0.mp4") && ip.isPlaying()));
        assertTrue(requests().contains("cdn.videoservice.example /vod/502/0"));
        assertEquals("标清", text(player, R.id.tvDefinition));

        // next while playing reports the video left once
        AppDriver.run(1000);
        player.findViewById(R.id.ivToFullScreen).performClick();
        ip.showController();
        int reported = statisticsAll("vod", "502").size();
        player.findViewById(R.id.ivNext).performClick();
        assertTrue(playing(ip, 503));
        assertTrue(AppDriver.waitFor(() -> statisticsAll("vod", "502").size() > reported));
        AppDriver.run(500);
        assertEquals(reported + 1, statisticsAll("vod", "502").size());
    }

    @Test
    public void oneLikeOrDislikePerVisitAndALocalFavouriteWhenLoggedOut() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        // the layout's "0" stands until the server's counts arrive (this video has votes); a vote needs the detail
        assertTrue(AppDriver.waitFor(() -> text(player, R.id.tvLikeCount).matches("[1-9]\\d*")
                && text(player, R.id.tvVideoDetailName).equals("宫墙柳 第1集")));
        int likes = Integer.parseInt(text(player, R.id.tvLikeCount));
        // Like raises the count by one, and the dislike after it sends nothing, so the log holds
        // one support request, with op=1 and the video id.
        player.findViewById(R.id.llLike).performClick();
        assertTrue(AppDriver.waitFor(() -> text(player, R.id.tvLikeCount).equals(String.valueOf(likes + 1))));
        player.findViewById(R.id.llDislike).performClick();
        AppDriver.run(500);
        assertEquals(1, count("/video/support?"));
        String vote = line("/video/support?");
        assertTrue(vote, vote.contains("op=1") && vote.contains("videoId=501"));

        // Logged out, the favourite is kept locally with a toast, and a second click removes it;
        // no favourite request reaches the server.
        player.findViewById(R.id.ivPlayerFavorite).performClick();
        assertTrue(FavoriteHistoryCache.isFavoriteById(501));
        assertEquals("已添加收藏", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.ivPlayerFavorite).performClick();
        assertFalse(FavoriteHistoryCache.isFavoriteById(501));
        assertEquals(0, count("/user/addFavorite"));
    }

    @Test
    public void sharingPostsToTencentAndWeiboAndTheOutcomeIsHeard() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        assertTrue(playing(player(player), 501));
        // The share panel opens after a short run, and each target needs its own run for its toast
        // and log line.
        player.findViewById(R.id.ivPlayerShare).performClick();
        AppDriver.run(500);
        assertEquals(View.VISIBLE, player.findViewById(R.id.llShareItem).getVisibility());
        player.findViewById(R.id.llShareTencent).performClick();
        AppDriver.run(300);
        assertEquals("分享成功.", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.llShareWeibo).performClick();
        AppDriver.run(300);
        // shared() drops everything from " image=", so the compared text ends with the video link.
        String text = "宫墙柳 第1集 (分享自 @示例视频) http://pad.api.videoservice.example/v/501.html";
        assertTrue(shared().contains("share to TENCENT: " + text));
        assertTrue(shared().contains("share to SINA: " + text));
    }

    @Test
    public void aCommentPageThatFailedIsAskedForAgain() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        // Waits for the first comment page read made at open, so the count can be compared after
        // the failed attempt.
        assertTrue(AppDriver.waitFor(() -> count("/comment/read?pageCount=1&") == 1));
        String api = AppConstants.ApiEndpoints.BASE_URL;
        // Pointed at a host that cannot resolve, so the next comment tap fails; it is restored in
        // finally even if the wait fails.
        AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.invalid";
        try {
            player.findViewById(R.id.tvComment).performClick();
            // the failure's error statistic names the address that could not be reached
            assertTrue(AppDriver.waitFor(() -> requests().contains("unreachable.invalid")));
        } finally {
            AppConstants.ApiEndpoints.BASE_URL = api;
        }
        player.findViewById(R.id.tvComment).performClick();
        // After the failure, a second tap asks for page one again, making two reads.
        assertTrue(AppDriver.waitFor(() -> count("/comment/read?pageCount=1&") == 2));
    }

    @Test
    public void commentsPageAndOneWrittenAfterLoggingInIsReadBack() throws Exception {
        VideoPlayerActivity player = open(501, "宫墙柳");
        player.findViewById(R.id.tvComment).performClick();
        ListView comments = (ListView) player.findViewById(R.id.lvCommentList);
        // The first page holds ten comments; scrolling to the end loads a second page of two,
        // twelve in all.
        assertTrue(AppDriver.waitFor(() -> comments.getAdapter().getCount() == 10));
        // scrolled to its end, the list asks for the next page
        scroll(comments, true);
        assertTrue(AppDriver.waitFor(() -> comments.getAdapter().getCount() == 12));
        assertTrue(requests().contains("/comment/read?pageCount=2&"));
        // back at the top, an up-vote
        scroll(comments, false);
        // pulling the list down at its top reloads the first page
        int firstPages = count("/comment/read?pageCount=1&");
        ViewGroup swipe = (ViewGroup) player.findViewById(R.id.id_swipe_ly);
        drag(swipe, swipe.getWidth() / 2, 10, swipe.getWidth() / 2, swipe.getHeight() - 10);
        // The swipe layout's reload needs its children's animation end, which no drawing delivers
        // here.
        animationsEnded(swipe);
        assertTrue(AppDriver.waitFor(() -> count("/comment/read?pageCount=1&") > firstPages));
        TextView up = (TextView) comments.getChildAt(0).findViewById(R.id.tvNiceComment);
        // The first row's vote count; one click must raise it by one and send the up request.
        int votes = Integer.parseInt(up.getText().toString());
        up.performClick();
        assertTrue(AppDriver.waitFor(() -> up.getText().toString().equals(String.valueOf(votes + 1))));
        assertTrue(requests().contains("/comment/up?"));

        // writing asks to log in first, then opens the comment dialog
        player.findViewById(R.id.tvCreateComment).performClick();
        // Writing while logged out opens the login dialog first; after logIn the wait holds until
        // the latest dialog is the comment dialog with its commit button.
        logIn("test@example.com", "123456");
        assertTrue(AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnCommit) != null));
        Dialog write = ShadowDialog.getLatestDialog();
        // Page-one reads counted before commit; committing reloads page one, and the new comment
        // heads the list with the account's display name.
        int reads = count("/comment/read?pageCount=1&");
        ((TextView) write.findViewById(R.id.etCreateComment)).setText("这一集太好看了");
        write.findViewById(R.id.btnCommit).performClick();
        assertTrue(AppDriver.waitFor(() -> count("/comment/read?pageCount=1&") > reads));
        scroll(comments, false);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(comments.getChildAt(0)).contains("这一集太好看了")));
        assertTrue(AppDriver.texts(comments.getChildAt(0)).contains("测试用户"));
    }

    @Test
    public void theLoginAndVipGatesLeadToPlayingAndTheAccountKeepsTheFavourite() throws Exception {
        VideoPlayerActivity player = open(401, "我是新声");
        ImgoPlayer ip = player(player);
        // logged out: 10007, the login button
        assertTrue(AppDriver.waitFor(() -> player.findViewById(R.id.rlVipLayout).isShown()));
        assertEquals("登录后观看", text(player, R.id.btnVip));
        player.findViewById(R.id.btnVip).performClick();
        logIn("test@example.com", "123456");
        // logged in without VIP: 10021, the play-error page
        assertTrue(AppDriver.waitFor(() -> text(player, R.id.btnVip).equals("开通会员观看")));
        assertFalse(ip.isPlaying());
        player.findViewById(R.id.btnVip).performClick();
        WebActivity web = AppDriver.follow(player, WebActivity.class);
        // The WebView is found by type in the web screen's view tree.
        WebView page = (WebView) AppDriver.find(web.getWindow().getDecorView(), v -> v instanceof WebView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://pad.api.videoservice.example/pad/playerror?"));
        assertTrue(url.contains("code=10021") && url.contains("videoType=vod") && url.contains("videoId=401"));
        assertFalse(get(url).contains("<form"));
        // made VIP by the test, the page sends the player link, which the page hands back: the player reloads
        ServerSettings.setVip("test@example.com", true);
        try {
            // location reads the page's 302 target without following it; handing that to the
            // WebViewClient, as a link the page opened, is what makes the player reload and play
            // 401.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location(url));
            assertTrue(playing(ip, 401));
        } finally {
            // VIP is reset in finally, so the account is plain again for later tests.
            ServerSettings.setVip("test@example.com", false);
        }
        assertFalse(player.findViewById(R.id.rlVipLayout).isShown());
        // progress goes to the account
        assertTrue(AppDriver.waitFor(() -> requests().contains("/user/heartbeat?") && requests().contains("videoId=401&playTime=")));
        // and so does the favourite
        player.findViewById(R.id.ivPlayerFavorite).performClick();
        assertTrue(AppDriver.waitFor(() -> "已添加收藏".equals(ShadowToast.getTextOfLatestToast())));
        // The account's favourites are read from the server with the login ticket, once after
        // adding and once after removing.
        assertTrue(get("http://pad.api.videoservice.example/user/favorites?ticket=" + AppInfoUtil.getTicket())
                .contains("\"videoId\":401"));
        player.findViewById(R.id.ivPlayerFavorite).performClick();
        assertTrue(AppDriver.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(get("http://pad.api.videoservice.example/user/favorites?ticket=" + AppInfoUtil.getTicket())
                .contains("\"videoId\":401"));
    }

    @Test
    public void aFailedSourceRequestIsToldAndAnotherEpisodeStillPlays() throws Exception {
        MainActivity main = launch();
        VideoPlayerActivity.startVideoNamed(main, 501, "宫墙柳");
        mark = StubServer.received().size();
        ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class,
                shadowOf(main).getNextStartedActivity());
        // the screen asks for the detail as it starts; the API host is gone when it asks for the source
        screen.create().start();
        // create and start have run with the API host still reachable, so the detail request
        // succeeds; the host is swapped only before postCreate and resume.
        String api = AppConstants.ApiEndpoints.BASE_URL;
        AppConstants.ApiEndpoints.BASE_URL = "http://unreachable.invalid";
        VideoPlayerActivity player;
        try {
            player = AppDriver.onTop(screen.postCreate(null).resume().visible().get());
            AppDriver.createSurfaces(player.getWindow().getDecorView());
            // The source request fails on the unreachable host and shows the load-failure toast;
            // the host is restored in finally.
            assertTrue(AppDriver.waitFor(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            AppConstants.ApiEndpoints.BASE_URL = api;
        }
        AppDriver.run(1000);
        // The log holds the detail request but no source request, and nothing plays though the
        // title shows episode 1.
        assertTrue(requests().contains("/video/getById?"));
        assertFalse(requests().contains("/video/getSource?"));
        ImgoPlayer ip = player(player);
        assertFalse(ip.isPlaying());
        assertEquals("宫墙柳 第1集", text(player, R.id.tvVideoDetailName));
        AbsListView episodes = (AbsListView) player.findViewById(R.id.gvVideoList);
        // The episode grid still fills, and tapping its second cell plays 502 on the restored
        // host.
        assertTrue(AppDriver.waitFor(() -> episodes.getChildCount() > 1));
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertTrue(playing(ip, 502));
    }

    @Test
    public void aPlayerErrorIsReportedAndReplayResumesWhereItStopped() throws Exception {
        // Set before open, so the provider in launch sees it when 501's content is resolved.
        failing = "/vod/501_2.mp4";
        VideoPlayerActivity player = open(501, "宫墙柳");
        ImgoPlayer ip = player(player);
        assertTrue(playing(ip, 501));
        // The error shows a toast, stops playback and sends an error statistic with its code,
        // description and video id.
        assertTrue(AppDriver.waitFor(() -> "播放失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ip.isPlaying());
        assertTrue(AppDriver.waitFor(() -> statistics("error") != null));
        JSONObject error = statistics("error");
        assertEquals("02.1", error.getString("error_code"));
        assertEquals("video_player_error", error.getString("error_desc"));
        assertEquals(501, error.getJSONObject("error_detail").getIntValue("videoId"));
        // The replay control sits in the player's last child; tapping it plays 501 again from at
        // least 5000 ms, where the error hit.
        View replay = ip.getChildAt(ip.getChildCount() - 1).findViewById(R.id.llDoubleClickGestureView);
        replay.performClick();
        assertTrue(playing(ip, 501));
        assertTrue(ip.getCurrentPosition() >= 5000);
    }

    @Test
    public void onTheSystemCoreBufferingShowsAndIsReported() throws Exception {
        // developer switch "TAG_P": the system player core
        AppConstants.TAG_P_ENABLED = true;
        // 501's content stalls 100 ms in for 1500 ms, so the buffering text shows while it plays
        // on the system core.
        stalling = "/vod/501_2.mp4";
        VideoPlayerActivity player = open(501, "宫墙柳");
        ImgoPlayer ip = player(player);
        assertTrue(AppDriver.waitFor(() -> ip.getUrl() != null && ip.getUrl().contains(stalling)
                && AppDriver.find(ip, v -> v instanceof TextView && v.getId() == R.id.tvBufferringText).isShown()));
        assertTrue(playing(ip, 501));
        // moving on to another episode closes the play event
        AbsListView episodes = (AbsListView) player.findViewById(R.id.gvVideoList);
        // Switching to the second episode closes 501's play event, whose first buffering entry has
        // type "1".
        episodes.performItemClick(episodes.getChildAt(1), 1, 1);
        assertTrue(AppDriver.waitFor(() -> statistics("vod") != null));
        assertEquals("1", statistics("vod").getJSONArray("play_buffering").getJSONObject(0).getString("buffer_type"));
    }

    // --- the way there: the launcher, main, and the player screen the app starts

    private VideoPlayerActivity fromHome(String name) {
        MainActivity main = launch();
        AppDriver.tapHomeItem(main, name);
        return follow(main);
    }

    /** As the app's callers start the player (banner, rows, lists, search, history). */
    private VideoPlayerActivity open(int videoId, String name) {
        // Starts the player through the static starter with an id and a name, rather than through
        // a tapped item.
        MainActivity main = launch();
        VideoPlayerActivity.startVideoNamed(main, videoId, name);
        return follow(main);
    }

    private MainActivity launch() {
        AppDriver.prepareHost();
        // the host's media: ad clips of a second, content of two minutes; one may fail or stall
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            // The provider sees each source as the player sets it; ad clips are matched by path
            // and get 1000 ms, everything else 120000 ms.
            String url = AppDriver.address(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(url.contains("/media/ad") ? 1000 : 120000, 100);
            if (failing != null && url.contains(failing)) {
                // An error at 5000 ms with what 1 and extra -1004, MediaPlayer's
                // MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
                info.scheduleErrorAtOffset(5000, 1, -1004);
            }
            if (stalling != null && url.contains(stalling)) {
                // A buffer underrun at 100 ms that lasts 1500 ms.
                info.scheduleBufferUnderrunAtOffset(100, 1500);
            }
            return info;
        });
        return AppDriver.startMain(0);
    }

    private VideoPlayerActivity follow(MainActivity main) {
        // mark is taken before following, so the player's first requests fall inside requests().
        mark = StubServer.received().size();
        VideoPlayerActivity player = AppDriver.follow(main, VideoPlayerActivity.class);
        // Surfaces are created so the player has something to play on.
        AppDriver.createSurfaces(player.getWindow().getDecorView());
        // the tracker samples only some plays; here it samples every one, so its beacons are certain
        com.player.core.Tracker.setSampleRate(1.0);
        return player;
    }

    // --- what a user does

    private void logIn(String account, String password) {
        // The chooser dialog needs a short run to show; its rlMango entry opens the account login
        // dialog.
        AppDriver.run(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.rlMango).performClick();
        AppDriver.run(300);
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.editAccountName)).setText(account);
        ((TextView) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnMogoLogin).performClick();
        // Waits until logged in; on failure the assertion message is this test's request log.
        assertTrue(requests(), AppDriver.waitFor(() -> AppInfoUtil.isUserLoggedIn()));
    }

    /** A finger drags from one point to another and rests there before it lifts, so nothing flings. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            // f reaches 1 at the fifth move and stays there (i=1 gives 0.2, i=3 gives 0.6, i=5 to
            // 10 give 1), so moves 6 to 10 repeat the end point over 250 ms, the velocity at UP is
            // zero and nothing flings.
            float f = Math.min(1, i / 5f);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
        // UP at 550 ms, 50 ms after the last move at 500 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, x1, y1, 0));
        AppDriver.run(500);
    }

    /**
     * The renderer's part: when a view animation is over, the parent's drawing tells the view
     * (View.onAnimationEnd). Robolectric runs the animations but draws no frames, so this tells them.
     */
    private static void animationsEnded(ViewGroup parent) throws Exception {
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Only direct children are told; nested views are not.
        for (int i = 0; i < parent.getChildCount(); i++) {
            end.invoke(parent.getChildAt(i));
        }
    }

    /** Scrolls the list to its end or back to its top. */
    private static void scroll(ListView list, boolean toEnd) {
        // Three nearly full-height drags, 10 px in from each edge, so every drag starts inside the
        // list.
        for (int i = 0; i < 3; i++) {
            float top = 10;
            float bottom = list.getHeight() - 10;
            drag(list, list.getWidth() / 2, toEnd ? bottom : top, list.getWidth() / 2, toEnd ? top : bottom);
        }
    }

    // --- what the user and the servers see

    private static ImgoPlayer player(Activity player) {
        return (ImgoPlayer) player.findViewById(R.id.player);
    }

    /** The content of the video plays (after its ads). */
    private static boolean playing(ImgoPlayer ip, int videoId) {
        // The underscore after the id keeps, for example, video 50 from matching 501's files.
        return AppDriver.waitFor(() -> ip.getUrl() != null && ip.getUrl().contains("/vod/" + videoId + "_") && ip.isPlaying());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity) {
        return AppDriver.texts(activity.getWindow().getDecorView());
    }

    /** This test's requests to the stand-in server, one a line. */
    private String requests() {
        List<String> all = StubServer.received();
        // subList starts at mark and throws if mark exceeds the log size.
        return String.join("\n", all.subList(mark, all.size()));
    }

    private String line(String part) {
        for (String line : requests().split("\n")) {
            if (line.contains(part)) {
                return line;
            }
        }
        // An empty string when no line matches.
        return "";
    }

    private int count(String part) {
        int n = 0;
        for (String line : requests().split("\n")) {
            // Counts lines, so a line holding part twice counts once.
            n += line.contains(part) ? 1 : 0;
        }
        return n;
    }

    /** The last statistics record of the given type this test sent. */
    private JSONObject statistics(String type) {
        List<JSONObject> all = statisticsAll(type, null);
        // null when there is none, which callers wait on.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** The statistics records of the given type this test sent, of the given video (null: any). */
    private List<JSONObject> statisticsAll(String type, String videoId) {
        List<JSONObject> out = new ArrayList<>();
        for (String line : requests().split("\n")) {
            // Only requests to the statistics data path count; the JSON is the URL-encoded value
            // after the first '='.
            if (line.startsWith("stats.example /data.cgi?data=")) {
                try {
                    JSONObject data = JSON.parseObject(URLDecoder.decode(line.substring(line.indexOf('=') + 1), "UTF-8"));
                    // Filters by data_type, and by video_info.video_id when a video id is given.
                    if (type.equals(data.getString("data_type"))
                            && (videoId == null || videoId.equals(data.getJSONObject("video_info").getString("video_id")))) {
                        out.add(data);
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is always supported, so this is not expected to happen; the checked
                    // exception is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
        }
        return out;
    }

    /** What the share stand-in posted. */
    private static List<String> shared() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService")) {
            // Drops everything from " image=" to the end of each message, so the image part never
            // affects comparisons.
            out.add(item.msg.replaceAll(" image=.*", ""));
        }
        return out;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // hasNext guards an empty body, which returns "" instead of throwing.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /** Where a page's answer sends it. */
    private static String location(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }
}
