/*
 * Shows a web page whose url and title come from the fragment arguments, preferring cached
 * content. The back button pops the menubar fragment and clears the "isRequestQRCode" preference.
 * Every load, including the first and those from loadPage, goes through loadUrl so the progress
 * bar shows for each. When a finished url contains "ticket" and has an "&" after its first "=",
 * the type and ticket are stored along with a logged-in flag. The menubar is then popped back to
 * position 0, at most once per instance.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;

public class WebFragment extends Fragment {

    protected static final String TAG = "WebFragment";
	private WebView webView;
	private ProgressBar progressBar;
	String url;
	String title;
    private TextView titleView;
	private ImageView imgBack;
	private boolean ticketHandled = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_web, null);
		Bundle arguments = getArguments();
		url = arguments.getString("url");
		title=arguments.getString("title");
		Logger.trace("webtrace","========url========="+url);
		initViews(view);
		return view;
	}
	/**
	 * Loads another url into the existing web view; it works only after onCreateView has run
	 * initViews.
	 */
	public void loadPage(String url){
		loadUrl(webView, url);
		}
	@SuppressLint("SetJavaScriptEnabled")
	public void initViews(View view) {
		imgBack = (ImageView) view.findViewById(R.id.imgBack);
       titleView=(TextView)view.findViewById(R.id.txtRightbarTitle);
       titleView.setText(title);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).popMenubarFragment();
                PreferenceUtil.putBoolean("isRequestQRCode", false);
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		webView = (WebView) view.findViewById(R.id.wvWeb);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses a cached copy of a page when there is one, even an expired one, before going to the
		// network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// the login ticket is part of the url, so such urls are not logged
				Logger.trace("webtrace", "========onPageFinished=========" + (url.contains("ticket") ? "" : url));
				// typeStart is 0 when the url has no "=", and typeEnd is -1 when it has no "&".
				// The guard therefore skips urls with no "&" or with an "&" before the first "=".
				// Example: "cb?type=wx&ticket=T1" gives typeStart 8 and typeEnd 10, so the type is
				// "wx" and the ticket is "T1".
				int typeStart = url.indexOf("=") + 1;
				int typeEnd = url.indexOf("&");
				if (!ticketHandled && url.contains("ticket") && typeEnd >= typeStart) {
					ticketHandled = true;
					String type = url.substring(typeStart, typeEnd);
					String ticket = url.substring(url.lastIndexOf("=") + 1,
							url.length());
					PreferenceUtil.putString("type", type);
					PreferenceUtil.putString("ticket", ticket);
					PreferenceUtil.putBoolean("user_login", true);
					((MainActivity)getActivity()).popMenubarToPosition(0);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Logger.trace("webtrace", "========onReceivedError=========");
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden once progress passes 60 rather than at completion.
				if (newProgress > 60) {
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		loadUrl(webView, url);
	}
    public void loadUrl(WebView webView, String url) {
        progressBar.setVisibility(View.VISIBLE);
        // Urls containing "ticket" are logged as empty text.
        Logger.trace("webtrace","web activity  url:" + (url.contains("ticket") ? "" : url));
        webView.loadUrl(url);

    }
}
