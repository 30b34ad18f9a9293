/*
 * Shows the offline download queue from DownloadManager as a list, with a shared
 * all-pause/all-start button, an edit mode for deleting tasks, and the free storage space. The
 * root view is inflated once in onCreate and returned by every onCreateView. initViews wires the
 * controls and calls loadTasks, which fills the list and registers a DownloadCacheListener as an
 * observer. onStop removes and nulls that observer, so the next onResume reloads the list and
 * registers again. The paused flag, persisted under "isPause", decides what the pause button does
 * next, and editMode decides what a row tap does.
 */
package com.mirevio.pad.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.pad.R;
import com.mirevio.pad.activity.LocalPlayerActivity;
import com.mirevio.pad.activity.MainActivity;
import com.mirevio.pad.adapter.OfflineDownloadAdapter;
import com.mirevio.pad.adapter.OfflineDownloadAdapter.DownloadViewHolder;
import com.mirevio.pad.download.DownloadManager;
import com.mirevio.pad.download.DownloadObserver;
import com.mirevio.pad.download.DownloadTask;
import com.mirevio.pad.util.AnalyticsUtil;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.NetworkUtil;
import com.mirevio.pad.util.PreferenceUtil;
import com.mirevio.pad.util.StorageUtil;
import com.mirevio.pad.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：离线缓存界面
 */
