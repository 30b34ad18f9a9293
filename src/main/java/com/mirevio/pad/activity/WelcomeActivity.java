/*
 * Runs the launch screen. onCreate makes the window fullscreen, fixes orientation by device type,
 * and shows a channel icon and the version name. On phones it shows only a dialog. The dialog's
 * button requests a download URL and opens it in a viewer, falling back to the apkUrl default. On
 * tablets it registers push if needed and starts a chain of requests: recommend, then categories,
 * then the RSA key fetch, each started from the previous onFinish. It then calls showSplash, which
 * may display a cached ad image. A splash timer either goes straight to the main screen or fades
 * out the start layout. An ad timer then shrinks the ad away and goes to the main screen. The back
 * key cancels both timers and finishes.
 */
package com.mirevio.pad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.rallerel.imgo.vast.VastAdLoader;
import com.mirevio.pad.R;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.AnimationEndListener;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.callback.TickCountDown;
import com.mirevio.pad.net.entity.FilterPart;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.PhoneAppDownload;
import com.mirevio.pad.net.entity.RecommendPage;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AppGlobals;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.AppUtils;
import com.mirevio.pad.util.DisplayUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

/**
 * 广告页
 * 
 */
public class WelcomeActivity extends BaseActivity {

	private RelativeLayout startLayout;
	private ImageView adImage;
	/**
	 * Set true only after the cached ad image is decoded and shown. It selects which branch the
	 * splash timer and the fade listener take.
	 */
	private boolean adShown;
	private String adFilePath;
	/**
	 * Kept so releaseAdResources can detach and recycle it.
	 */
	private Bitmap adBitmap;
	/**
	 * Both timers are kept in fields so the back key can cancel them. Either may still be null at
	 * that point.
	 */
	private TickCountDown splashTimer;
	private TickCountDown adTimer;
	/**
	 * Default download address. onSuccess of the phone download request overwrites it.
	 */
	public String apkUrl = "http://download.vendor.example/app/android/player.apk";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (AppInfoUtil.isTablet()) { //设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else { //竖屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_newwelcome);
		startLayout = (RelativeLayout) findViewById(R.id.app_start_layout);
		adImage = (ImageView) findViewById(R.id.ad_image);
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new VastAdLoader(WelcomeActivity.this).processBootAdClick();
			}
		});
		ImageView channelIcon = (ImageView) findViewById(R.id.ivChannelIcon);
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			// The channel icon appears only for one specific UMENG_CHANNEL meta-data value.
			String channel = appInfo.metaData.getString("UMENG_CHANNEL");
			if ("360dev".equals(channel)) {
				channelIcon.setVisibility(View.VISIBLE);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		String versionName = AppInfoUtil.getVersionName();
		((TextView) findViewById(R.id.tvVersionName)).setText(versionName);
		// On phones nothing below starts the splash or the main screen, so the dialog button is
		// the only action offered.
		if(!AppInfoUtil.isTablet()){ //手机安装给出提示并下载应用
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("此应用为HD版,不适合手机使用,请下载手机版芒果TV")
			.setTitle("提示")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// onSuccess replaces apkUrl. onFinish then opens apkUrl as it stands, so the
					// default address is used when onSuccess has not set it.
					JsonRequest.getJson("/pad/getDownloadUrl", new ParamsBuilder().addCommonParams(), PhoneAppDownload.class, null, new EntityCallback() {
						@Override
						public void onSuccess(JsonEntity jsonEntity) {
							PhoneAppDownload download = (PhoneAppDownload) jsonEntity;
							apkUrl = download.data.url;
						}

						@Override
						public void onFinish() {
							super.onFinish();
							Logger.print("tester", "==========1111" + apkUrl );
							Uri uri = Uri.parse(apkUrl);
							Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(urlIntent);
						}
					});
				}
			});
			AlertDialog  noticeDialog = builder.create();
			noticeDialog.show();
		}else{
			//注册baidu推送
			if(!AppGlobals.isPushBound(getApplicationContext())) {
				// Push is started only while AppGlobals reports it as unbound, which avoids
				// registering twice.
				PushManager.startWork(getApplicationContext(), 0,
						AppGlobals.getMetaValue(this, "api_key"));
			}
			// The requests are started before the splash so they run while it is showing.
			loadRecommendData();
			showSplash();
		}
		
		Logger.print("tester", "========dpi:" + DisplayUtil.getScreenDensityDpi());
	}

	private void showSplash() {
		setFullscreenFlags();

		startLayout.setVisibility(View.VISIBLE);
		adImage.setVisibility(View.GONE);
		// The stored path is URL-encoded and is decoded before use. A null or empty value means no
		// ad, and the splash-only path runs.
		adFilePath = PreferenceUtil.getString("ad_file_path", null);
		adShown = false;
		if (!TextUtils.isEmpty(adFilePath)) {
			adFilePath = URLDecoder.decode(adFilePath);
			Logger.logWithTag("adtest", "last ad file path:" + adFilePath);
			File file = new File(adFilePath);

			if (file.exists()) {
				Logger.logWithTag("adtest", "ad image exists");
				try {
					// The view is made visible before decoding. Both catch blocks hide it again,
					// and adShown stays false.
					adImage.setVisibility(View.VISIBLE);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = false;
					// Purgeable pixels and a 12 KB decode buffer reduce memory pressure on large
					// ad images.
					options.inPurgeable = true;
					options.inTempStorage = new byte[12 * 1024];
					FileInputStream fis = new FileInputStream(file);
					try {
						// The stream is closed in finally even when decoding throws.
						adBitmap = BitmapFactory.decodeFileDescriptor(fis.getFD(), null, options);
					} finally {
						fis.close();
					}
					// A failed decode returns null. It is turned into an exception so it shares
					// the same hide-and-skip handling.
					if (adBitmap == null) {
						throw new IOException("ad image cannot be decoded");
					}
					adImage.setImageBitmap(adBitmap);
					VastAdLoader vast = new VastAdLoader(this);
					// The impression is recorded only after the image is actually on screen.
					vast.processBootAdImpression();
					adShown = true;
					AnalyticsUtil.logAd(this);
				} catch (Exception e) {
					e.printStackTrace();
					adImage.setVisibility(View.GONE);
				} catch (OutOfMemoryError e1) {
					e1.printStackTrace();
					adImage.setVisibility(View.GONE);
				}
			} else {
				Logger.logWithTag("adtest", "ad image not exists");
			}
		}

		// A 200 ms fade of the start layout. When it ends, the ad phase begins, but only if an ad
		// is shown.
		AnimationSet hideAs = new AnimationSet(true);
		hideAs.setDuration(200);
		hideAs.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		hideAs.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (adShown) {
					final AnimationSet hideAdAs = new AnimationSet(true);
					hideAdAs.addAnimation(new AlphaAnimation(1.0f, 0.0f));
					// The ad fades while growing to 1.5 times its size around its own centre, over
					// 200 ms.
					hideAdAs.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
					hideAdAs.setDuration(200);
					hideAdAs.setAnimationListener(new AnimationEndListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							// The tag counts plays. The timer starts the animation and sets tag 1.
							// Its first end replays it and sets tag 2. The second end sees 2 and
							// stops, so it plays twice at most.
							if (adImage.getTag() != null
								&& ((Integer)adImage.getTag()).intValue() == 2) { //动画已运行
								return;
							}
							adImage.startAnimation(hideAdAs);
							adImage.setTag(2);
						}
					});
					// The ad_duration preference, or 1000 when unset, gives this timer's length.
					// The timer is created only after the splash fade ends.
					adTimer = new TickCountDown(
						PreferenceUtil.getInt("ad_duration", 1000)) {
						@Override
						public void onFinish() {
							adImage.startAnimation(hideAdAs);
							adImage.setTag(1);
							// The hide animation starts and the main screen is opened in the same
							// callback.
							goToMain();
						}
					};
					adTimer.start();
				} else {
					Logger.logForClass(WelcomeActivity.class, "-----无广告----------");
				}
			}
		});
		// The first timer, 2000 ms. Its branch depends on whether the ad decoded.
		splashTimer = new TickCountDown(2000L) {
			@Override
			public void onFinish() {
				super.onFinish();
				if (adShown) {
					startLayout.setVisibility(View.GONE);
					startLayout.startAnimation(hideAs);
				} else {
					// Without an ad, a boot ad is prefetched and the main screen opens
					// immediately, skipping both animations.
					PadApplication.prefetchBootAd();
					goToMain();
				}
			}
		};
		splashTimer.start();
	}
	
	/**
	 * Reverses setFullscreenFlags and frees the ad image memory.
	 */
	private void releaseAdResources(){
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the fullscreen bit and keeps the other window flags.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		adImage.setImageBitmap(null);
		if (adBitmap != null) {
			// The bitmap is recycled after the ImageView has let go of it, so the view never draws
			// a recycled bitmap.
			adBitmap.recycle();
			adBitmap = null;
		}
		System.gc();
	}

	private void setFullscreenFlags() {
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Sets the fullscreen bit alongside the existing flags. FLAG_LAYOUT_NO_LIMITS lets the
		// layout extend past the screen decorations.
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	private void goToMain() {
		startActivity(new Intent(this, MainActivity.class));
		// Finishes right after starting MainActivity, so back from the main screen does not return
		// here. The fade transition is applied last.
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 后退事件
			// Cancelling both timers stops a pending goToMain from opening the main screen after
			// the user has left. adTimer exists only once an ad phase starts, and splashTimer only
			// on tablets.
			if (adTimer != null) {
				adTimer.cancel();
			}
			if (splashTimer != null) {
				splashTimer.cancel();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A countdown that opens the main screen on finish and ignores ticks.
	 */
	class SplashCountDownTimer extends CountDownTimer {

		public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Logger.print("tester", "======in count onFinish=====");
			goToMain();
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	
	/**
	 * The response is only logged here. onFinish starts the categories request, which keeps the
	 * three requests in a fixed order.
	 */
	private void loadRecommendData(){
		JsonRequest.getJson(true, "/pad/recommend", ParamsBuilder.createCommonParams(), RecommendPage.class, new EntityCallback() {

			@Override
			public void onSuccess(JsonEntity jsonEntity) {
				Logger.print("tester", "======in getRecommendData onSuccess=====");
			}

			@Override
			public void onFinish() {
				loadCategories();
			}
		});
	}
	
	/**
	 * The result is not used here. Only after this request finishes does the RSA key fetch begin.
	 */
	private void loadCategories() {
		JsonRequest.getJson(true, "/pad/getCategorys", ParamsBuilder.createCommonParams(), FilterPart.class, new EntityCallback() {
			@Override
			public void onSuccess(JsonEntity jsonEntity) {
			}

			@Override
			public void onFinish() {
				AppUtils.fetchRsaKey();
			}
		});
	}

}
