/*
 * A base dialog for login flows. setUserLoginInfo(true) reads the stored ticket and then requests
 * the user's profile, saving it along with login flags in preferences. A result code of 10007
 * instead clears the stored login flag and ticket. The two sendLoginSuccessMessage variants post
 * to the Handler supplied at construction, using message codes defined by
 * VideoPlayerTabletFragment.
 */
package com.mirevio.pad.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mirevio.pad.fragment.VideoPlayerTabletFragment;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.UserData;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;

public abstract class LoginBaseDialog extends Dialog {

    /**
     * Both send methods call this directly, so it must be non-null before either is used.
     */
    protected Handler handler;
    /**
     * Starts null and is set only by the first successful response on this dialog. Later successes
     * keep the saved profile but still refresh the login time.
     */
    private UserData.UserInfo userInfo = null;
    /**
     * Only the four-argument constructor sets this, so otherwise it stays null and travels as null
     * in msg.obj.
     */
    protected String commentName;
    private String ticket;

    public LoginBaseDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    public LoginBaseDialog(Context context, int theme,
                           Handler handler, String commentName) {
        super(context, theme);

        this.handler = handler;
        this.commentName = commentName;
    }

    public LoginBaseDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.handler = handler;
    }

    /**
     * 登录成功时通过ticket取用户信息
     *
     * @param isSuccess 为true时才查询用户信息
     */
    public void setUserLoginInfo(boolean isSuccess) {

        // False does nothing at all, with no clearing of stored state.
        if (isSuccess) {
            // 读取ticket
            initVars();

            // 获取用户信息
            getUserinfo();
        }
    }

    /**
     * Must run before getUserinfo, because the request reads the ticket field.
     */
    private void initVars() {
        ticket = AppInfoUtil.getTicket();
    }

    /**
     * 通过ticket查询用户信息
     */
    private void getUserinfo() {

        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.put("ticket", ticket);

        // The response is parsed into UserData. Error results and transport failures both lead to
        // handlerUserInfoFailure.
        JsonRequest.getJson("/user/getUserInfo", paramsBuilder.getParams(), UserData.class, new EntityCallback<UserData>() {

            @Override
            public void onSuccess(UserData object) {
                if (null == userInfo) {
                    // The profile is persisted and user_login is set only here, while loginTime
                    // and type are written on every success.
                    userInfo = object.data;
                    // 保存用户信息
                    AppInfoUtil.saveUserInfo(userInfo);
                    // 保存用户登录状态
                    PreferenceUtil.putBoolean("user_login", true);
                }
                // 存储最新登录的时间
                PreferenceUtil.putLong("loginTime", System.currentTimeMillis());
                // 清空用户类型
                PreferenceUtil.putString("type", "");

            }

            @Override
            public void onError(int errorNo, String strMsg) {
                super.onError(errorNo, strMsg);
                // API error numbers and HTTP status codes share one handler, so a 10007 from
                // either path logs the user out locally.
                handlerUserInfoFailure(errorNo, strMsg);
            }

            @Override
            public void onFailure(int statusCode, String reason, Throwable error) {
                super.onFailure(statusCode, reason, error);
                handlerUserInfoFailure(statusCode, reason);
            }
        });
    }


    private void handlerUserInfoFailure(int statusCode, String reason) {

        // Only code 10007 clears user_login and the ticket and shows the reason. Other codes get
        // nothing here beyond the superclass callback call.
        if (statusCode == 10007) {
            // 清除用户登录标志
            PreferenceUtil.putBoolean("user_login", false);
            // 清除存储的ticket
            PreferenceUtil.putString("ticket", "");
            ToastUtil.showErrorToast(reason);
        }
    }

    /**
     * 登陆成功
     */
    public void sendLoginSuccessMessage(int commentId, int videoId) {

        // MSG_COMMIT_COMMENT carries the comment id, the video id and commentName;
        // MSG_RELOAD_DETAIL below carries no arguments.
        Message msg = new Message();
        msg.what = VideoPlayerTabletFragment.MSG_COMMIT_COMMENT;
        msg.arg1 = commentId;
        msg.arg2 = videoId;
        msg.obj = commentName;

        handler.sendMessage(msg);
    }

    /**
     * 登陆成功
     */
    public void sendLoginSuccessMessage() {
        Logger.log(LoginBaseDialog.class, "-------点播鉴权-----消息返回----");
        Message msg = new Message();
        // This variant sends the reload code with arg1, arg2 and obj left unset.
        msg.what = VideoPlayerTabletFragment.MSG_RELOAD_DETAIL;
        handler.sendMessage(msg);
    }
}
