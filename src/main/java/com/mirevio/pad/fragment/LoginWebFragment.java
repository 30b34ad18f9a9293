/*
 * Hosts a login web page whose address, title and login type come from the fragment arguments, and
 * routes every in-page navigation back through loadUrl. When a finished page's url contains
 * "ticket", the type and ticket are cut out of that url and stored in preferences with the login
 * time and a logged-in flag. The login is then reported to analytics, two menubar fragments are
 * popped, and the returned UserWatchInfoFragment is told the login changed. ticketHandled makes
 * this happen at most once per fragment instance.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;

public class LoginWebFragment extends Fragment {

	private WebView webView;
	private ProgressBar progressBar;
	private View view;
	private String url;
	private String title;
	private String type;
	private boolean ticketHandled = false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_web, null);
		webView = (WebView) view.findViewById(R.id.wvWeb);
		progressBar = (ProgressBar)  view.findViewById(R.id.progressBar1);
		// Arguments must carry "url", because loadUrl calls url.contains on it.
		type = getArguments().getString("type");
		url = getArguments().getString("url");
		title =getArguments().getString("title");
		Logger.info(LoginWebFragment.class,"url==="+url);
		TextView titleText = (TextView) view.findViewById(R.id.txtRightbarTitle);
		titleText.setText(title);
		ImageView imgBack = (ImageView)  view.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).popMenubarFragment();
			}
		});
		
		WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); //支持js
        settings.setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is hidden only at full progress; loadUrl shows it again for every new
				// load.
				if (100 == progress) {
					progressBar.setVisibility(View.GONE);
				}

			}
		});
		webView.setWebViewClient(new TicketWebViewClient());
		loadUrl(webView, url);
		return view;
	}

	class TicketWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		/**
		 * Every link goes through loadUrl so the progress bar reappears; returning true stops the
		 * WebView from handling the link itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			loadUrl(view, url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// the login ticket is part of the url, so such urls are not logged
			Logger.debug(LoginWebFragment.class,"========onPageFinished=========" + (url.contains("ticket") ? "" : url));
			if (!ticketHandled && url.contains("ticket")) {
				ticketHandled = true;
				// The type runs from the first "=" to the first "&", or to the end if there is no
				// "&". The ticket is everything after the last "=". Example:
				// "cb?type=wx&ticket=T1" gives type "wx" and ticket "T1"; "cb?ticket=T1" gives
				// "T1" for both.
				int typeEnd = url.indexOf("&");
				String type = url.substring(url.indexOf("=") + 1, typeEnd < 0 ? url.length() : typeEnd);
				String ticket = url.substring(url.lastIndexOf("=") + 1, url.length());
				PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
				PreferenceUtil.putString("type", type);
				Logger.info(LoginWebFragment.class,"type="+type);
				PreferenceUtil.putString("ticket", ticket);
				PreferenceUtil.putBoolean("user_login", true);
				// Reports the type from the arguments, not the parsed one, which the local
				// variable shadows.
				AnalyticsUtil.logLogin(getActivity(), LoginWebFragment.this.type);
				((UserWatchInfoFragment)((MainActivity)getActivity()).popMenubarFragments(2)).onLoginChanged(true);
				// Stops the rest of the ticket page from loading.
				view.stopLoading();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Logger.log(LoginWebFragment.class,"errorCode="+errorCode+",failingUrl="+failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Only logs here; what happens to the load is left to the default handling in super.
			super.onReceivedSslError(view, handler, error);
			Logger.log(LoginWebFragment.class,"----------------------onReceivedSslError------------------");
		}
	}

	/**
	 * load url
	 * 
	 * @param webView
	 * @param url
	 */
	public void loadUrl(WebView webView, String url) {
		// The progress bar is shown before each load and hidden by the chrome client at 100.
		Logger.info(LoginWebFragment.class,"webView   url:" + (url.contains("ticket") ? "" : url));
		progressBar.setVisibility(View.VISIBLE);
		webView.loadUrl(url);

	}
}
