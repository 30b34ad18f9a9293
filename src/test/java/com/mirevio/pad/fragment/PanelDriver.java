package com.mirevio.pad.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevio.pad.AppDriver;
import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.util.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Shared steps of the user panel, account and settings tests: start, the panel, login, toasts, the server. */
final class PanelDriver {

    static final String API = "http://pad.api.videoservice.example";

    private PanelDriver() {
    }

    /** From the launcher on to the main screen. */
    static MainActivity start() throws Exception {
        // a toast of the previous test (same class loader, its clock gone) would hold back the same text here
        Field last = ToastUtil.class.getDeclaredField("lastMessage");
        last.setAccessible(true);
        last.set(null, null);
        AppDriver.prepareHost();
        MainActivity main = AppDriver.startMain(500);
        return main;
    }

    /** Taps the title bar's user icon (opens or closes the user panel). */
    static void tapUserIcon(MainActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivUserInfo).performClick();
        AppDriver.run(800);
    }

    static void tap(MainActivity main, int id) {
        main.findViewById(id).performClick();
        AppDriver.run(600);
    }

    static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** The visible texts of the drop-down panel. */
    static List<String> panel(MainActivity main) {
        return AppDriver.texts(main.findViewById(R.id.menubar_frame));
    }

    static boolean shows(MainActivity main, String text) {
        return AppDriver.waitFor(() -> panel(main).contains(text));
    }

    static boolean waitGone(MainActivity main, String text) {
        return AppDriver.waitFor(() -> !panel(main).contains(text));
    }

    /** Panel closed: user icon, third-party chooser, account login with the given password. */
    static void login(MainActivity main, String user, String password) {
        tapUserIcon(main);
        logInOnPanel(main, user, password);
    }

    /** Panel open: third-party chooser, account login with the given password. */
    static void logInOnPanel(MainActivity main, String user, String password) {
        accountForm(main);
        type(main, R.id.editAccountName, user);
        type(main, R.id.editPassword, password);
        tap(main, R.id.btnMogoLogin);
    }

    /** Panel open: the third-party chooser, then its account form. */
    static void accountForm(MainActivity main) {
        tap(main, R.id.selectorImg);
        tap(main, R.id.llMogoLog);
    }

    /** Taps the row of a list as the user does (its view, its position). */
    static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppDriver.run(200);
    }

    /** Text of the latest toast (the app's own toast view or a plain one). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View text = toast.getView() == null ? null : toast.getView().findViewById(R.id.tvToastText);
        return text instanceof TextView ? ((TextView) text).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Requests that reached the stand-in server since the given count, those whose line contains part. */
    static long arrived(int since, String part) {
        List<String> all = StubServer.received();
        return all.subList(since, all.size()).stream().filter(l -> l.contains(part)).count();
    }

    static int received() {
        return StubServer.received().size();
    }

    /** GET (body null) or form POST to the API host, as another client (the player, a web page) would; the answer's body. */
    static String http(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path : API + path).openConnection();
        c.setInstanceFollowRedirects(false);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() / 100 == 3) {
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0;) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
