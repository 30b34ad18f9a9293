/*
 * Robolectric tests drive the account panel of the main activity on a tablet-sized landscape
 * screen, using PanelDriver helpers to tap, type and read toasts. Most checks follow one pattern:
 * received() records the stub server's request count before an action, and arrived(before, path)
 * then counts the matching requests made since. The tests cover form validation, login, logout,
 * registration, Weibo and QQ login through a WebView redirect, WeChat QR polling with pause,
 * resume and a limit, and nickname editing. http() calls the stub server directly, either to read
 * server-side state or to act as the user's phone.
 */
package com.mirevio.pad.fragment;

import static com.mirevio.pad.fragment.PanelDriver.accountForm;
import static com.mirevio.pad.fragment.PanelDriver.arrived;
import static com.mirevio.pad.fragment.PanelDriver.http;
import static com.mirevio.pad.fragment.PanelDriver.logInOnPanel;
import static com.mirevio.pad.fragment.PanelDriver.received;
import static com.mirevio.pad.fragment.PanelDriver.shows;
import static com.mirevio.pad.fragment.PanelDriver.tap;
import static com.mirevio.pad.fragment.PanelDriver.toast;
import static com.mirevio.pad.fragment.PanelDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.util.AppInfoUtil;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account login (RSA), register, Weibo/QQ web login, WeChat QR login, nickname, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AccountTest {

    /**
     * The helper opens the user settings, logs out and waits until the panel again offers "点击登录".
     * Several tests call it to return to a logged-out state between logins.
     */
    private static void logout(MainActivity main) {
        tap(main, R.id.imgUsersettingIcon);
        tap(main, R.id.btnLoginOut);
        assertTrue(shows(main, "点击登录"));
    }

    @Test
    public void loginShowsTheNicknameAWrongPasswordTheServersMessageAndLogoutEndsIt() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        accountForm(main);
        int before = received();
        type(main, R.id.editAccountName, "test@example.com");
        tap(main, R.id.btnMogoLogin);
        // The toast is read without waiting, so the empty-password check must show it on the tap
        // itself, before any request is sent.
        assertEquals("密码不能为空", toast());
        type(main, R.id.editPassword, "654321");
        tap(main, R.id.btnMogoLogin);
        assertTrue(AppDriver.waitFor(() -> "用户名或密码错误".equals(toast())));
        // Exactly one login request arrived: the empty-password tap sent none, and the wrong
        // password sent one.
        assertEquals(1, arrived(before, "/user/login?"));
        type(main, R.id.editPassword, "123456");
        tap(main, R.id.btnMogoLogin);
        assertTrue(shows(main, "测试用户"));
        // The ticket is kept so that, after logout, the test can ask the server directly whether
        // the old ticket still works.
        String ticket = AppInfoUtil.getTicket();

        before = received();
        logout(main);
        assertEquals(1, arrived(before, "/user/logout?"));
        // After logout the server no longer accepts the old ticket, and its reply carries 10007.
        assertTrue(http("/user/getUserInfo?ticket=" + ticket, null).contains("10007"));

        // A second account logs in on the same panel, which shows that logout left the panel ready
        // for a new login.
        logInOnPanel(main, "wang@example.com", "wang888");
        assertTrue(shows(main, "小王"));
    }

    @Test
    public void registeredUserIsLoggedInAndCanLogInAgain() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        accountForm(main);
        tap(main, R.id.tvRegister);
        // A time-based address keeps repeated runs against the same stub server from registering
        // one email twice.
        String email = "r" + System.nanoTime() + "@example.com";
        int before = received();
        type(main, R.id.editEmail, email);
        type(main, R.id.editPwd, "abc123");
        tap(main, R.id.btnRegister);
        assertEquals("昵称不能为空", toast());
        type(main, R.id.editNickname, "新来的");
        tap(main, R.id.btnRegister);
        assertTrue(shows(main, "新来的"));
        assertEquals(1, arrived(before, "/user/reg?"));

        logout(main);
        logInOnPanel(main, email, "abc123");
        assertTrue(shows(main, "新来的"));
    }

    @Test
    public void weiboAndQqLoginTakeTheTicketFromTheRedirect() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        // Each row holds the site key, the account name (which is also the nickname expected on
        // screen) and the password.
        String[][] sites = {{"weibo", "小微", "weibo123"}, {"qq", "企鹅", "qq123"}};
        for (String[] site : sites) {
            tap(main, R.id.selectorImg);
            tap(main, site[0].equals("weibo") ? R.id.imgXinlanglog : R.id.imgQQlog);
            WebView web = (WebView) main.findViewById(R.id.wvWeb);
            String page = shadowOf(web).getLastLoadedUrl();
            assertEquals(site[0].equals("weibo") ? AppConstants.ApiEndpoints.WEIBO_LOGIN_URL
                    : AppConstants.ApiEndpoints.QQ_LOGIN_URL, page);
            // The web page posts its form; the WebView follows the server's redirect and reports it.
            String location = http(page, "account=" + URLEncoder.encode(site[1], "UTF-8") + "&pass=" + site[2]);
            // The redirect is fed to the WebView client by hand, in the order of a real page load:
            // override check, page started, page finished.
            WebViewClient client = shadowOf(web).getWebViewClient();
            client.shouldOverrideUrlLoading(web, location);
            client.onPageStarted(web, location, null);
            client.onPageFinished(web, location);
            assertTrue(shows(main, site[1]));
            // Logging out means the next site starts from a logged-out panel.
            logout(main);
        }
    }

    @Test
    public void weChatLoginPollsUntilThePhoneConfirms() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        int before = received();
        tap(main, R.id.selectorImg);
        // Opening the login selector starts the WeChat QR login; the test waits for its first
        // poll.
        assertTrue(AppDriver.waitFor(() -> arrived(before, "/user/poll?token=") > 0));
        // a pause stops the polling; the resume takes it up again
        AppDriver.pauseAndResume(main);
        int resumed = received();
        assertTrue(AppDriver.waitFor(() -> arrived(resumed, "/user/poll?token=") > 0));
        // The token is the rest of the first poll line after "token=" (six characters). For
        // example, "… /user/poll?token=abc" gives "abc", so this relies on token being the last
        // part of the logged line.
        String line = stubserver.StubServer.received().stream().skip(before)
                .filter(l -> l.contains("/user/poll?token=")).findFirst().get();
        String token = line.substring(line.indexOf("token=") + 6);
        // The test plays the phone: it confirms the token with a nickname, and the app's next poll
        // should log that user in.
        assertTrue(http("/user/qrcodeConfirm?token=" + token + "&nickname=" + URLEncoder.encode("阿强", "UTF-8"), null)
                .contains("\"err_code\":200"));
        assertTrue(shows(main, "阿强"));
    }

    @Test
    public void weChatPollingStopsAtItsLimitAndATapAsksForANewCode() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        int before = received();
        tap(main, R.id.selectorImg);
        // Thirty-three rounds of 1900 ms idling go past the 30 polls the test expects, so the
        // count can be seen to stop at the limit rather than at the end of the loop.
        for (int i = 0; i < 33; i++) {
            AppDriver.run(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1900));
        }
        assertTrue(AppDriver.waitFor(() -> arrived(before, "/user/poll?token=") == 30));
        // Running on after the count reaches 30 confirms that no 31st poll follows.
        AppDriver.run(500);
        assertEquals(30, arrived(before, "/user/poll?token="));
        // Once polling has stopped, the QR image is enabled so that the user can tap it for a new
        // code.
        assertTrue(main.findViewById(R.id.imgWeixinRCode).isEnabled());
        tap(main, R.id.imgWeixinRCode);
        assertFalse(main.findViewById(R.id.imgWeixinRCode).isEnabled());
        // Two code requests are expected: one when the QR login opened and one from this tap.
        assertTrue(AppDriver.waitFor(() -> arrived(before, "/user/qrcodeCreate") == 2));
    }

    @Test
    public void editedNicknameReachesTheServer() throws Exception {
        MainActivity main = PanelDriver.start();
        PanelDriver.tapUserIcon(main);
        logInOnPanel(main, "wang@example.com", "wang888");
        assertTrue(shows(main, "小王"));
        String ticket = AppInfoUtil.getTicket();
        try {
            tap(main, R.id.btnEditUserInfo);
            // A nickname of only a space is rejected with the same toast as an empty one.
            type(main, R.id.editNickname, " ");
            tap(main, R.id.btnCommit);
            assertEquals("昵称不能为空", toast());
            type(main, R.id.editNickname, "小明同学");
            tap(main, R.id.btnCommit);
            assertTrue(shows(main, "小明同学"));
            assertTrue(http("/user/getUserInfo?ticket=" + ticket, null).contains("小明同学"));
        } finally {
            // The server-side nickname is put back to "小王" even on failure, because other tests
            // log in as this account and expect that name.
            http("/user/modifynickname?ticket=" + ticket + "&nickname=" + URLEncoder.encode("小王", "UTF-8"), null);
        }
    }
}
