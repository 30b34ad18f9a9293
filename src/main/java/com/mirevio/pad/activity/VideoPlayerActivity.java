/*
 * Video playback screen hosting one fragment chosen by device type: a tablet player fragment in
 * landscape fullscreen, or ArgsFragment in portrait on phones, both given the video id and name
 * from the intent. The fragment is saved into the instance state and restored from it when the
 * activity is recreated, so it is not rebuilt. startVideo and startVideoNamed are the entry
 * points; both check the network first and show an error toast instead of starting when it is
 * down. Key presses are forwarded to the tablet fragment.
 */
package com.mirevio.pad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mirevio.pad.R;
import com.mirevio.pad.fragment.ArgsFragment;
import com.mirevio.pad.fragment.VideoPlayerTabletFragment;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 视频播放页面
 * 
 */
public class VideoPlayerActivity extends BaseActivity {
    public static final String VIDEO_ID_KEY = "videoId";
    public static final String VIDEO_NAME_KEY = "videoName";
    private static final String contentKey = "mContent";
    private Fragment contentFragment;

    // 分享功能
    public final UMSocialService socialService = UMServiceFactory.getUMSocialService(
            "com.umeng.share", RequestType.SOCIAL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        // Missing extras give id 0 and a null name; startVideo never sets the name.
        int videoId = this.getIntent().getIntExtra(VIDEO_ID_KEY, 0);
        Logger.debug(VideoPlayerActivity.class, "---web -----videoId====" + videoId);
        String videoName = this.getIntent().getStringExtra(VIDEO_NAME_KEY);
        // Device type, window flag and orientation are chosen only on first creation; after
        // recreation the saved fragment is reused as it is.
        if (savedInstanceState == null) {
            if (AppInfoUtil.isTablet()) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                contentFragment = new VideoPlayerTabletFragment();
                ((VideoPlayerTabletFragment) contentFragment).setVideoInfo(videoId, videoName);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                contentFragment = new ArgsFragment();
                ((ArgsFragment) contentFragment).setValues(videoId, videoName);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            // Recovers the fragment stored by onSaveInstanceState under contentKey.
            contentFragment = getSupportFragmentManager().getFragment(savedInstanceState,
                    contentKey);
        }
        // The replace runs in both paths, so content_frame holds the fragment kept in
        // contentFragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, contentFragment).commit();
    }

    /**
     * 播放指定视频，过渡到播放页
     */
    public static void startVideo(Context context, int videoId) {
        Logger.debug(VideoPlayerActivity.class, "-------播放视频：" + videoId);
        // The context is cast to Activity for the transition, so callers must pass an Activity.
        if (NetworkUtil.isNetworkConnected()) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra(VIDEO_ID_KEY, videoId);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } else {
            ToastUtil.showErrorToast(R.string.network_unavailable);
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("player");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("player");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, contentKey, contentFragment);
    }

    /**
     * 播放指定视频，过渡到播放页
     */
    public static void startVideoNamed(Context context, int videoId, String videoName) {
        if (NetworkUtil.isNetworkConnected()) {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra(VIDEO_ID_KEY, videoId);
            intent.putExtra(VIDEO_NAME_KEY, videoName);
            // An Activity caller gets a result back under request code 1; any other context starts
            // the screen without a result or fade transition.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                context.startActivity(intent);
            }
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } else {
            ToastUtil.showErrorToast(R.string.network_unavailable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only the volume keys, goes to the tablet fragment first, and default
        // handling still follows.
        if (contentFragment instanceof VideoPlayerTabletFragment) {
            ((VideoPlayerTabletFragment) contentFragment).onVolumeKey(keyCode,event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
