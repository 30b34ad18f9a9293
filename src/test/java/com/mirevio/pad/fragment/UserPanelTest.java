/*
 * Checks the user panel's two lists, play history and favourites, in both login states. When
 * logged in, the test seeds the server through PanelDriver.http with a heartbeat and two
 * favourites, reads the favourites' order back from the server, and then checks rows, playback
 * intents and a delete that must reach /user/removeFavorite. The finally block removes what the
 * test added. When logged out, records go straight into FavoriteHistoryCache; the panel must group
 * them by age, delete locally and send no /user/ request at all.
 */
package com.mirevio.pad.fragment;

import static com.mirevio.pad.fragment.PanelDriver.arrived;
import static com.mirevio.pad.fragment.PanelDriver.http;
import static com.mirevio.pad.fragment.PanelDriver.panel;
import static com.mirevio.pad.fragment.PanelDriver.received;
import static com.mirevio.pad.fragment.PanelDriver.shows;
import static com.mirevio.pad.fragment.PanelDriver.tap;
import static com.mirevio.pad.fragment.PanelDriver.tapRow;
import static com.mirevio.pad.fragment.PanelDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.activity.VideoPlayerActivity;
import com.mirevio.pad.cache.FavoriteHistoryCache;
import com.mirevio.pad.net.entity.Favorite;
import com.mirevio.pad.net.entity.PlayRecord;
import com.mirevio.pad.util.AppInfoUtil;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The user panel's watch history and favourites, from the server when logged in, else local. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UserPanelTest {

    /**
     * One day in milliseconds, 86,400,000. It is a long so that 30 * DAY (2,592,000,000) does not
     * overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /**
     * Reads the next activity MainActivity started, as recorded by its Robolectric shadow. Because
     * getIntExtra defaults to 0, a missing id fails unless the expected id is 0.
     */
    private static void assertPlays(MainActivity main, int videoId) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(videoId, intent.getIntExtra(VideoPlayerActivity.VIDEO_ID_KEY, 0));
    }

    @Test
    public void loggedInPanelShowsTheServersListsAndDeletesThere() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.login(main, "test@example.com", "123456");
        assertTrue(shows(main, "测试用户"));
        // The ticket from the login above authorises every direct request below, including the
        // cleanup.
        String ticket = AppInfoUtil.getTicket();
        try {
            // what the player sends while it plays and when the user marks a favourite
            http("/user/heartbeat?ticket=" + ticket + "&videoId=501&playTime=600&isEnd=0", null);
            http("/user/addFavorite?ticket=" + ticket + "&videoId=501", null);
            http("/user/addFavorite?ticket=" + ticket + "&videoId=102", null);
            // The names are read from the server's answer instead of being written out, so the
            // assertions follow whatever titles and order the server gives.
            JSONArray favorites = JSON.parseObject(http("/user/favorites?ticket=" + ticket, null)).getJSONArray("data");
            String first = favorites.getJSONObject(0).getString("name");
            String second = favorites.getJSONObject(1).getString("name");
            PanelDriver.tapUserIcon(main);
            PanelDriver.tapUserIcon(main);
            assertTrue(shows(main, second));
            assertTrue(panel(main).containsAll(Arrays.asList("今天", "观看至10分钟")));
            // Row 0 is the "今天" day header, so the first record is row 1.
            tapRow((ListView) main.findViewById(R.id.playRecordLsv), 1);
            assertPlays(main, 501);

            tap(main, R.id.rbMyFavorite);
            assertTrue(shows(main, first));
            // Edit is toggled on, row 0 is tapped, and edit is toggled off. After that the
            // first-listed favourite must disappear and exactly one removeFavorite request must
            // arrive.
            tap(main, R.id.txtFavoriteEdit);
            int before = received();
            tapRow((ListView) main.findViewById(R.id.favoriteLsv), 0);
            tap(main, R.id.txtFavoriteEdit);
            assertTrue(PanelDriver.waitGone(main, first));
            assertEquals(1, arrived(before, "/user/removeFavorite?"));
            // The favourite added last (102) was listed first and is the one removed, while 501
            // remains. The body is the failure message, so a failing assertion prints what the
            // server still holds.
            String left = http("/user/favorites?ticket=" + ticket, null);
            assertFalse(left, left.contains("\"videoId\":102"));
            assertTrue(left, left.contains("\"videoId\":501"));
            // Outside edit mode, the one remaining row plays its video.
            tapRow((ListView) main.findViewById(R.id.favoriteLsv), 0);
            assertPlays(main, 501);
        } finally {
            // Runs even when an assertion fails, so the account's favourites and history return to
            // how they were. The comma-separated ids remove both favourites in one request.
            http("/user/removeFavorite?ticket=" + ticket + "&videoId=501,102", null);
            http("/user/removePlayHistory?ticket=" + ticket + "&videoId=501", null);
        }
    }

    @Test
    public void loggedOutPanelListsTheLocalHistoryByDayAndDeletesLocally() throws Exception {
        MainActivity main = PanelDriver.start();
        // The three record times fall into the three age groups: now is "今天", three days back is
        // "一周内", and thirty days back is "更早".
        long now = System.currentTimeMillis();
        addRecord(101, "快乐星期六 今天看的", now);
        addRecord(502, "宫墙柳 第2集", now - 3 * DAY);
        addRecord(601, "城市之光 第1集", now - 30 * DAY);
        Favorite favorite = new Favorite(503);
        favorite.title = "宫墙柳 第3集";
        favorite.createTime = now;
        FavoriteHistoryCache.addFavorite(favorite);
        int before = received();

        PanelDriver.tapUserIcon(main);
        assertTrue(shows(main, "城市之光 第1集"));
        List<String> texts = panel(main);
        // Each record has watchTime 300, shown as 观看至5分钟. The sublist ends at the last title, so
        // that record's own progress line is not compared.
        assertEquals(Arrays.asList("今天", "快乐星期六 今天看的", "观看至5分钟", "一周内", "宫墙柳 第2集", "观看至5分钟",
                "更早", "城市之光 第1集"),
                texts.subList(texts.indexOf("今天"), texts.indexOf("城市之光 第1集") + 1));
        tap(main, R.id.txtRecordEdit);
        // Row 3 counts the header rows: 0 今天, 1 快乐星期六, 2 一周内, 3 宫墙柳 第2集.
        tapRow((ListView) main.findViewById(R.id.playRecordLsv), 3);
        tap(main, R.id.txtRecordEdit);
        assertTrue(PanelDriver.waitGone(main, "宫墙柳 第2集"));
        // Three records were added and one deleted, which leaves two in the local cache.
        assertEquals(2, FavoriteHistoryCache.getPlayRecords().size());

        tap(main, R.id.rbMyFavorite);
        assertTrue(shows(main, "宫墙柳 第3集"));
        // Not one /user/ request may be sent after the count taken before the panel opened, so
        // every list and the delete came from local storage.
        assertEquals(0, arrived(before, "/user/"));
    }

    private static void addRecord(int videoId, String title, long time) {
        PlayRecord record = new PlayRecord(videoId);
        record.title = title;
        record.createTime = time;
        // A total length of 2700 and a watched time of 300 give the "观看至5分钟" line asserted above.
        record.time = 2700;
        record.watchTime = 300;
        FavoriteHistoryCache.addPlayRecord(record);
    }
}
