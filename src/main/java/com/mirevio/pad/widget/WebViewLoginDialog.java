/*
 * A login dialog that hosts a web login page and watches finished page URLs for a login ticket.
 * All navigation is routed back through loadUrl so the progress bar reappears for each page. The
 * first finished URL containing "ticket" is parsed for a type and a ticket value. These are stored
 * in preferences along with the login time and a logged-in flag; then the login is recorded for
 * analytics, the dialog closes, and a success message is sent through the base dialog, with or
 * without comment and video ids depending on dialogType.
 */
package com.mirevio.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;

public class WebViewLoginDialog extends LoginBaseDialog {

    /** 登段类型 */
    private int dialogType;

    /** 网址 */
    private String url;
    /** 标题 */
    private String title;
    private String loginLabel;


    /** 是否登录成功的标记 */
    private boolean ticketHandled = false;
    private WebView wvWeb;
    private ProgressBar progressBar1;
    private int commentId, videoId;

    /**
     * Used for comment logins; dialogType keeps its default of 0 here.
     */
    public WebViewLoginDialog(Context context, String url, String title, String loginLabel, int theme, Handler handler, int commentId, int videoId, String commentName) {
        super(context, theme, handler,commentName);
        this.loginLabel = loginLabel;
        this.url = url;
        this.title = title;
        this.commentId = commentId;
        this.videoId = videoId;
    }
    /**
     * Uses the popup_dialog style; commentId and videoId stay 0 with this constructor.
     */
    public WebViewLoginDialog(Context context, String url, String title, String loginLabel, int dialogType, Handler handler) {
        super(context, R.style.popup_dialog, handler);
        this.loginLabel = loginLabel;
        this.url = url;
        this.title = title;
        this.dialogType = dialogType;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_login_web);
        wvWeb = (WebView) findViewById(R.id.wvWeb);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        Logger.i(WebViewLoginDialog.class,"url==="+url);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WebSettings webSettings = wvWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //设置可以支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wvWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wvWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only at full progress; loadUrl shows it again for the next
                // navigation.
                if (100 == newProgress) {
                    progressBar1.setVisibility(View.GONE);
                }
            }

        });
        // Keeps every link inside this WebView and lets each finished page be checked for a
        // ticket.
        wvWeb.setWebViewClient(new CustomWebViewClient());
        loadUrl(wvWeb, url);
    }

    /**
     * 加载URL
     */
    public void loadUrl(WebView view, String url) {
        // URLs carrying the login ticket are not logged
        Logger.i(WebViewLoginDialog.class, "webView   url:" + (url != null && url.contains("ticket") ? "" : url));
        progressBar1.setVisibility(View.VISIBLE);
        view.loadUrl(url);
    }

    /**
     * 监听网页加载
     */
    class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading manually keeps navigation in this view and runs
            // loadUrl's logging and progress display.
            loadUrl(view, url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.d(WebViewLoginDialog.class, "========onPageFinished=========" + (url != null && url.contains("ticket") ? "" : url));
            // The check matches "ticket" anywhere in the URL, not just as a parameter name.
            if (!ticketHandled && url.contains("ticket")) {
                ticketHandled = true;
                // type is the first parameter value, ticket the last one
                int start = url.indexOf("=");
                // Needs an '&' after the first '=', otherwise substring throws. For example,
                // "?type=wx&ticket=T1" yields type "wx" and ticket "T1".
                int end = url.indexOf("&");
                String type = url.substring(start + 1, end);
                start = url.lastIndexOf("=");
                String ticket = url.substring(start + 1, url.length());
                PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
                PreferenceUtil.putString("type", type);
                Logger.i(WebViewLoginDialog.class, "type=" + type);
                PreferenceUtil.putString("ticket", ticket);
                PreferenceUtil.putBoolean("user_login", true);
                AnalyticsUtil.logLogin(getContext(), loginLabel);
                // The session is marked as logged in before the dialog closes and listeners are
                // notified.
                setUserLoginInfo(true);

                dismiss();
                view.stopLoading();
                ToastUtil.showSuccessToast("登录成功");
                if (CommentLoginDialog.AUTHENTICATION_DIALOG != dialogType)
                    sendLoginSuccessMessage(commentId, videoId);
                else sendLoginSuccessMessage();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.i(WebViewLoginDialog.class, "errorCode=" + errorCode + ",failingUrl=" + failingUrl);
            // Each reported load error shows a failure toast but leaves the dialog open, so the
            // user can retry in the page.
            ToastUtil.showErrorToast("登录失败");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default SSL handling from the base client is kept, and a failure toast is shown.
            super.onReceivedSslError(view, handler, error);
            Logger.i(WebViewLoginDialog.class, "----------------------onReceivedSslError------------------");
            ToastUtil.showErrorToast("登录失败");
        }
    }


}