public class DownloadCacheFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "DownloadCacheFragment";
    private TextView allPauseText, editText, cancelText;// 全部暂停
    private RelativeLayout offlineView;
    private ListView listView;
    private OfflineDownloadAdapter adapter;
    /**
     * Observer registered with DownloadManager; null means the fragment is not listening, which
     * onResume takes as the signal to reload.
     */
    private DownloadCacheListener downloadListener;
    /**
     * 0 is normal mode; 1 is edit mode, where row taps toggle checkboxes and the edit button
     * deletes.
     */
    private int editMode = 0;// 编辑开关

    class NetworkStateListener implements NetworkUtil.NetworkChangeListener {

        @Override
        public void onNetworkChanged(int status) {
        }
    }

    private View rootView;
    public final int[] labelIcons = { R.drawable.ic_label_today_point,
            R.drawable.ic_label_week_point, R.drawable.ic_label_evenmore_point };
    public final int[] listIcons = { R.drawable.ic_list_today_point,
            R.drawable.ic_list_week_point, R.drawable.ic_list_evenmore_point };
    private List<DownloadTask> tasks = null;
    public static long CACHE_EXPIRE_MS = 30 * 60 * 1000;
    /**
     * True means the button shows the start label and a click resumes; false means a click pauses
     * all. Seeded from the "isPause" preference in initViews.
     */
    private boolean paused = false;
    /**
     * True only until the first loadTasks call, so initViews loads once per instance; later
     * reloads come from onResume.
     */
    private boolean needsLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and kept for the fragment's lifetime. initViews must run after
        // this because it looks up every control in this view.
        rootView = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_download_cache, null);
        initViews();
        active = true;
    }

    /**
     * Set by updateAllPauseState and read when edit mode ends, to decide whether the pause button
     * comes back.
     */
    boolean pauseButtonVisible = false;
    /**
     * Cleared in onStop; while it is false, list-change callbacks skip the pause-button recount.
     */
    boolean active = true;

    @Override
    public void onStop() {
        super.onStop();
        // The observer is removed and nulled here so that onResume sees a null listener and
        // reloads. An exception from this teardown is caught so that the page-end analytics call
        // still runs.
        try {
            active = false;
            DownloadManager.removeObserver(downloadListener);
            downloadListener = null;
            NetworkUtil.unregisterNetworkListener(getActivity());
            listener = null;
        } catch (Exception ex) {
        }
        MobclickAgent.onPageEnd("user");

    }

    /**
     * Recounts task statuses to set the pause button's label and visibility; tasks must already be
     * loaded. Statuses 3 and 5 count as paused, 4 as finished. Example: statuses 3, 4 and 1 give
     * paused 1 and finished 1; 2 is not 3, so the all-pause label is shown with this.paused false.
     * Since finished 1 is not 3, the button stays visible outside edit mode. An empty list gives 0
     * + 0 == 0, so the start label is set and the button is then hidden.
     */
    public void updateAllPauseState() {
        int size = tasks.size();
        int finished = 0;
        // This local count shadows the paused field, so the field is written through this.paused.
        int paused = 0;
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() == 3
                    || task.getDownloadInfo().getStatus() == 5) {
                paused++;
            } else if (task.getDownloadInfo().getStatus() == 4) {
                finished++;
            }
        }
        if (paused + finished == size) {
            setButtonStyle(allPauseText,
                    R.drawable.selector_button_orange_border, R.string.allstart_str,
                    R.color.main_orange);
            this.paused = true;
        } else {
            setButtonStyle(allPauseText,
                    R.drawable.selector_button_orange_border, R.string.allpause_str,
                    R.color.main_orange);
            this.paused = false;
        }
        pauseButtonVisible = true;
        // When every task is finished there is nothing to pause or start, so the button is hidden.
        // In edit mode its current visibility is left unchanged.
        if (finished == size) {
            allPauseText.setVisibility(View.GONE);
            pauseButtonVisible = false;
        } else if (editMode == 0) {
            allPauseText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
        // a list stopped earlier reads the queue again and listens anew
        if (downloadListener == null) {
            loadTasks();
        }
        MobclickAgent.onPageStart("user");
    }

    /**
     * Fetches the tasks and switches between the list and the empty image. The first non-empty
     * load builds the adapter; later loads reattach the same adapter and notify it. An observer is
     * added only when none is registered, so repeated calls do not stack observers.
     */
    private void loadTasks() {
        needsLoad = false;
        tasks = DownloadManager.getTasks();
        if (tasks.size() == 0) {
            setListVisible(false);
        }
        // An empty list creates no adapter here; onListChanged creates one later if the list is
        // non-empty by then.
        if (tasks.size() != 0) {
            setListVisible(true);
            updateAllPauseState();
            if (adapter == null) {
                adapter = new OfflineDownloadAdapter(tasks, getActivity());
                listView.setAdapter(adapter);
            }else {
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
        if (downloadListener == null) {
            downloadListener = new DownloadCacheListener();
            DownloadManager.addObserver(downloadListener);
            if (!active) {
                active = true;
            }
        }
    }

    /**
     * Switches between the list with its pause and edit buttons and the empty-list image; each
     * branch sets the exact opposite visibilities.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            allPauseText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.imgEmptyDownloadList).setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
        } else {
            allPauseText.setVisibility(View.GONE);
            editText.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            rootView.findViewById(R.id.imgEmptyDownloadList).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate, so nothing is re-inflated and initViews does not run
        // again.
        return rootView;
    }

    /**
     * 初始化view
     */
    private void initViews() {
        allPauseText = (TextView) rootView.findViewById(R.id.txtAllPause);
        allPauseText.setOnClickListener(this);
        // The persisted pause state picks the first label; updateAllPauseState overwrites it once
        // tasks are loaded.
        paused = PreferenceUtil.getBoolean("isPause");
        if (paused) {
            setButtonStyle(allPauseText,
                    R.drawable.selector_button_orange_border, R.string.allstart_str,
                    R.color.main_orange);
        } else {
            setButtonStyle(allPauseText,
                    R.drawable.selector_button_orange_border, R.string.allpause_str,
                    R.color.main_orange);
        }

        updateMemoryStatus();

        cancelText = (TextView) rootView.findViewById(R.id.txtdownloadCancel);
        cancelText.setOnClickListener(this);

        offlineView = (RelativeLayout) rootView.findViewById(R.id.rlOfflineDownloadView);
        listView = (ListView) rootView.findViewById(R.id.offlineDownloadLsv);
        editText = (TextView) rootView.findViewById(R.id.txtdownloadEdit);
        editText.setOnClickListener(this);

        // In edit mode, a tap flips the row's checkbox and copies the new state into
        // adapter.checkStates at the same position. Otherwise it plays a finished task, or pauses
        // or starts an unfinished one.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DownloadTask task = tasks.get(position);
                if (1 == editMode) {
                    DownloadViewHolder viewHolder = (DownloadViewHolder) view
                            .getTag();
                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(false);
                    } else {
                        viewHolder.checkBox.setChecked(true);
                    }
                    boolean checkState = viewHolder.checkBox.isChecked();
                    adapter.checkStates.get(position).checked = checkState;
                } else {
                    // Status 4 is the one updateAllPauseState counts as finished; its saved file
                    // is played locally.
                    if (task.getDownloadInfo().getStatus() == 4) {
                        LocalPlayerActivity.start(getActivity(),
                                task.getDownloadInfo().getVideoId().intValue(), task.getDownloadInfo().getName(), task
                                        .getDownloadInfo().getFilePath());
                        AnalyticsUtil.logOfflinePlay(getActivity());
                    } else {
                        // Without a connection only a toast is shown. A running task is paused. A
                        // stopped task starts at once, unless isMobileDataAvailable is true and
                        // "unwifi_download" is off, in which case confirmCache asks first.
                        if (!NetworkUtil.isNetworkConnected()) {
                            ToastUtil.showErrorToast(R.string.network_unavailable);
                        } else if (task.isDownloading()) {
                            task.pause();
                        } else {
                            if (NetworkUtil.isMobileDataAvailable() && !PreferenceUtil.getBoolean("unwifi_download", false)) {
                                confirmCache(task);
                            } else {
                                task.startDownload();
                                // Once any task starts, the queue is no longer all paused, so the
                                // button flips to the all-pause label.
                                setButtonStyle(
                                        allPauseText,
                                        R.drawable.selector_button_orange_border,
                                        R.string.allpause_str, R.color.main_orange);
                                paused = false;
                            }
                        }
                    }
                }
            }
        });
        editMode = 0;
        if (adapter != null) {
            adapter.setMode(editMode, true);
        }
        setButtonStyle(editText, R.drawable.selector_edit_bg,
                R.string.edit_str, R.color.gray_record_framecolor);
        cancelText.setVisibility(View.GONE);
        if (pauseButtonVisible) {
            allPauseText.setVisibility(View.VISIBLE);
        }

        offlineView.setVisibility(View.VISIBLE);
        // Runs last so that every view the load touches is already bound; needsLoad limits this to
        // the first setup.
        if(needsLoad)loadTasks();
    }

    /**
     * Shown when resuming all while isMobileDataAvailable is true and "unwifi_download" is off.
     * The positive button opens the settings menubar instead of starting downloads, so paused
     * stays true.
     */
    private void showWifiWarning() {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.player_download_without_wifi)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FragmentActivity activity =getActivity();
                        // The dialog can outlive the fragment's attachment, so the activity is
                        // checked for null before the cast to MainActivity.
                        if(activity!=null ){
                            ((MainActivity)activity).showSettingsMenubar();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Asks before starting one task. On confirm, that task is allowed to download without wifi, is
     * started, and the button returns to all-pause. Cancelling leaves the task unchanged.
     */
    private void confirmCache(final DownloadTask task) {
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.player_download_without_wifi)
                .setNegativeButton("取消缓存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("继续缓存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        task.setAllowUnwifiDownload(true);
                        task.startDownload();
                        setButtonStyle(
                                allPauseText, R.drawable.selector_button_orange_border,
                                R.string.allpause_str, R.color.main_orange);
                        paused = false;
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows free space on external storage when it is mounted, otherwise on internal storage. It
     * is called at setup, after deletions and on list changes.
     */
    private void updateMemoryStatus() {
        if (StorageUtil.isExternalStorageMounted()) {
            ((TextView) rootView.findViewById(R.id.txtMemoryStatus)).setText("剩余空间"
                    + StorageUtil.formatSize(StorageUtil.getExternalAvailableSize()));
        } else {
            ((TextView) rootView.findViewById(R.id.txtMemoryStatus)).setText("剩余空间"
                    + StorageUtil.formatSize(StorageUtil.getInternalAvailableSize()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a connection, a click flips between pause-all and resume-all based on paused.
            // The result is then persisted under "isPause" and the list is redrawn. A resume that
            // hits the mobile-data check only opens showWifiWarning.
            case R.id.txtAllPause:// 全部暂停
                if (!NetworkUtil.isNetworkConnected()) {
                    ToastUtil.showErrorToast(R.string.network_unavailable);
                } else {
                    if (!paused) {
                        setButtonStyle(allPauseText,
                                R.drawable.selector_button_orange_border,
                                R.string.allstart_str, R.color.main_orange);
                        DownloadManager.pauseAll();
                        paused = true;
                    } else {
                        if (NetworkUtil.isMobileDataAvailable() && !PreferenceUtil.getBoolean("unwifi_download", false)) {
                            showWifiWarning();
                        } else {
                            DownloadManager.stopAll();
                            setButtonStyle(allPauseText,
                                    R.drawable.selector_button_orange_border,
                                    R.string.allpause_str, R.color.main_orange);
                            paused = false;
                        }
                    }
                    // Saved after every branch, including the warning branch, where the value is
                    // unchanged.
                    PreferenceUtil.putBoolean("isPause", paused);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.txtdownloadEdit:// 编辑
                toggleEditMode(editText);
                break;
            case R.id.txtdownloadCancel:// 取消
                // Leaves edit mode without deleting anything. It passes true to setMode, where the
                // edit toggle passes false. The pause button returns only if the last recount left
                // it visible.
                editMode = 0;
                adapter.setMode(editMode, true);
                setButtonStyle(editText, R.drawable.selector_edit_bg,
                        R.string.edit_str, R.color.gray_record_framecolor);
                cancelText.setVisibility(View.GONE);
                if (pauseButtonVisible) {
                    allPauseText.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two-step edit button. The first click enters edit mode, hides the pause button and relabels
     * itself as delete. The second click deletes the checked tasks and returns to normal mode. The
     * adapter is told the new mode after either step.
     */
    public void toggleEditMode(TextView editText) {
        if (editMode == 0) {
            cancelText.setVisibility(View.VISIBLE);
            allPauseText.setVisibility(View.GONE);
            setButtonStyle(editText,
                    R.drawable.selector_edit_delete, R.string.delete_str, R.color.sliding_menu_text_white);
            editMode = 1;
        } else {
            deleteSelected();
            setButtonStyle(editText, R.drawable.selector_edit_bg,
                    R.string.edit_str, R.color.gray_record_framecolor);
            editMode = 0;
        }
        adapter.setMode(editMode, false);
    }

    /**
     * 删除
     */
    private void deleteSelected() {
        // 隐藏取消
        cancelText.setVisibility(View.GONE);
        // tvAllPause显示全部暂停
        allPauseText.setVisibility(View.VISIBLE);

        // Each row's checked state is read from the holder of a view the adapter builds for that
        // index. Matching tasks are collected first and removed in one DownloadManager call, so
        // the indexes stay valid during the loop.
        List<DownloadTask> toDeletes = new ArrayList<DownloadTask>();
        DownloadViewHolder holder;
        for (int i = 0; i < tasks.size(); i++) {
            holder = (DownloadViewHolder) adapter.getView(i, null, null).getTag();
            boolean checked = holder.checkBox.isChecked();
            Logger.log(TAG, "i=" + i + ",checkstate=" + checked);
            if (checked) {
                toDeletes.add(this.tasks.get(i));
            }
        }
        DownloadManager.removeTasks(toDeletes);
        updateMemoryStatus();
        adapter.notifyDataSetChanged();
    }

    public NetworkStateListener listener;

    /**
     * 设置button样式
     */
    private void setButtonStyle(TextView textView, int backgroundRes, int textResId, int textColorResId) {
        // The background is always applied. Text and color need getResources, which throws when
        // the fragment is not attached, so they are applied only while added.
        textView.setBackgroundResource(backgroundRes);
        if (isAdded()) {
            textView.setText(getResources().getString(textResId));
            textView.setTextColor(getResources().getColor(textColorResId));
        }
    }

    /**
     * On each list change, builds the adapter if the list has become non-empty. It then shows the
     * empty view for an empty list, or reapplies the edit mode and recounts the pause button while
     * active.
     */
    class DownloadCacheListener implements DownloadObserver {

        @Override
        public void onListChanged() {
            // An adapter can only be built with an attached activity; otherwise creation waits for
            // a later change.
            if (adapter == null && tasks != null && tasks.size() != 0 && getActivity() != null) {
                adapter = new OfflineDownloadAdapter(tasks, getActivity());
                listView.setAdapter(adapter);
                setListVisible(true);
            }
            if (adapter != null) {
                if (tasks == null || tasks.size() == 0) {
                    setListVisible(false);
                } else {
                    adapter.setMode(editMode, false);
                    // Returning here also skips the memory-status update below.
                    if (!active) {
                        return;
                    }
                    updateAllPauseState();
                }
            }
            updateMemoryStatus();
        }

        @Override
        public void onTaskUpdated(DownloadTask task) {

        }
    }
}
