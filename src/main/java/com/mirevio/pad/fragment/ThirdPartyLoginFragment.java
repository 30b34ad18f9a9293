/*
 * Shows a third-party login screen: two buttons open a web login page, one opens the app's own
 * login form, and a WeChat QR code is fetched and then polled for a completed scan. Fetching the
 * code loads its image through QrImageListener; a loaded image starts pollHandler, which calls
 * /user/poll every 2 s with the code's token until a login arrives, the fragment pauses or is
 * destroyed, or 30 polls have run. The flags pollStopped and pollPaused, shared by the handler,
 * lifecycle methods and callbacks, decide whether the chain goes on. The QR view stays disabled
 * while a code is live and is enabled as a retry button after a failure or timeout.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.QrCodeData;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ThirdPartyLoginFragment extends Fragment implements
		View.OnClickListener {

	protected static final String LOG_TAG = "ThirdPartyLogFragment";
	private View rootView;
	private QrCodeData qrCodeData;
	private ImageView xinlangLogView;
	private ImageView qqLogView;
	private ImageView weixinQrView;
	private ProgressBar qrProgressBar;
	/**
	 * Shared between QrImageListener and onClick: set by a failed download, cleared by a completed
	 * one.
	 */
	boolean qrImageFailed = false;

	/**
	 * One listener serves every QR image load, so its remembered URLs persist across reloads.
	 */
	private QrImageListener qrImageListener = new QrImageListener();
	private final int pollLimit = 0;
	/**
	 * Polls sent for the current code; the handler stops at 30.
	 */
	private int pollCount = 0;
	/**
	 * Checked by the handler before each poll; true ends the 2 s chain at its next message.
	 */
	boolean pollStopped = false;
	/**
	 * Records in onPause that polling was live, so onResume can restart it.
	 */
	private boolean pollPaused = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_thirdpartlog, null);
		// A view recreated after onPause must poll again, so the stop flag and poll count are cleared.
		pollStopped = false;
		pollCount = 0;
		initViews();
		requestQrCode();

		return rootView;
	}

	private void initViews() {

		// header
		((ImageView) rootView.findViewById(R.id.imgBack))
				.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.txtRightbarTitle))
				.setText(getActivity().getResources().getString(
						R.string.thirdpartlog_title));

		// thirdpart login
		xinlangLogView = ((ImageView) rootView.findViewById(R.id.imgXinlanglog));
		xinlangLogView.setOnClickListener(this);
		qqLogView = ((ImageView) rootView.findViewById(R.id.imgQQlog));
		qqLogView.setOnClickListener(this);
		((LinearLayout) rootView.findViewById(R.id.llMogoLog))
				.setOnClickListener(this);
		qrProgressBar = (ProgressBar) rootView
				.findViewById(R.id.psbQRCodeRequestBar);
		weixinQrView = (ImageView) rootView.findViewById(R.id.imgWeixinRCode);
		weixinQrView.setOnClickListener(this);
		// Disabled until a failure turns it into a retry button, so taps on a live code do
		// nothing.
		weixinQrView.setEnabled(false);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.imgBack:
			((MainActivity) getActivity()).popMenubarFragment();
			// 设置请求二维码标记
			PreferenceUtil.putBoolean("isRequestQRCode", true);
			break;
		case R.id.llMogoLog:
			((MainActivity) getActivity())
					.openMenubarFragment(new LoginFragment());
			break;
		case R.id.imgWeixinRCode:
			// Disabled at once so repeated taps don't start parallel loads; showQrError enables it
			// again on failure.
			weixinQrView.setEnabled(false);
			view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
					R.anim.alpha_action));
			// qrImageFailed is true only after the image download failed. In that case the same image
			// URL is loaded again. Otherwise a new code is requested and the poll count starts
			// over.
			if (qrImageFailed) {
				// 加载新的
				qrProgressBar.setVisibility(View.VISIBLE);
				ImageLoader2.displayImage(0, weixinQrView,
						qrCodeData.data.image, qrImageListener);
			} else {
				pollStopped = false;
				pollCount = 0;
				requestQrCode();
			}
			break;
		case R.id.imgXinlanglog:
			openLoginPage(AppConstants.ApiEndpoints.WEIBO_LOGIN_URL, "新浪微博登录", "微博");
			break;
		case R.id.imgQQlog:
			openLoginPage(AppConstants.ApiEndpoints.QQ_LOGIN_URL, "腾讯ＱＱ登录", "QQ");
			break;
		default:
			break;
		}
	}

	private void requestQrCode() {

		// The progress bar stays visible until the image loads or showQrError hides it; onResume
		// reads that visibility to tell whether a code is on screen.
		qrProgressBar.setVisibility(View.VISIBLE);
		Logger.debug("jordan", "=====::" + "/user/qrcodeCreate");
		JsonRequest.getJson("/user/qrcodeCreate",
				QrCodeData.class, new EntityCallback() {
					@Override
					public void onSuccess(JsonEntity entity) {
						showQrCode((QrCodeData) entity);
					}

					public void showQrCode(QrCodeData entity) {
						qrCodeData = entity;
						// An empty image URL counts as a failure, shown without a toast.
						if (!TextUtils.isEmpty(qrCodeData.data.image)) {
							Logger.info(LOG_TAG, "————获取二维码图片--------------");
							ImageLoader2.displayImage(0,
									weixinQrView, entity.data.image, qrImageListener);
						} else {
							showQrError(null);
						}
					}

					@Override
					public void onFailure(int failCode, String content,
							Throwable error) {
						super.onFailure(failCode, content, error);
						showQrError(content);
					}

					@Override
					public void onError(int errorCode, String message) {
						super.onError(errorCode, message);
						showQrError(message);
					}
				});

	}

	private void showQrError(String content) {
		// Enabling the view turns it into a retry button; the toast appears only for a non-empty
		// message.
		weixinQrView.setEnabled(true);
		weixinQrView.setImageResource(R.drawable.ic_failure_rqcode);
		if (!TextUtils.isEmpty(content)) {
			ToastUtil.showShortToast(getActivity(), content);
		}
		qrProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling counts as live if it had not been stopped; setting pollStopped makes the next
		// queued message return without polling or rescheduling.
		pollPaused = !pollStopped;
		pollStopped = true;
		Logger.info(LOG_TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pollPaused) {
			pollPaused = false;
			pollStopped = false;
			// Restarts only when no poll message is queued (a queued one resumes by itself now
			// that pollStopped is false), a code exists, its image finished loading, and the view
			// is still disabled, meaning it is not in a failure state.
			if (!pollHandler.hasMessages(0) && qrCodeData != null
					&& qrProgressBar.getVisibility() == View.GONE
					&& !weixinQrView.isEnabled()) {
				pollHandler.obtainMessage(0, qrCodeData.data).sendToTarget();
			}
		}
	}

	@Override
	public void onDestroy() {
		Logger.info(LOG_TAG, "onDestroy");
		super.onDestroy();
		// Stops the chain so a queued message does nothing after destruction.
		pollStopped = true;
	}

	@SuppressLint("HandlerLeak")
	private Handler pollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The check runs before the poll: with polls at 0, 2, … 58 s, the 31st message at
			// about 60 s finds 30 and shows the expired code as a retry button.
			if (pollCount == 30) {
				Logger.info(LOG_TAG, "取消hanlder----------");
				pollHandler.removeMessages(0);
				// 更新二维码，设置为失败
				weixinQrView.setImageResource(R.drawable.ic_failure_rqcode);
				weixinQrView.setEnabled(true);
				pollStopped = true;
			}
			if (!pollStopped) {
				pollCount++;
				pollLogin((QrCodeData.QrCodeInfo) msg.obj);
				// The handled message is recycled after handleMessage returns, so a copy is queued
				// instead.
				pollHandler.sendMessageDelayed(Message.obtain(msg), 2000);
			}
		}
	};

	class QrImageListener extends SimpleImageLoadingListener {

		/**
		 * URLs already shown; only the first display of a URL fades in over 500 ms.
		 */
		final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			// Cleared on any completed load, so a later tap requests a new code.
			qrImageFailed = false;

			// With no bitmap, the progress bar stays visible and polling is not started.
			if (loadedImage == null)
				return;

			Logger.info(LOG_TAG,
					"--------------成功！！！！！！！！");
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !loadedUrls.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				loadedUrls.add(imageUri);
			}

			qrProgressBar.setVisibility(View.GONE);

			// 开始轮询登陆判断
			if (qrCodeData != null) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = qrCodeData.data;
				pollHandler.sendMessage(msg);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			Logger.info(
					LOG_TAG,
					"----------------下载二维码图片失败！！！！！！！！"
							+ failReason.getType());
			// Marks the failure so the next tap retries the download.
			qrImageFailed = true;

			showQrError(null);
		}
	}

	/**
	 * Sends one request per call; an error or failure only goes to the base callback, and the
	 * handler's schedule keeps polling.
	 */
	protected void pollLogin(QrCodeData.QrCodeInfo rqData) {
		Logger.info("jordan", "CUrl.POLL==/user/poll,requestCount=="
				+ pollCount + "===" + rqData.token);
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("token", rqData.token);
		JsonRequest.getJson("/user/poll", builder.getParams(), UserData.class,
				new EntityCallback() {
					@Override
					public void onSuccess(JsonEntity entity) {
						handleLoginResult((UserData) entity);
					}

					public void handleLoginResult(UserData entity) {
						// Removes the queued poll and sets pollStopped so no further request is
						// sent after login.
						pollHandler.removeMessages(0);
						AppInfoUtil.saveUserInfo(entity.data);
						PreferenceUtil
								.putBoolean("user_login", true);
						pollStopped = true;
						// 统计登陆
						AnalyticsUtil.logLogin(getActivity(), "微信");
						PreferenceUtil.putLong("loginTime",
								System.currentTimeMillis());// 登陆时间
						// The fragment may be detached by the time the reply arrives; popping
						// returns the fragment underneath, which must be a UserWatchInfoFragment.
						if (getActivity() != null) {
							((UserWatchInfoFragment) ((MainActivity) getActivity())
									.popMenubarFragment()).onLoginChanged(false);
						}
					}

					@Override
					public void onError(int errorCode, String message) {
						super.onError(errorCode, message);
					}

					@Override
					public void onFailure(int failCode, String content,
							Throwable error) {
						super.onFailure(failCode, content, error);
					}
				});

	}

	private void openLoginPage(String url, String title, String type) {
		// Without a connection an error toast is shown and nothing opens; otherwise the url, title
		// and type go to LoginWebFragment as arguments.
		if (NetworkUtil.isNetworkConnected()) {
			LoginWebFragment fragment = new LoginWebFragment();
			Bundle bundle = new Bundle();
			bundle.putString("type", type);
			bundle.putString("url", url);
			bundle.putString("title", title);
			fragment.setArguments(bundle);
			((MainActivity) getActivity()).openMenubarFragment(fragment);
		} else {
			ToastUtil.showErrorToast(R.string.network_unavailable);
		}
	}
}
