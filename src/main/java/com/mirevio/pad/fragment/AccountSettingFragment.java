/*
 * Shows the signed-in user's nickname and avatar, and offers a back button and a logout button.
 * When the view is created and AppInfoUtil holds a non-empty ticket, it requests /user/getUserInfo
 * with that ticket, and the success callback fills the name text and the avatar image. Logout
 * sends the ticket to /user/logout. On success it clears the stored user info, pops the menubar
 * back to position 0 and stores user_login as false. Both requests show progress through the one
 * LoadingView that initViews creates.
 */
package com.mirevio.pad.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.net.view.LoadingView;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.ImageLoader2;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;

public class AccountSettingFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "AccountSettingFragment";

    private View rootView;
    private LoadingView loadingView;

    private ImageView avatarImage;
    private TextView nameText;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_acountsetting, null);
        // initViews must run before loadUserInfo: the request needs loadingView, and its callback
        // writes to nameText and avatarImage.
        initViews();
        // With an empty ticket no request is made, so the name and avatar keep whatever the layout
        // defines.
        if(!TextUtils.isEmpty(AppInfoUtil.getTicket())){
            loadUserInfo();
        }
        return rootView;
    }

    private void loadUserInfo() {
        ParamsBuilder params = new ParamsBuilder();
        params.put("ticket", AppInfoUtil.getTicket());
        JsonRequest.getJson("/user/getUserInfo",params.getParams(),UserData.class,loadingView,new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                // The cast holds because UserData.class is passed to getJson as the entity type.
                UserData user = (UserData) result;
                onUserInfo(user);
            }

            public void onUserInfo(UserData user) {
                showUserInfo(user);
            }
        });
    }

    protected void showUserInfo(UserData user) {
        Logger.d(TAG,"更新UI---------------");
        // Only nickname and avatar from user.data are shown.
        UserData.UserInfo info = user.data;
        nameText.setText(info.nickname);
        ImageLoader2.displayImage(0,avatarImage,info.avatar);
    }

    private void initViews() {
        avatarImage = (ImageView) rootView.findViewById(R.id.imgPersonalPic);
        ImageView backImage = (ImageView) rootView.findViewById(R.id.imgBack);
        backImage.setOnClickListener(this);
        Button logoutButton = (Button) rootView.findViewById(R.id.btnLoginOut);
        logoutButton.setOnClickListener(this);
        loadingView = new LoadingView(getActivity(),(RelativeLayout) rootView.findViewById(R.id.rlLoaderViewRoot));
        nameText = (TextView) rootView.findViewById(R.id.txtUserName);
    }

    @Override
    public void onClick(View v) {
        // Both ids get this fragment as their click listener in initViews.
        switch (v.getId()){
            // The cast assumes the hosting activity is MainActivity.
            case R.id.imgBack:
                ((MainActivity) getActivity()).popMenubarFragment();
                break;
            case R.id.btnLoginOut:
                // Without a ticket the logout button does nothing and no request is sent.
                if(!TextUtils.isEmpty(AppInfoUtil.getTicket())){
                    logout();
                }
                break;
        }
    }

    private void logout() {
        ParamsBuilder params = new ParamsBuilder();
        params.put("ticket",AppInfoUtil.getTicket());
        JsonRequest.getJson("/user/logout",params.addCommonParams(),EmptyEntity.class,loadingView,new EntityCallback() {

            @Override
            public void onSuccess(JsonEntity result) {
                EmptyEntity empty = (EmptyEntity) result;
                onLogoutResult(empty);
            }

            public void onLogoutResult(EmptyEntity empty) {
                // Stored user info is cleared before the menubar is popped and before the
                // user_login flag is written.
                AppInfoUtil.clearUserInfo();
                ((MainActivity) getActivity()).popMenubarToPosition(0);
                PreferenceUtil.putBoolean("user_login", false);
            }
        });
    }
}
