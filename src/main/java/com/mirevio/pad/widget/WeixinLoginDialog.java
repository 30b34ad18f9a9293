/*
 * Shows a WeChat QR-code login dialog: it fetches a code from the server, shows its image, then
 * polls the server with the code's token every two seconds until a login succeeds or 30 polls have
 * gone out. getQRCode fetches the code, QrImageListener starts the polling once the bitmap has
 * loaded, and each message that requestHandler handles sends one poll and schedules the next. The
 * fields data, requestCount, pollStopped and isQRCodeImgFailure carry the state between these
 * steps. Closing the dialog or a successful poll ends the loop.
 */
package com.mirevio.pad.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.QrCodeData;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.util.AnalyticsUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 微信登录的dialog
 * 
 */
public class WeixinLoginDialog extends LoginBaseDialog implements
		View.OnClickListener {
	protected static final String TAG = "WeixinLoginDialog";
	private ProgressBar psbQRCodeRequestBar;
	private ImageView imgWeixinRCode;
	/**
	 * True only after the image download failed; a tap on the image then reloads that image
	 * instead of requesting a new code.
	 */
	boolean isQRCodeImgFailure = false;
	/**
	 * Latest code response, null until the first success; the image listener reads it to start
	 * polling, and the reload path reads its image URL.
	 */
	private QrCodeData data;
	private QrImageListener qrImageListener = new QrImageListener();
	private final int MSG_POLL = 0; // 轮询获取成功
	/**
	 * Polls sent for the current code; at 2000 ms apart, the 30-poll limit gives each code about a
	 * minute.
	 */
	private int requestCount = 0;
	boolean pollStopped = false;
	private int dialogType;
	private int commentId;
	private int videoId;

	/**
	 * commentId and videoId stay 0 here; dialogType later picks which login-success message is
	 * sent.
	 */
	public WeixinLoginDialog(Context context, int theme, Handler handler,
			int dialogType) {
		super(context, theme, handler);
		this.dialogType = dialogType;
		// The layout must be set before initControls looks up views, and getQRCode needs the
		// progress bar that initControls finds.
		setContentView(R.layout.dialog_login_weixin);
		initControls();
		getQRCode();
	}

	/**
	 * dialogType stays 0 here, so the success branch is chosen by comparing 0 with
	 * CommentLoginDialog.AUTHENTICATION_DIALOG.
	 */
	public WeixinLoginDialog(Context context, int theme, Handler handler,
			int commentId, int videoId, String commentName) {
		super(context, theme, handler, commentName);
		setContentView(R.layout.dialog_login_weixin);
		this.commentId = commentId;
		this.videoId = videoId;
		initControls();
		getQRCode();
	}

	private void initControls() {
		ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("微信扫码登录");

		psbQRCodeRequestBar = (ProgressBar) findViewById(R.id.psbQRCodeRequestBar);
		imgWeixinRCode = (ImageView) findViewById(R.id.imgWeixinRCode);
		imgWeixinRCode.setOnClickListener(this);
		// The image stays disabled until a failure, so taps while loading or polling do not start
		// a second request.
		imgWeixinRCode.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivClose:
			// Removing queued messages alone would not stop a poll reply already on its way;
			// pollStopped also keeps handleMessage from rescheduling.
			requestHandler.removeMessages(MSG_POLL);
			pollStopped = true;
			dismiss();
			PreferenceUtil.putBoolean("isRequestQRCode", true);
			break;
		case R.id.imgWeixinRCode:
			imgWeixinRCode.setEnabled(false);
			v.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.alpha_action));
			// A failed image download reloads the same image from the code already fetched;
			// otherwise the old code has run out of polls, so a new code is requested and the poll
			// counter and pollStopped are reset.
			if (isQRCodeImgFailure) {
				psbQRCodeRequestBar.setVisibility(View.VISIBLE);
				ImageLoader2.displayImage(0, imgWeixinRCode,
						data.data.image, qrImageListener);
			} else {
				pollStopped = false;
				requestCount = 0;
				getQRCode();
			}
			break;
		default:
			break;
		}
	}

	private void getQRCode() {
		psbQRCodeRequestBar.setVisibility(View.VISIBLE);
		JsonRequest.getJson("/user/qrcodeCreate", QrCodeData.class,
				new EntityCallback<QrCodeData>() {
					@Override
					public void onSuccess(QrCodeData result) {
						data = result;
						// An empty image URL counts as a failure, but with no toast because there
						// is no message to show.
						if (!TextUtils.isEmpty(data.data.image)) {
							Logger.log(TAG, "————获取二维码图片--------------");
							ImageLoader2.displayImage(0, imgWeixinRCode,
									result.data.image, qrImageListener);
						} else {
							handleFailureQRCode(null);
						}
					}

					@Override
					public void onFailure(int statusCode, String error,
							Throwable t) {
						super.onFailure(statusCode, error, t);
						handleFailureQRCode(error);
					}

					@Override
					public void onError(int statusCode, String msg) {
						super.onError(statusCode, msg);
						handleFailureQRCode(msg);
					}
				});

	}

	/**
	 * Shared failure path: it makes the image tappable again for a retry, shows the failure
	 * drawable and toasts the server's message only if it is non-empty.
	 */
	private void handleFailureQRCode(String error) {
		imgWeixinRCode.setEnabled(true);
		imgWeixinRCode.setImageResource(R.drawable.ic_failure_rqcode);
		if (!TextUtils.isEmpty(error)) {
			ToastUtil.showShortToast(getContext(), error);
		}
		psbQRCodeRequestBar.setVisibility(View.GONE);
	}

	class QrImageListener extends SimpleImageLoadingListener {

		/**
		 * URIs already shown, so the 500 ms fade-in runs only the first time a URI appears; a
		 * reload of the same URI shows at once.
		 */
		final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			super.onLoadingComplete(imageUri, view, loadedImage);
			isQRCodeImgFailure = false;
			if (loadedImage != null) {
				Logger.log(TAG, "--------------成功！！！！！！！！");
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				psbQRCodeRequestBar.setVisibility(View.GONE);
				// Polling starts only after the image is on screen; msg.obj carries the QrCodeInfo
				// so that each later poll reuses its token.
				if (data != null) {
					Message msg = new Message();
					msg.what = MSG_POLL;
					msg.obj = data.data;
					requestHandler.sendMessage(msg);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			Logger.log(TAG, "----------------下载二维码图片失败！！！！！！！！"
					+ failReason.getType());
			// Marks the failure so that the next tap reloads the image instead of fetching a new
			// code.
			isQRCodeImgFailure = true;
			handleFailureQRCode(null);
		}

	}

	/*
	 * 轮询机制
	 */
	@SuppressLint("HandlerLeak")
	private Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The check runs before the increment: messages with requestCount 0 through 29 each
			// send a poll, which is 30 polls, and the next message stops the loop.
			if (requestCount == 30) { // 发送了30次请求，请求失败
				Logger.log(TAG, "取消hanlder----------");
				requestHandler.removeMessages(MSG_POLL);
				imgWeixinRCode
						.setImageResource(R.drawable.ic_failure_rqcode);
				imgWeixinRCode.setEnabled(true);
				pollStopped = true;
			}
			if (!pollStopped) {
				requestCount++;
				sendPollRequest((QrCodeData.QrCodeInfo) msg.obj);
				// A copy is queued because the handled message is recycled once handleMessage
				// returns.
				requestHandler.sendMessageDelayed(Message.obtain(msg),
						2000);
			}
		}
	};

	/**
	 * Sends one poll for the token. Errors and failures only go to the callback's defaults, so
	 * polling continues with the next scheduled message.
	 */
	protected void sendPollRequest(QrCodeData.QrCodeInfo obj) {
		Logger.log(TAG, "CUrl.POLL==/user/poll,requestCount=="
				+ requestCount);
		ParamsBuilder param = new ParamsBuilder();
		param.put("token", obj.token);
		JsonRequest.getJson("/user/poll", param.getParams(),
				UserData.class, new EntityCallback<UserData>() {
					@Override
					public void onSuccess(UserData result) {
						// Clearing queued messages and setting pollStopped both stop the poll loop;
						// pollStopped also stops a handleMessage already running.
						requestHandler.removeMessages(MSG_POLL);
						// 保存用户信息
						AppInfoUtil.saveUserInfo(result.data);
						PreferenceUtil.putBoolean("user_login", true);
						pollStopped = true;
						AnalyticsUtil.logLogin(getContext(), "微信");
						PreferenceUtil.putLong("loginTime",
								System.currentTimeMillis());
						// 设置登录后信息
						setUserLoginInfo(false);
						ToastUtil.showSuccessToast("登录成功");
						dismiss();
						// Dialogs not of the authentication type pass the comment and video ids on
						// with the success message.
						if (dialogType != CommentLoginDialog.AUTHENTICATION_DIALOG) {
							sendLoginSuccessMessage(commentId, videoId);
						} else {
							sendLoginSuccessMessage();
						}
					}

					@Override
					public void onError(int statusCode, String msg) {
						super.onError(statusCode, msg);
					}

					@Override
					public void onFailure(int statusCode, String error,
							Throwable t) {
						super.onFailure(statusCode, error, t);
					}
				});
	}
}
