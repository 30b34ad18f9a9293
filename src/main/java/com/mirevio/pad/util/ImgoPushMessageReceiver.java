/*
 * Receives callbacks from the push library's receiver base class: bind and unbind results,
 * pass-through messages, notification clicks and tag operations. Each callback builds a text line
 * from its arguments and writes it to the debug log. Bind and unbind also set or clear the
 * registered flag in AppGlobals when errorCode is 0. Every callback except onUnbind then calls
 * appendToLog, which adds the line with a time stamp to the shared AppGlobals.pushLog and starts
 * MainActivity.
 */
package com.mirevio.pad.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.mirevio.pad.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息的receiver
 */
public class ImgoPushMessageReceiver extends FrontiaPushMessageReceiver {
    public static final String TAG = ImgoPushMessageReceiver.class.getSimpleName();

    /**
     * 绑定请求的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        // 绑定成功，设置已绑定flag
        if (errorCode == 0) {
            // Only a zero errorCode sets the flag; a failed bind is still logged and still reaches
            // appendToLog.
            AppGlobals.setPushRegistered(context, true);
        }

        appendToLog(context, responseString);
    }

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        String messageString = "透传消息 message=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);

        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            // Malformed JSON is caught and printed, so a bad customContentString never stops the
            // message from being logged.
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        appendToLog(context, messageString);
    }

    /**
     * 接收通知点击的函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        String notifyString = "通知点击 title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContentString;
        Log.d(TAG, notifyString);

        if (!TextUtils.isEmpty(customContentString)) {
            JSONObject customJson = null;
            // As in onMessage, a JSON parse error is printed and the click is still logged.
            try {
                customJson = new JSONObject(customContentString);
                if (!customJson.isNull("mykey")) {
                    customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        appendToLog(context, notifyString);
    }

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            请求id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Tag lists are joined through their toString, and null arguments appear as "null" in the
        // line.
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        appendToLog(context, responseString);
    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            请求id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> sucessTags, List<String> failTags, String requestId) {
        // Same format as onSetTags, with the lists holding the tags that were and were not
        // deleted.
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, responseString);

        appendToLog(context, responseString);
    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            tag列表
     * @param requestId
     *            请求id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, responseString);

        appendToLog(context, responseString);
    }

    /**
     * 解绑定的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码，0 - 成功
     * @param requestId
     *            请求id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unlike the other callbacks, this one does not call appendToLog, so an unbind neither
        // extends pushLog nor starts MainActivity.
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // 解绑定成功，设置未绑定flag
        if (errorCode == 0) {
            AppGlobals.setPushRegistered(context, false);
        }
    }

    /**
     * Grows AppGlobals.pushLog by one line per call and then brings MainActivity up, so each
     * logged push event also launches the main screen.
     */
    private void appendToLog(final Context ctx, String message) {
        Log.d(TAG, "updateContent");
        String logText = "" + AppGlobals.pushLog;

        // A newline is added only between entries, so the first entry has no leading blank line;
        // for example, an empty log becomes "HH-mm-ss: message" with the current time filled in.
        if (!logText.equals("")) {
            logText += "\n";
        }

        // The pattern gives 24-hour hours, minutes and seconds in the default time zone, with no
        // date part.
        SimpleDateFormat sdf = new SimpleDateFormat("HH-mm-ss");
        logText += sdf.format(new Date()) + ": ";
        logText += message;

        AppGlobals.pushLog = logText;
        // The intent sets only the target class and a flag and carries no extras, so MainActivity
        // receives none of the message text.
        Intent intent = new Intent();

        Logger.logDebug("pushdebug","======in ImgoPushMessageReceiver updateContent=====");

        // 启动页面
        intent.setClass(ctx.getApplicationContext(), MainActivity.class);
        // 这里加上这行代码，使非Activity类也能启动一个Activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.getApplicationContext().startActivity(intent);
    }
}
