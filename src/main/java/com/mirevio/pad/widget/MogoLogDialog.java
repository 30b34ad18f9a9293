/*
 * Runs an account-and-password login inside a dialog. A login tap goes from onClick, which
 * validates the fields, to requestKeyAndLogin, which uses the RSA key cached in preferences under
 * "rsaKey" or fetches one from "/pad/getRsaKey", and then to getMogoLoginUser, which encrypts and
 * Base64-encodes the password and posts it with the user name to "/user/login". The isRequesting
 * flag is shared by all three steps and keeps a second tap from starting a parallel login. On
 * success the user data and login flags are saved and the dialog closes. A success message then
 * goes through the inherited handler, carrying the comment and video ids unless dialogType is the
 * authentication type.
 */
package com.mirevio.pad.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Base64Encoder;
import com.mirevio.pad.util.AppUtils;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.util.AnalyticsUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class MogoLogDialog extends LoginBaseDialog implements View.OnClickListener {
    public static final String TAG = "MogoLogFragment";

    private ProgressBar mogoLoginRequestBar;
    private EditText mogoEditAccountName;
    private EditText mogoEditPassword;

    private String userName;
    private String password;//用户输入的明文密码
    /**
     * Set in onClick before the first request; cleared when the key fetch fails, when encryption
     * fails, or in the login call's onFinish, so the login button works again.
     */
    boolean isRequesting = false;
    String pwdencode = "";//用户输入的密码的加密串
    /**
     * Set only by the comment constructor and sent back with the success message; otherwise they
     * stay 0.
     */
    private int commentId, videoId;
    private InputMethodManager inputMethodManager;
    /**
     * Set only by the second constructor; the comment constructor leaves it at 0, which is then
     * compared against CommentLoginDialog.AUTHENTICATION_DIALOG on success.
     */
    private int dialogType;

    //评论时的登陆dialog
    public MogoLogDialog(Context context, int theme, Handler handler, int commentId, int videoId, String commentName) {
        super(context, theme, handler, commentName);
        setContentView(R.layout.dialog_login_mango);
        this.commentId = commentId;
        this.videoId = videoId;
        inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Must follow setContentView, because initControls looks up views in the inflated layout.
        initControls();
    }

    public MogoLogDialog(Context context, int theme, Handler handler, int type) {
        super(context, theme, handler);
        setContentView(R.layout.dialog_login_mango);
        dialogType = type;
        inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        initControls();
    }

    private void initControls() {
        findViewById(R.id.ivClose).setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("星河视频帐号登录");
        mogoEditAccountName = (EditText) findViewById(R.id.editAccountName);//账号
        Button mogoBtnLogin = (Button) findViewById(R.id.btnMogoLogin);//登录按钮
        mogoBtnLogin.setOnClickListener(this);
        mogoEditPassword = (EditText) findViewById(R.id.editPassword);//密码

        findViewById(R.id.tvRegister).setOnClickListener(this);//注册按钮
        findViewById(R.id.tvForgot_pwd).setOnClickListener(this);//忘记密码按钮

        mogoLoginRequestBar = (ProgressBar) findViewById(R.id.psbLoginRequestBar);//加载框

    }

    @Override
    public void onClick(View v) {
        // Hides the keyboard for both fields before any branch, so it closes whichever control was
        // tapped.
        inputMethodManager.hideSoftInputFromWindow(mogoEditAccountName.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(mogoEditPassword.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.btnMogoLogin:
                userName = mogoEditAccountName.getText().toString();//登陆帐号
                password = mogoEditPassword.getText().toString();//密码

                // Each empty field shows a toast and returns before isRequesting is touched, so
                // the user can correct it and retry; the account is checked first.
                if (TextUtils.isEmpty(userName)) {
                    ToastUtil.showErrorToast("账号不能为空");

                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showErrorToast("密码不能为空");

                    return;
                }
                // A tap while a login is still running is ignored.
                if (!isRequesting) {
                    isRequesting = true;
                    requestKeyAndLogin();
                }
                break;
            case R.id.tvForgot_pwd://忘记密码
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(AppConstants.ApiEndpoints.FIND_PASSWORD_URL);
                intent.setData(uri);
                getContext().startActivity(intent);
                break;
        }
    }

    private void requestKeyAndLogin() {
        mogoLoginRequestBar.setVisibility(View.VISIBLE);
        // An empty result means no key is cached, which selects the network fetch; a non-empty key
        // skips straight to encryption.
        String cachedKey = PreferenceUtil.getString("rsaKey", "");
        Logger.debug(TAG, "key------------" + cachedKey);
        if (TextUtils.isEmpty(cachedKey)) {

            TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Also reached from onSuccess with a null throwable when the body is too
                    // short; resetting the bar and the flag lets the user try again.
                    ToastUtil.showErrorToast("服务器忙，请重试");
                    mogoLoginRequestBar.setVisibility(View.GONE);
                    isRequesting = false;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.debug(AppUtils.class, "responseString=" + responseString);
                    // Strips a fixed-length header and footer, then newlines. A response shorter
                    // than HEADER_LENGTH + FOOTER_LENGTH is treated as a failure.
                    if (responseString == null || responseString.length() < AppUtils.HEADER_LENGTH + AppUtils.FOOTER_LENGTH) {
                        onFailure(statusCode, headers, responseString, null);
                        return;
                    }
                    String key = responseString.substring(AppUtils.HEADER_LENGTH);
                    // For example, if HEADER_LENGTH were 5 and FOOTER_LENGTH 3, a 20-character
                    // body keeps characters 5 through 16, then drops newlines and surrounding
                    // whitespace.
                    String rsaKey = key
                            .substring(0, key.length() - AppUtils.FOOTER_LENGTH).replaceAll("\n",
                                    "").trim();
                    // Cached so later logins skip the fetch; getMogoLoginUser clears it again if
                    // encryption with it fails.
                    PreferenceUtil.putString("rsaKey", rsaKey);
                    getMogoLoginUser(rsaKey);
                }
            };

            HttpHelper.getRelative("/pad/getRsaKey", textHttpResponseHandler);
        } else {
            getMogoLoginUser(cachedKey);
        }
    }

    //加密密码后请求登录
    private void getMogoLoginUser(String rsaKey) {
        try {
            // String.getBytes() uses the platform default charset. Any exception here, such as one
            // from a malformed key, blanks the cached key so the next attempt fetches a new one.
            byte[] encryptedBytes = AppUtils.rsaEncrypt(password.getBytes(), rsaKey);
            pwdencode = Base64Encoder.encode(encryptedBytes);
        } catch (Exception e) {
            mogoLoginRequestBar.setVisibility(View.GONE);
            ToastUtil.showErrorToast("服务器忙，请稍后再试");
            PreferenceUtil.putString("rsaKey", "");
            isRequesting = false;
            return;
        }
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.put("username", userName);
        paramsBuilder.put("password", pwdencode);
        paramsBuilder.put("osType", "android");
        paramsBuilder.put("device", Build.MODEL);
        JsonRequest.postJson("/user/login", paramsBuilder.getParams(), UserData.class, new EntityCallback<UserData>() {
            @Override
            public void onSuccess(UserData userData) {
                // Records the login time in milliseconds before the returned user data is saved.
                PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
                AnalyticsUtil.logLogin(getContext(), "通行证");
                AppInfoUtil.saveUserInfo(userData.data);
                PreferenceUtil.putBoolean("user_login", true);
                setUserLoginInfo(false);
                mogoLoginRequestBar.setVisibility(View.GONE);
                ToastUtil.showSuccessToast("登录成功");
                dismiss();
                // The dialog is dismissed before the message is sent; the ids are sent for every
                // dialogType except AUTHENTICATION_DIALOG.
                if (CommentLoginDialog.AUTHENTICATION_DIALOG != dialogType) {
                    sendLoginSuccessMessage(commentId, videoId);
                } else {
                    sendLoginSuccessMessage();
                }
            }

            @Override
            public void onError(int code, String message) {
                // isRequesting is not cleared here; that is left to onFinish.
                super.onError(code, message);
                mogoLoginRequestBar.setVisibility(View.GONE);
                ToastUtil.showErrorToast(message);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, Throwable e) {
                super.onFailure(statusCode, errorMsg, e);
                mogoLoginRequestBar.setVisibility(View.GONE);
                ToastUtil.showErrorToast(errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // The only place the flag is cleared once the login request has been sent.
                isRequesting = false;
            }
        });
    }
}
