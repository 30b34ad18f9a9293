/*
 * Settings screen: onCreateView inflates the layout, and initViews points every row, switch and
 * button at this fragment, which handles clicks in onClick and switch changes in onChanged. Switch
 * states are read from and written to PreferenceUtil under "remind_play" and "unwifi_download".
 * initUpdate shows the installed version and starts a Umeng update check; if an update exists, its
 * result is kept in updateResponse for the update row. Clearing the cache goes dialog, then
 * handler message, then clearCache, then deleteFolder. Logging out sends the ticket to
 * "/user/logout" and, on success, clears local login state and pops back.
 */
package com.mirevio.pad.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.net.JsonRequest;
import com.mirevio.pad.net.ParamsBuilder;
import com.mirevio.pad.net.callback.EntityCallback;
import com.mirevio.pad.net.entity.EmptyEntity;
import com.mirevio.pad.net.entity.JsonEntity;
import com.mirevio.pad.net.manager.P2pMgrHelper;
import com.mirevio.pad.util.AppInfoUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.ToastUtil;
import com.mirevio.pad.widget.CustomSlideSwitch;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.text.DecimalFormat;

public class SettingFragment extends Fragment implements View.OnClickListener, CustomSlideSwitch.OnChangedListener {

    public static final String TAG = "SettingFragment";
    private View rootView = null;
    private RelativeLayout accountAdviceFrame;
    private RelativeLayout cacheFrame;
    private RelativeLayout updateFrame;
    private ProgressBar progressBar;
    private TextView versionText;
    /**
     * Set only by the update callback when status 0 reports a newer version. While it is null, the
     * update row shows a toast instead of a dialog.
     */
    private UpdateResponse updateResponse;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment. Any message
     * it receives, whatever its what value, runs clearCache there after the dialog's click handler
     * has returned.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            clearCache();
        }
    };
    /**
     * Prevents a second logout request while one is pending; it is set in logout and cleared in
     * the request's onFinish.
     */
    boolean isLoggingOut = false;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated without a parent, so no container layout params are applied.
        // rootView is stored because initViews and deleteFolder look up views through it.
        rootView = inflater.inflate(R.layout.fragment_setting, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        ((Button) rootView.findViewById(R.id.btnLoginOut)).setOnClickListener(this);
        // The logout button is hidden for guests, and onClick also needs a non-empty ticket before
        // it calls logout.
        if (!AppInfoUtil.isUserLoggedIn()) {
            ((Button) rootView.findViewById(R.id.btnLoginOut)).setVisibility(View.GONE);
        }
        ((TextView) rootView.findViewById(R.id.txtCacheSize)).setText(getCacheSizeText());
        ((ImageView) rootView.findViewById(R.id.imgBack)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.txtRightbarTitle)).setText(this.getActivity().getResources().getString(R.string.setting_str));
        accountAdviceFrame = ((RelativeLayout) rootView.findViewById(R.id.rlAccountAdvicesFrame));
        accountAdviceFrame.setOnClickListener(this);
        cacheFrame = ((RelativeLayout) rootView.findViewById(R.id.rlWipeCacheFrame));
        cacheFrame.setOnClickListener(this);
        updateFrame = ((RelativeLayout) rootView.findViewById(R.id.rlUpdateAppFrame));
        updateFrame.setOnClickListener(this);
        ((CustomSlideSwitch) rootView.findViewById(R.id.switchInternetPro)).setOnChangedListener(this);
        ((CustomSlideSwitch) rootView.findViewById(R.id.switchInternetPro))
                .setChecked(PreferenceUtil.getBoolean("remind_play", true));
        ((CustomSlideSwitch) rootView.findViewById(R.id.switchDownloadPro)).setOnChangedListener(this);
        ((CustomSlideSwitch) rootView.findViewById(R.id.switchDownloadPro))
                .setChecked(PreferenceUtil.getBoolean("unwifi_download"));
        // The progress bar is shown during logout and cache deletion and hidden when each one
        // ends.
        progressBar = (ProgressBar) rootView.findViewById(R.id.psbRequestBar);
        versionText = (TextView) rootView.findViewById(R.id.tvVersion);
        // initUpdate runs last because it writes to versionText, which must already be assigned.
        initUpdate();
    }

    @Override
    public void onClick(View eventView) {
        // Each clickable id maps to one action; imgBack and a successful logout both leave this
        // screen through popMenubarFragment.
        switch (eventView.getId()) {
            case R.id.imgBack:
                ((MainActivity) getActivity()).popMenubarFragment();
                break;
            case R.id.btnLoginOut:
                // Example: with an empty ticket, or while a request is pending (isLoggingOut
                // true), the tap does nothing.
                if (!TextUtils.isEmpty(AppInfoUtil.getTicket()) && !isLoggingOut) {
                    logout();
                }
                break;
            case R.id.rlAccountAdvicesFrame:
                ((MainActivity) getActivity()).openMenubarFragment(new FeedbackFragment());
                break;
            case R.id.rlWipeCacheFrame:
                showClearCacheDialog();
                break;
            case R.id.rlUpdateAppFrame:
                showUpdateDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button clears the cache, by posting to handler rather than calling
     * clearCache directly; both buttons dismiss the dialog.
     */
    protected void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("清除缓存可能降低流畅度，确定要继续吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
        // The width from dialog_width is applied after show(), and the height wraps the content.
        int dw = (int) getResources().getDimension(R.dimen.dialog_width);
        ad.getWindow().setLayout(dw, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Saves each switch's new state at once under its preference key; other ids are ignored.
     */
    @Override
    public void onChanged(CustomSlideSwitch switchView, boolean checked) {
        switch (switchView.getId()) {
            case R.id.switchInternetPro://播放提醒
                PreferenceUtil.putBoolean("remind_play", checked);
                break;
            case R.id.switchDownloadPro://非WIFI缓存设置
                Logger.debug(TAG, "checkstate:" + checked);
                PreferenceUtil.putBoolean("unwifi_download", checked);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the installed version, then asks the Umeng agent for an update check with its
     * automatic popup turned off, so the only reaction is this listener's.
     */
    private void initUpdate() {
        versionText.setText(AppInfoUtil.getVersionName());
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                Logger.info("morgan", "===========1111:" + updateStatus);
                switch (updateStatus) {
                    // Only status 0 changes the UI. The version label gets a new-version icon
                    // whose bounds are set to its minimum size, as setCompoundDrawables needs, and
                    // shows the offered version; any other status leaves the installed version
                    // shown.
                    case 0: // has update
                        Drawable drawable = getResources().getDrawable(R.drawable.ic_version_new);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        versionText.setCompoundDrawables(drawable, null, null, null);
                        versionText.setText(updateInfo.version);
                        updateResponse = updateInfo;
                        break;
                    default:
                        break;
                }
            }
        });
        // forceUpdate starts the check now, so the listener above must already be registered to
        // receive the result.
        UmengUpdateAgent.forceUpdate(getActivity());
    }

    @Override
    public void onDestroyView() {
        // Clearing the agent's listener keeps a late update result from touching versionText and
        // resources after the view is gone.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroyView();
    }

    /**
     * Uses the response saved by the update listener. If no newer version was reported, or the
     * check has not returned yet, a toast says the app is current.
     */
    private void showUpdateDialog() {
        if (updateResponse != null) {
            UmengUpdateAgent.showUpdateDialog(getActivity(), updateResponse);
        } else {
            ToastUtil.showShortToast("当前已是最新版本！");
        }
    }

    /**
     * On success this clears the stored user info and the login flag, then pops the menubar
     * fragment and refreshes the user panel it returns to. isLoggingOut is reset in onFinish,
     * whatever the outcome.
     */
    private void logout() {
        isLoggingOut = true;
        progressBar.setVisibility(View.VISIBLE);
        // The request carries the current ticket plus the common parameters, and the response is
        // parsed as EmptyEntity.
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("ticket", AppInfoUtil.getTicket());
        JsonRequest.getJson("/user/logout", builder.addCommonParams(), EmptyEntity.class, new EntityCallback() {
            @Override
            public void onSuccess(JsonEntity en) {
                handleLogoutSuccess((EmptyEntity) en);
            }

            public void handleLogoutSuccess(EmptyEntity result) {
                progressBar.setVisibility(View.GONE);
                AppInfoUtil.clearUserInfo();
                PreferenceUtil.putBoolean("user_login", false);
                // popMenubarFragment is called only while the fragment is still attached. Its
                // return value is the fragment shown next, which is told about the logout if it is
                // the user panel.
                Fragment fg = getActivity() != null ? ((MainActivity) getActivity()).popMenubarFragment() : null;
                // Opened on its own (from the download panel), settings has no user panel under it.
                if (fg instanceof UserWatchInfoFragment) {
                    ((UserWatchInfoFragment) fg).onLogout();
                }
                // The stored "type" preference is reset to an empty string after logout.
                PreferenceUtil.putString("type", "");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                super.onError(errorCode, errorMsg);
                // On a server error the spinner is hidden and the message is shown as a toast.
                // Local login state is left as it was, so the user can try again.
                progressBar.setVisibility(View.GONE);
                ToastUtil.showShortToast(getActivity(), errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg, Throwable error) {
                super.onFailure(statusCode, errorMsg, error);
                // A transport failure is handled the same way as a server error.
                progressBar.setVisibility(View.GONE);
                ToastUtil.showShortToast(getActivity(), errorMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isLoggingOut = false;
            }
        });
    }

    /**
     * Formats the total size of the image loader's cache directory with two decimals in B, K, M or
     * G, dividing by 1024 per step. Example: 1536 bytes falls in the K branch, 1536/1024 = 1.5,
     * giving "1.50K"; 512 bytes gives "512.00B".
     */
    private String getCacheSizeText() {
        String size;
        File rootFolder = StorageUtils.getCacheDirectory(getActivity());
        long num = computeFolderSize(rootFolder);
        DecimalFormat df = new DecimalFormat("#.00");
        if (num < 1024) {
            // Zero is written as "0B" directly, because the pattern "#.00" would format 0.0 as
            // ".00".
            if (num == 0) {
                size = num + "B";
            } else {
                size = df.format((double) num) + "B";
            }
        } else if (num < 1024 * 1024) {
            size = df.format((double) num / 1024) + "K";
        } else if (num < 1024 * 1024 * 1024) {
            size = df.format((double) num / (1024 * 1024)) + "M";
        } else {
            size = df.format((double) num / (1024 * 1024 * 1024)) + "G";
        }
        // A result starting with '.' gets a leading "0" so it reads as a number.
        if (size.charAt(0) == '.') {
            size = "0" + size;
        }
        return size;
    }

    /**
     * Asks P2pMgrHelper to clean its caches, then deletes the cache directory tree and shows a
     * success toast, all on the handler's thread.
     */
    private void clearCache() {
        P2pMgrHelper.getInstance().cleanAllCache();
        deleteFolder(StorageUtils.getCacheDirectory(getActivity()).getAbsolutePath());
        ToastUtil.showSuccessToast("清理成功");
    }

    /**
     * Sums file lengths depth-first. listFiles returns null for a plain file or an unreadable
     * directory, which then adds 0.
     */
    private long computeFolderSize(File rootFolder) {
        long total = 0;
        File[] files = rootFolder.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    total += computeFolderSize(files[i]);
                } else {
                    total += files[i].length();
                }
            }
        }
        return total;
    }

    /**
     * Deletes depth-first: children go first because File.delete only removes a directory once it
     * is empty, and the directory is removed only if its listing is then empty. Each recursion
     * level also sets the size label to "0B" and toggles the progress bar.
     */
    private void deleteFolder(String dirPath) {
        progressBar.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(dirPath)) {
            File dir = new File(dirPath);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolder(files[i].getAbsolutePath());
                }
            }
            if (!dir.isDirectory()) {
                dir.delete();
            } else {
                if (dir.listFiles().length == 0) {
                    dir.delete();
                }
            }

            ((TextView) rootView.findViewById(R.id.txtCacheSize)).setText("0B");
            progressBar.setVisibility(View.GONE);
        }
    }

}
