/*
 * Registers a new account from an email, password and nickname, and offers email-domain
 * completions in a list under the email field as the user types. onClick validates the trimmed
 * fields and, guarded by registering, calls submitRegister. submitRegister uses the cached RSA
 * key, or downloads and caches one, before submitRegisterWithKey encrypts the password and posts
 * the form. On success the returned user is saved as logged in, and three menubar fragments are
 * popped. If the key download or the post fails, the progress bar is hidden, a toast is shown and
 * the email field is refocused with the cursor at its end.
 */
package com.mirevio.pad.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.adapter.AutoCompleteAdapter;
import com.mirevio.pad.net.HttpHelper;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.AppUtils;
import com.mirevio.pad.util.Base64Encoder;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.widget.CustomClearEditText;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 注册页
 * 
 */
public class RegisterFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "RegisterFragment";
    public static final int DEFAULT_INDEX = 0;
    /**
     * The order here is the order of suggestions in the list, since the watcher below tests each
     * entry in turn.
     */
    public static final String[] EMAIL_SUFFIXES = {"@qq.com", "@gmail.com", "@163.com", "@126.com", "@sina.com", "@vip.sina.com", "@sohu.com"};
    private View rootView;
    private InputMethodManager inputMethodManager;

    private TextView titleView;
    private CustomClearEditText emailEdit;
    private CustomClearEditText passwordEdit;
    private CustomClearEditText nicknameEdit;
    private ListView suggestionList;
    /**
     * Its public suggestions list is cleared and refilled on every text change, followed by
     * notifyDataSetChanged.
     */
    private AutoCompleteAdapter suggestionAdapter;
    private String account;
    private String password;
    private String nickname;
    private ProgressBar progressBar;
    
    /**
     * Set before a request chain starts. It is cleared by the key-download failure, by the
     * encryption failure, and in the register callback's onFinish.
     */
    private boolean registering = false;
    /**
     * Base64 text of the RSA-encrypted password, sent as both password fields.
     */
    String encryptedPassword = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_register, null);
        inputMethodManager = (InputMethodManager) getActivity()
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

        initViews();
        return rootView;
    }

    private void initViews() {
        ((ImageView) rootView.findViewById(R.id.imgBack)).setOnClickListener(this);

        titleView = (TextView) rootView.findViewById(R.id.txtRightbarTitle);
        titleView.setText(getActivity().getResources().getString(R.string.register_mogoaccount_str));

        emailEdit = (CustomClearEditText) rootView.findViewById(R.id.editEmail);
        passwordEdit = (CustomClearEditText) rootView.findViewById(R.id.editPwd);
        nicknameEdit = (CustomClearEditText) rootView.findViewById(R.id.editNickname);

        suggestionList = (ListView) rootView.findViewById(R.id.lsvAutoCompleteView);
        ((TextView) rootView.findViewById(R.id.btnRegister)).setOnClickListener(this);

        this.suggestionAdapter = new AutoCompleteAdapter(getActivity());
        this.suggestionList.setAdapter(this.suggestionAdapter);

        this.progressBar = (ProgressBar) rootView.findViewById(R.id.psbRegisterRequestBar);

        // Back or Enter closes the suggestion list. Returning false lets the key event continue to
        // its default handling.
        this.emailEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
                    suggestionList.setVisibility(View.GONE);
                }
                return false;
            }
        });

        this.emailEdit.addTextChangedListener(new TextWatcher() {
            int suffixCount = EMAIL_SUFFIXES.length;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputStr = s.toString();

                // Cleared first, so each edit yields suggestions for the current text only.
                suggestionAdapter.suggestions.clear();
                if (inputStr.length() > 0 && !inputStr.endsWith(".com")) {
                    for (int i = 0; i < suffixCount; i++) {
                        if (inputStr.indexOf("@") == -1) {
                            suggestionAdapter.suggestions.add(inputStr + EMAIL_SUFFIXES[i]);
                        } else {
                            String afterAt = inputStr.substring(inputStr.indexOf("@"));
                            if (!TextUtils.isEmpty(afterAt)) {
                                if (EMAIL_SUFFIXES[i].contains(afterAt)) {
                                    suggestionAdapter.suggestions.add(inputStr + EMAIL_SUFFIXES[i].substring(EMAIL_SUFFIXES[i].indexOf(afterAt) + afterAt.length()));
                                }
                            }
                        }
                    }

                    if (inputStr.endsWith(".com")) {
                        suggestionList.setVisibility(View.GONE);
                    }
                }

                suggestionAdapter.notifyDataSetChanged();
                // The list is hidden for empty input or input ending in ".com", and shown otherwise.
                suggestionList.setVisibility(inputStr.length() > 0 && !inputStr.endsWith(".com") ? View.VISIBLE : View.GONE);
            }
        });

        this.suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Concatenating with "" turns the adapter item into a String. setText fires
                // afterTextChanged again, and because every suffix ends in ".com", the chosen
                // address also leaves the list hidden there.
                emailEdit.setText("" + suggestionList.getAdapter().getItem(position));
                // Moves the cursor to the end of the inserted address.
                emailEdit.setSelection(emailEdit.getText().length());
                suggestionList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Dismisses the keyboard for all three fields, since any of them may hold focus.
     */
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        inputMethodManager.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imgBack:
            hideKeyboard();
            ((MainActivity) getActivity()).popMenubarFragment();
            break;

        case R.id.btnRegister:
            hideKeyboard();

            // All three fields are trimmed before the empty checks, so input made only of
            // whitespace is rejected.
            account = emailEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            nickname = nicknameEdit.getText().toString().trim();

            // Validation exits with break and leaves registering untouched, so a later tap can
            // still submit.
            if (TextUtils.isEmpty(account)) {
                ToastUtil.showErrorToast("账号不能为空");
                break;
            }

            if (TextUtils.isEmpty(password)) {
                ToastUtil.showErrorToast("密码不能为空");
                break;
            }

            if (TextUtils.isEmpty(nickname)) {
                ToastUtil.showErrorToast("昵称不能为空");
                break;
            }
            if (!registering) {
                registering = true;
                // Focus is cleared from whichever field holds it during the request. The network
                // failure paths later return focus to the email field.
                if (emailEdit.isFocused()) {
                    emailEdit.clearFocus();
                }

                if (nicknameEdit.isFocused()) {
                    nicknameEdit.clearFocus();
                }

                if (passwordEdit.isFocused()) {
                    passwordEdit.clearFocus();
                }

                submitRegister();
            }

            break;
        }
    }

    private void submitRegister() {
        progressBar.setVisibility(View.VISIBLE);
        // Shares the "rsaKey" preference with LoginFragment, so a key fetched on either screen
        // serves both.
        String key = PreferenceUtil.getString("rsaKey", "");
        Logger.log(TAG, "key------------" + key);
        if (TextUtils.isEmpty(key)) {
            HttpHelper.getRelative("/pad/getRsaKey", new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    // Same unwrapping as in LoginFragment: HEADER_LENGTH characters off the front,
                    // FOOTER_LENGTH off the end, then newlines removed. A body shorter than both
                    // lengths together is treated as a failure.
                    if (responseString == null || responseString.length() < AppUtils.HEADER_LENGTH + AppUtils.FOOTER_LENGTH) {
                        onFailure(statusCode, headers, responseString, null);
                        return;
                    }
                    responseString = responseString.substring(AppUtils.HEADER_LENGTH);
                    responseString = responseString.substring(0, responseString.length() - AppUtils.FOOTER_LENGTH);
                    responseString = responseString.replaceAll("\n", "");
                    responseString = responseString.trim();
                    PreferenceUtil.putString("rsaKey", responseString);
                    submitRegisterWithKey(responseString);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showErrorToast("服务器忙，请稍后再试");
                    progressBar.setVisibility(View.GONE);
                    focusEmailFieldAtEnd();
                    // The register callback is never reached on this path, so the flag must be
                    // reset here.
                    registering = false;
                }
            });
        } else {
            submitRegisterWithKey(key);
        }
    }
    
    private void focusEmailFieldAtEnd() {
    	// Delegates to a static helper on EditUserInfoFragment that focuses the field and moves
    	// the cursor to its end.
    	EditUserInfoFragment.focusEditTextAtEnd(emailEdit);
    }

    private void submitRegisterWithKey(String key) {

        try {
            encryptedPassword = Base64Encoder.encode(AppUtils.rsaEncrypt(password.getBytes(), key));
        } catch (Exception e) {
            Logger.log(TAG, e.getMessage(), e);
            ToastUtil.showErrorToast("服务器忙，请稍后再试");
            // Clearing the cached key makes the next attempt download a fresh one. This path does
            // not refocus the email field.
            PreferenceUtil.putString("rsaKey", "");
            progressBar.setVisibility(View.GONE);
            registering = false;
            return;
        }

        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.put("username", account);
        paramsBuilder.put("password", encryptedPassword);
        // The same ciphertext fills both password and passwordConfirm, because the form has a
        // single password field.
        paramsBuilder.put("passwordConfirm", encryptedPassword);
        paramsBuilder.put("nickname", nickname);
        paramsBuilder.put("osType", "android");
        paramsBuilder.put("device", AppInfoUtil.getModel());

        JsonRequest.postJson("/user/reg",
                paramsBuilder.getParams(), UserData.class, new EntityCallback() {

                    @Override
                    public void onSuccess(JsonEntity entity) {
                        UserData userData = (UserData) entity;
                        handleUserData(userData);
                    }

                    @Override
                    public void onError(int errCode, String err) {
                        super.onError(errCode, err);
                        // Shows the message passed to the callback. registering itself is cleared
                        // in onFinish.
                        ToastUtil.showErrorToast(err);
                        progressBar.setVisibility(View.GONE);
                        focusEmailFieldAtEnd();
                    }

                    @Override
                    public void onFailure(int errCode, String err, Throwable t) {
                        super.onFailure(errCode, err, t);
                        ToastUtil.showErrorToast(err);
                        progressBar.setVisibility(View.GONE);
                        focusEmailFieldAtEnd();
                    }

                    @Override
                    public void onFinish() {
                    	super.onFinish();
                    	// onFinish is the only place this callback clears registering. The
                    	// key-download and encryption failures reset the flag themselves.
                    	registering = false;
                    }
                    
                    public void handleUserData(UserData userData){
                        // 保存用户信息
                        AppInfoUtil.saveUserInfo(userData.data);

                        progressBar.setVisibility(View.GONE);

                        ToastUtil.showSuccessToast("注册成功");
                        PreferenceUtil.putBoolean("user_login", true);
                        MainActivity mActivity = (MainActivity) getActivity();
                        if (mActivity != null) {
                            // Pops three fragments here against two on login, matching the case
                            // where this screen was opened from LoginFragment's register link. The
                            // returned fragment must be a UserWatchInfoFragment, or the cast
                            // throws.
                            UserWatchInfoFragment userWatchInfoFragment = (UserWatchInfoFragment) mActivity.popMenubarFragments(3);
                            userWatchInfoFragment.onLoginChanged(false);
                        }
                        // Unlike login, loginTime is written after navigation, and no analytics
                        // event is logged.
                        PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
                    }

                });
    }
}
