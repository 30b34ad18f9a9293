/*
 * Shows a web page in a WebView with back, forward and refresh buttons, a thin progress strip
 * sized by load percentage, a spinner and an error layout. The URL and header title arrive as
 * intent extras set by start or startWithBroadcast. onCreate binds the views, and initWebView then
 * configures the WebView, installs its clients and loads the first URL through handleUrl. Every
 * navigation the page attempts is also sent through handleUrl. That method either opens the video
 * player for a custom-scheme player link or loads the URL in the same WebView. Page scripts can
 * close the screen through a bridge object exposed as "client".
 */
package com.mirevio.pad.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.util.DisplayUtil;
import com.mirevio.pad.util.Logger;

public class WebActivity extends BaseActivity {
	public static final String	EXTRA_URL					= "url";
	public static final String	EXTRA_NAME					= "name";
	/**
	 * Boolean extra. When it is true, a player link also broadcasts the video id and closes this
	 * screen.
	 */
	public static final String EXTRA_IS_BROADCAST_RECEIVER = "isBroadcartReceiver";
	private WebView				webView;
	private ImageView			forwardButton;
	private ImageView			backButton;
	private ImageView			refreshButton;
	private ImageView			progressImage;
	private ProgressBar         progressBar;
	private RelativeLayout		errorLayout;
	private String				url;
	private TextView			titleView;
	private String				title;
	/**
	 * Read once when the activity is constructed. The progress strip is drawn at this width times
	 * the load percentage.
	 */
	private int					screenWidth	= DisplayUtil.getScreenWidth();
	/**
	 * Every exit path in this class checks this flag before reporting RESULT_OK: the header back
	 * view, the back key and the script bridge.
	 */
	private boolean setResultOnFinish = true;
	private boolean fromBroadcast = false;

	/**
	 * Sends no broadcast flag, so fromBroadcast falls back to false in onCreate.
	 */
	public static void start(Context context,String url,String name){
		Intent intent = new Intent(context,WebActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_NAME, name);
		context.startActivity(intent);
	}
	public static void startWithBroadcast(Context context, String url, String name, boolean isFromBroadcastReceiver) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_IS_BROADCAST_RECEIVER, isFromBroadcastReceiver);
		context.startActivity(intent);
		Logger.logForClass(WebActivity.class, "----web url ------" + url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//这行代码一定要放在setContentView前面
		url = getIntent().getStringExtra(EXTRA_URL);
		// When the extra is absent this is false, so player links only open the player.
		fromBroadcast = getIntent().getBooleanExtra(EXTRA_IS_BROADCAST_RECEIVER, false);
		setContentView(R.layout.activity_web);
		findViewById(R.id.llBackView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setResultOnFinish) setResult(RESULT_OK);
				finish();
			}
		});
		titleView = (TextView) findViewById(R.id.txtCenterTitle);
		// May be null or empty. In that case onReceivedTitle fills the header from the page's own
		// title.
		title = getIntent().getStringExtra(EXTRA_NAME);
		titleView.setText(title);
		webView = (WebView) findViewById(R.id.webView);
		backButton = (ImageView) findViewById(R.id.ivBack);
		forwardButton = (ImageView) findViewById(R.id.ivForward);
		refreshButton = (ImageView) findViewById(R.id.ivRefresh);
		progressImage = (ImageView) findViewById(R.id.ivProgress);
		errorLayout = (RelativeLayout) findViewById(R.id.rlLoadingError);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Must run after the views above are found, because it attaches listeners to them and
		// handleUrl immediately touches progressImage, errorLayout and progressBar.
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().supportMultipleWindows();
		webView.getSettings().setJavaScriptEnabled(true);

		// Exposes JsOperation to page scripts under the name client, so a page can call
		// client.finish(). Only methods marked @JavascriptInterface are reachable.
		webView.addJavascriptInterface(new JsOperation(this), "client");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url != null && !url.trim().equals("")) {
					handleUrl(url);
				}

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error layout stays visible until the next handleUrl call hides it again.
				errorLayout.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Both indicators are hidden here as well, in case progress callbacks never
				// reached their hide thresholds.
				progressImage.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressImage.getVisibility() != View.VISIBLE) {
					progressImage.setVisibility(View.VISIBLE);
				}
				// Multiplying before dividing keeps integer precision. For example, a width of
				// 1280 at 40 percent gives 1280*40/100 = 512 pixels.
				progressImage.getLayoutParams().width = screenWidth * newProgress / 100;

				// The strip hides at 95 percent and the spinner at 50 percent, so the spinner goes
				// first.
				if (newProgress >= 95) {
					progressImage.setVisibility(View.INVISIBLE);
				}
				if (newProgress >= 50){
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String tabTitle) {
				super.onReceivedTitle(view, tabTitle);
				// The page title replaces the header only when no name extra was supplied.
				if(TextUtils.isEmpty(title)){
					titleView.setText(tabTitle);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when there is no history. The forward button below behaves the same
				// way.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		// The first load happens only for a non-blank URL extra; otherwise the WebView stays
		// empty.
		if (url != null && !url.trim().equals("")) {
			handleUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (setResultOnFinish) setResult(RESULT_OK);
		super.onBackPressed();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the page together with the activity. onResume undoes both the pause and the
		// timers pause.
		webView.onPause();
		webView.pauseTimers(); // pauses timers of all WebViews in the process
	}

	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The view is detached from its parent before destroy. webView is then nulled, so any
		// later handleUrl call skips loading.
		ViewParent parent = webView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webView);
		}
		webView.destroy();
		webView = null;
	}

	/**
	 * Routes a URL by prefix. A player link opens the native player, a concert link is only
	 * parsed, and anything else loads in this WebView.
	 */
	private void handleUrl(String url) {
		if (webView != null) {
			// The videoId query value is parsed as an int, so "...?videoId=123" calls
			// startVideo(this, 123). A missing or non-numeric id throws NumberFormatException,
			// which is caught, and nothing opens.
			if (url.startsWith("imgotvhd://player?videoId=")) {
				Uri uri = Uri.parse(url);
				String videoId = uri.getQueryParameter("videoId");
				Logger.logForClass(WebActivity.class, "videoId" + videoId);
				try {
					VideoPlayerActivity.startVideo(this, Integer.parseInt(videoId));
					// Only when launched with the broadcast flag: the parsed id is broadcast under
					// this action, then the screen closes.
					if (fromBroadcast) {
						Intent intent = new Intent();
						intent.putExtra("videoId", Integer.parseInt(videoId));
						intent.setAction("android.intent.action.VIPAUTHENTICATION");
						sendBroadcast(intent);
						finish();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else if (url.startsWith("imgotvhd://concertPlayer?videoId=")) {
				// concert player links are parsed but not opened
				Uri.parse(url);
			} else {
				webView.loadUrl(url);
			}
		}
		// Runs for every branch, including when webView is null. It resets the strip to 1 pixel,
		// hides the error layout and shows the spinner.
		progressImage.setVisibility(View.VISIBLE);
		progressImage.getLayoutParams().width = 1;
		errorLayout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Script bridge holding a reference to its activity so page code can close it.
	 */
	public static class JsOperation {

		private WebActivity	activity;

		public JsOperation(WebActivity activity) {
			this.activity = activity;
		}

		@JavascriptInterface
		public void finish() {
			if (activity.setResultOnFinish) activity.setResult(RESULT_OK);
			activity.finish();
		}
	}
}
