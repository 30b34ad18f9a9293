/*
 * Shows a choice of four login methods and, when one is picked, closes itself and opens the
 * matching login dialog. It runs in one of two modes chosen by dialogType. In authentication mode,
 * AUTHENTICATION_DIALOG is handed to the next dialog. In comment mode, the comment id, video id
 * and comment name are handed on instead. The handler given at construction is passed to each
 * login dialog it opens.
 */
package com.mirevio.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.global.AppConstants;

public class CommentLoginDialog extends Dialog {
	public static final String TAG = "CommentLoginDialog";
	/**
	 * dialogType value that puts the login dialogs in authentication mode; any other value,
	 * including the default 0, means comment mode.
	 */
	public static final int AUTHENTICATION_DIALOG = 2;
	private Handler handler;
	private int commentId;
	private int videoId;
	private String commentName;
	private String dialogTitle;
	private int dialogType;

	// 构造方法
	public CommentLoginDialog(Context context, int theme, Handler handler,
			int commentId, int videoId, String commentName) {
		// Comment mode: dialogType stays 0 and dialogTitle stays null, so the title from the
		// layout is kept.
		super(context, theme);
		setContentView(R.layout.dialog_comment_login);
		this.handler = handler;
		this.commentId = commentId;
		this.videoId = videoId;
		this.commentName = commentName;
		initControls();
	}

	public CommentLoginDialog(Context context, Handler handler,
			String dialogTitle, int dialogType) {
		// Authentication mode when dialogType is AUTHENTICATION_DIALOG. commentId and videoId stay 0
		// and commentName null, and the login dialogs receive dialogType instead.
		super(context, R.style.popup_dialog);
		setContentView(R.layout.dialog_comment_login);
		this.handler = handler;
		this.dialogTitle = dialogTitle;
		this.dialogType = dialogType;
		initControls();
	}

	// 初始化控件
	private void initControls() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// TextUtils.isEmpty treats null and "" alike, leaving the layout title in place for
		// either.
		if (!TextUtils.isEmpty(dialogTitle)) {
			tvTitle.setText(dialogTitle);
		}
		ImageView ivClose = (ImageView) findViewById(R.id.ivClose);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 新浪微博登录
		RelativeLayout rlSinaWeibo = (RelativeLayout) findViewById(R.id.rlSinaWeibo);
		rlSinaWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser is dismissed before the chosen login dialog is created and shown.
				dismiss();
				WebViewLoginDialog mDialog = null;
				// Weibo and QQ both open a web-view login with their own endpoint and labels; only
				// the argument list differs between the two modes.
				if (CommentLoginDialog.AUTHENTICATION_DIALOG == dialogType) {
					mDialog = new WebViewLoginDialog(getContext(),
							AppConstants.ApiEndpoints.WEIBO_LOGIN_URL, "新浪微博登录",
							"微博", dialogType,
							handler);
				} else {
					mDialog = new WebViewLoginDialog(getContext(),
							AppConstants.ApiEndpoints.WEIBO_LOGIN_URL, "新浪微博登录",
							"微博",
							R.style.popup_dialog, handler, commentId, videoId,
							commentName);
				}
				mDialog.show();
			}
		});
		// 腾讯QQ登录
		RelativeLayout rlTencentWeibo = (RelativeLayout) findViewById(R.id.rlTencentWeibo);
		rlTencentWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				WebViewLoginDialog mDialog = null;
				if (CommentLoginDialog.AUTHENTICATION_DIALOG == dialogType) {
					mDialog = new WebViewLoginDialog(getContext(),
							AppConstants.ApiEndpoints.QQ_LOGIN_URL, "腾讯ＱＱ登录",
							"QQ", dialogType,
							handler);
				} else {
					mDialog = new WebViewLoginDialog(getContext(),
							AppConstants.ApiEndpoints.QQ_LOGIN_URL, "腾讯ＱＱ登录",
							"QQ",
							R.style.popup_dialog, handler, commentId, videoId,
							commentName);
				}
				mDialog.show();
			}
		});
		// 微信登录
		RelativeLayout rlWeixin = (RelativeLayout) findViewById(R.id.rlWeixin);
		rlWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// WeChat login uses its own dialog class instead of the web view, with the same
				// split between modes.
				dismiss();
				WeixinLoginDialog mDialog = null;
				if (CommentLoginDialog.AUTHENTICATION_DIALOG == dialogType) {
					mDialog = new WeixinLoginDialog(getContext(),
							R.style.popup_dialog, handler, dialogType);
				} else {
					mDialog = new WeixinLoginDialog(getContext(),
							R.style.popup_dialog, handler, commentId, videoId,
							commentName);
				}
				mDialog.show();
			}
		});
		// 芒果登录
		RelativeLayout rlMango = (RelativeLayout) findViewById(R.id.rlMango);
		rlMango.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				MogoLogDialog mogoLogDialog = null;
				if (dialogType == CommentLoginDialog.AUTHENTICATION_DIALOG) {
					mogoLogDialog = new MogoLogDialog(getContext(),
							R.style.popup_dialog, handler, dialogType);
				} else {
					mogoLogDialog = new MogoLogDialog(getContext(),
							R.style.popup_dialog, handler, commentId, videoId,
							commentName);
				}
				mogoLogDialog.show();
			}
		});
	}

}
