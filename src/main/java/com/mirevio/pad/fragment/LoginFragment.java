/*
 * Signs the user in with an account and password, encrypting the password with an RSA public key
 * that is fetched from the server and cached in preferences. onClick validates both fields and,
 * guarded by loggingIn, calls requestRsaKeyAndLogin. That method uses the cached key or downloads
 * one first, then submitLogin encrypts the password and posts the credentials. On success, user
 * data and login flags are stored and the menubar stack is popped to a UserWatchInfoFragment,
 * which is told the login changed. The screen also opens registration, or a password-recovery page
 * through a view intent.
 */
package com.mirevio.pad.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.AppUtils;
import com.mirevio.pad.util.Base64Encoder;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 登录页
 */
public class LoginFragment extends Fragment implements View.OnClickListener {

    public static final String LOG_TAG = "MogoLogFragment";

    private View rootView;
    private EditText accountNameEdit;
    private EditText passwordEdit;
    private InputMethodManager inputMethodManager;
    private ProgressBar progressBar;

    /**
     * Captured in onClick and read later by submitLogin, possibly after the key download
     * completes. They therefore hold the values from the moment of the tap.
     */
    private String account;
    private String password;
    /**
     * Set before a request chain starts and cleared on each failure path and in the login
     * callback's onFinish. While it is true, further login taps are ignored.
     */
    boolean loggingIn = false;
    /**
     * Base64 text of the RSA-encrypted password, rebuilt on each attempt.
     */
    String encryptedPassword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mogo_log, null);

        inputMethodManager = (InputMethodManager) getActivity()
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        initViews();
        return rootView;
    }

    private void initViews() {

        ((ImageView) rootView.findViewById(R.id.imgBack)).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.txtRightbarTitle)).setText(getActivity().getResources()
                .getString(R.string.use_mogoAccount_str));

        this.accountNameEdit = (EditText) rootView
                .findViewById(R.id.editAccountName);
        ((Button) rootView.findViewById(R.id.btnMogoLogin))
                .setOnClickListener(this);
        this.passwordEdit = (EditText) rootView.findViewById(R.id.editPassword);
        ((TextView) rootView.findViewById(R.id.tvRegister)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tvForgot_pwd)).setOnClickListener(this);

        progressBar = (ProgressBar) rootView
                .findViewById(R.id.psbLoginRequestBar);
    }

    @Override
    public void onClick(View v) {

        inputMethodManager.hideSoftInputFromWindow(accountNameEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        switch (v.getId()) {
        case R.id.btnMogoLogin:
            account = accountNameEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // These empty checks return before loggingIn is touched, so a validation error never
            // blocks a later attempt.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showErrorToast("账号不能为空");
                return;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtil.showErrorToast("密码不能为空");
                return;
            }

            if (!loggingIn) {
                loggingIn = true;
                requestRsaKeyAndLogin();
            }

            break;

        case R.id.tvRegister:
            ((MainActivity) getActivity()).openMenubarFragment(new RegisterFragment());
            break;

        case R.id.tvForgot_pwd:
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // ACTION_VIEW hands the recovery URL to whichever installed app handles it.
            intent.setData(Uri.parse(AppConstants.ApiEndpoints.FIND_PASSWORD_URL));
            startActivity(intent);
            break;

        case R.id.imgBack:
            ((MainActivity) getActivity()).popMenubarFragment();
            break;
        }
    }

    /**
     * 登录请求
     */
    private void requestRsaKeyAndLogin() {
        // The bar stays visible until a failure path or handleUserData hides it.
        progressBar.setVisibility(View.VISIBLE);
        // An empty stored key means none is cached, or it was cleared after a failed encryption,
        // so one is downloaded first.
        String key = PreferenceUtil.getString("rsaKey", "");
        Logger.log(LOG_TAG, "key------------" + key);
        if (TextUtils.isEmpty(key)) {
            HttpHelper.getRelative("/pad/getRsaKey", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    Logger.log(AppUtils.class, "responseString=" + responseString);
                    // Strips HEADER_LENGTH characters from the front and FOOTER_LENGTH from the
                    // end, then drops newlines so the cached key is a single line. For example, a
                    // 100-character body with a 10-character header and a 5-character footer
                    // leaves 85 characters before newline removal. A body shorter than the two
                    // lengths together is treated as a failure.
                    if (responseString == null || responseString.length() < AppUtils.HEADER_LENGTH + AppUtils.FOOTER_LENGTH) {
                        // Reuses the failure handler, so a too-short body resets the progress bar
                        // and loggingIn the same way a network error does.
                        onFailure(statusCode, headers, responseString, null);
                        return;
                    }
                    responseString = responseString.substring(AppUtils.HEADER_LENGTH);
                    responseString = responseString.substring(0,
                            responseString.length() - AppUtils.FOOTER_LENGTH);
                    responseString = responseString.replaceAll("\n", "");
                    responseString = responseString.trim();
                    // Cached before use so later logins skip the download. If encryption with this
                    // key throws, submitLogin clears it again.
                    PreferenceUtil.putString("rsaKey", responseString);
                    submitLogin(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showErrorToast("服务器忙，请重试");
                    progressBar.setVisibility(View.GONE);
                    // The login callback is never reached on this path, so the flag must be reset
                    // here or the login button would stay inert.
                    loggingIn = false;
                }
            });
        } else {
            submitLogin(key);
        }
    }

    private void submitLogin(String key) {
        try {
            // password.getBytes() uses the platform default charset. Any exception from encryption
            // or encoding aborts this attempt.
            encryptedPassword = Base64Encoder.encode(AppUtils.rsaEncrypt(password.getBytes(), key));
        } catch (Exception e) {
            ToastUtil.showErrorToast("服务器忙，请稍后再试");
            // Clearing the cached key makes the next attempt download a fresh one instead of
            // failing again on the same key.
            PreferenceUtil.putString("rsaKey", "");
            progressBar.setVisibility(View.GONE);
            loggingIn = false;
            return;
        }

        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.put("username", account);
        paramsBuilder.put("password", encryptedPassword);
        paramsBuilder.put("osType", "android");
        paramsBuilder.put("device", android.os.Build.MODEL);

        JsonRequest.postJson("/user/login",
                paramsBuilder.getParams(), UserData.class, new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity entity) {
                        UserData userData = (UserData) entity;
                        handleUserData(userData);
                    }

                    @Override
                    public void onError(int errCode, String err) {
                        super.onError(errCode, err);
                        progressBar.setVisibility(View.GONE);
                        // Shows the message passed to the callback. The progress bar is hidden
                        // here, while loggingIn is cleared in onFinish.
                        ToastUtil.showErrorToast(err);
                    }

                    @Override
                    public void onFailure(int errCode, String err, Throwable t) {
                        super.onFailure(errCode, err, t);
                        progressBar.setVisibility(View.GONE);
                        ToastUtil.showErrorToast(err);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        loggingIn = false;
                    }

                    public void handleUserData(UserData userData) {
                        // The login time, analytics event, user info and the user_login flag are
                        // all stored before any navigation.
                        PreferenceUtil.putLong("loginTime", System.currentTimeMillis());

                        AnalyticsUtil.logLogin(getActivity(), "通行证");

                        AppInfoUtil.saveUserInfo(userData.data);

                        PreferenceUtil.putBoolean("user_login", true);

                        MainActivity mActivity = (MainActivity) getActivity();
                        if (mActivity != null) {
                            // Relies on popMenubarFragments(2) returning a UserWatchInfoFragment;
                            // if it returns any other fragment, the cast throws.
                            UserWatchInfoFragment userWatchInfoFragment = (UserWatchInfoFragment) mActivity.popMenubarFragments(2);
                            userWatchInfoFragment.onLoginChanged(false);
                        }

                        // Runs even when the activity is null, so the bar is hidden on every
                        // successful login.
                        progressBar.setVisibility(View.GONE);

                        ToastUtil.showSuccessToast("登录成功");
                    }
                });
    }
}
