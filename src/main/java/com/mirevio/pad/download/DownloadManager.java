/*
 * Keeps a single static, process-wide list of download tasks and decides which one starts next. On
 * class load it rebuilds the tasks from stored DownloadInfo rows ordered by operate time, turns
 * status 1 and 5 into 2, sorts them and tries to start one. activateNextTask does nothing while
 * any task has status 1; otherwise it starts the first task with status 2 or 5. Changes reach
 * observers through eventHandler: notifyListChanged and notifyTaskUpdated post messages, and
 * handleMessage calls every registered observer on the handler's thread. Status 4 marks a finished
 * task, and sortTasks and the finished/unfinished getters split the list on it.
 */
package com.mirevio.pad.download;

import android.os.Handler;
import android.os.Message;

import com.mirevio.pad.db.DownloadInfo;
import com.mirevio.pad.db.DownloadInfoDao;
import com.mirevio.pad.global.PadApplication;
import com.mirevio.pad.util.Logger;
import com.mirevio.pad.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 下载管理器
 * 
 */
public class DownloadManager {

    private static final String TAG = "DownloadManager";
    private static final int MSG_REFRESH = 1;
    /**
     * Created lazily by addObserver, so it stays null until the first registration; the handler
     * checks for that.
     */
    private static List<DownloadObserver> observers;
    /**
     * Shared by every caller; getTasks hands out this same instance.
     */
    private static List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private static final int MSG_ACTIVATE = 1;
    private static final int MSG_TASK_UPDATE = 2;

    /**
     * Created with no Looper argument, so it is bound to the Looper of the thread that first loads
     * this class. Observer callbacks run there.
     */
    public static Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_REFRESH:
                // With no observers the message is simply dropped.
                if (observers == null || observers.size() == 0) {
                    return;
                }
                for (DownloadObserver observer : observers) {
                    observer.onListChanged();
                }
                break;
            case MSG_TASK_UPDATE:
                if (observers == null || observers.size() == 0) {
                    return;
                }
                DownloadTask task = (DownloadTask) msg.obj;
                for (DownloadObserver observer : observers) {
                    observer.onTaskUpdated(task);
                }
                break;

            default:
                break;
            }
        }
    };

    static {
        // The static block runs once per class load, so this check only guards against entries
        // already present.
        if (tasks.size() == 0) { //避免重复获取下载信息
            // 数据库加载所有下载项目
            List<DownloadInfo> allInfo = PadApplication.getDaoSession().getDownloadInfoDao().queryBuilder()
                .orderAsc(DownloadInfoDao.Properties.OperateTime).list();

            if (allInfo != null) {
                for (DownloadInfo downloadInfo : allInfo) {
                    DownloadTask downloader = new DownloadTask(downloadInfo, false);
                    tasks.add(downloader);
                    // Statuses 1 and 5 are changed to 2 on the in-memory info, so after a restart
                    // activateNextTask can pick these tasks up again.
                    if (downloader.getDownloadInfo().getStatus() == 1 || 
                            downloader.getDownloadInfo().getStatus() == 5) {
                        downloader.getDownloadInfo().setStatus(2);
                    }
                }
                sortTasks();//排序
            }
        }
        // Runs even when nothing was loaded; with an empty list it starts nothing.
        activateNextTask();
    }

    public static void sortTasks() {
        // Unfinished tasks are placed first and finished ones last, each group ascending by
        // operate time. For example, finished at 30 and unfinished at 20 and 10 become 10, 20, 30.
        List<DownloadTask> finish = new ArrayList<DownloadTask>();
        List<DownloadTask> unfinish = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() == 4) {
                finish.add(task);
            } else {
                unfinish.add(task);
            }
        }
        //按照operateTime排序
        Collections.sort(finish, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByOperateTime((DownloadTask) lhs, (DownloadTask) rhs);
            }
            public int compareByOperateTime(DownloadTask o1, DownloadTask o2) {
                long lhsTime = o1.getDownloadInfo().getOperateTime();
                long rhsTime = o2.getDownloadInfo().getOperateTime();
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            }
        });
        Collections.sort(unfinish, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByOperateTime((DownloadTask) lhs, (DownloadTask) rhs);
            }
            public int compareByOperateTime(DownloadTask o1, DownloadTask o2) {
                long lhsTime = o1.getDownloadInfo().getOperateTime();
                long rhsTime = o2.getDownloadInfo().getOperateTime();
                return lhsTime < rhsTime ? -1 : (lhsTime == rhsTime ? 0 : 1);
            }
        });
        // Clears and refills the same list object, so references obtained from getTasks see the
        // new order.
        tasks.clear();
        tasks.addAll(unfinish);
        tasks.addAll(finish);

        notifyListChanged();
    }

    public static List<DownloadInfo> getAllDownloadInfos() {
        DownloadInfoDao dao = PadApplication.getDaoSession().getDownloadInfoDao();
        // Reads the database directly, not the task list, so the result is in query order and
        // reflects stored rows.
        List<DownloadInfo> infos = dao.queryBuilder().list();
        return infos;
    }

    public static List<DownloadTask> getTasks() {
        // Returns the live list; changes made by callers change the manager's state.
        return tasks;
    }

    public static List<DownloadTask> getFinishedTasks() {
        List<DownloadTask> finishList = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() == 4) {
                finishList.add(task);
            }
        }
        return finishList;
    }

    public static List<DownloadTask> getUnfinishedTasks() {
        List<DownloadTask> unfinishList = new ArrayList<DownloadTask>();
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() != 4) {
                unfinishList.add(task);
            }
        }
        return unfinishList;
    }

    public static void addTask(DownloadInfo info,boolean isOverWifi) {
        // A task whose URL is already present is only logged, and the existing task is kept.
        if (findTaskByUrl(info.getUrl(), tasks) != null) {
            Logger.warn(TAG, "Downloader is exist");
        } else {
            DownloadTask task = new DownloadTask(info,isOverWifi);
            tasks.add(task);
            PreferenceUtil.putBoolean("download_need_refresh", true);
            // The new task starts only if activateNextTask finds it eligible and no task has
            // status 1.
            activateNextTask();
        }
    }

    /**
     * Synchronized on the class, together with canActivateTask, so the check and the start are not
     * interleaved between threads.
     */
    public synchronized static void activateNextTask() {
        Logger.debug("DownloadLog","activateDownloader");
        if (!canActivateTask()) {
            Logger.debug("DownloadLog","cannot activateDownloader");
            return;
        }
        for (DownloadTask task : tasks) {
            Logger.debug("DownloadLog","downloader status："+task.getDownloadInfo().getStatus());
            // Tasks are checked in list order, so after sortTasks the oldest waiting task wins.
            if (task.getDownloadInfo().getStatus() == 2 || task.getDownloadInfo().getStatus() == 5) {
                Logger.debug("DownloadLog","get a downloader task to activate");
                task.startDownload();
                return;
            }
        }
    }

    /**
     * Starts the matching task directly, without the canActivateTask check.
     */
    public static void startByVideoId(int videoId) {
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getVideoId() == videoId) {
                task.startDownload();
                return;
            }
        }
    }

    public static void stopAll() {
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() != 4) {
                // Every unfinished task is put into waiting; activateNextTask then chooses which
                // one starts.
                task.setWaiting();
            }
        }
        activateNextTask();
    }
    
    /**
     * Only sets status fields to 3; it calls nothing on the tasks and sends no notification.
     */
    public static void pauseAll() {
        Logger.debug("DownloadLog", "pause all");
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getStatus() == 2 || 
                    task.getDownloadInfo().getStatus() == 5||
                    task.getDownloadInfo().getStatus() == 1) {
                task.getDownloadInfo().setStatus(3);
            }
        }
    }

    public static void removeByVideoId(int videoId) {
        boolean activateNext = false;
        for (DownloadTask task : tasks) {
            if (task.getDownloadInfo().getVideoId() == videoId) {
                if (task.isDownloading()) {
                    activateNext = true;
                }
                task.cancel();
                // Breaking right after the removal ends the loop before the iterator can see the
                // modified list.
                tasks.remove(task);
                break;
            }
        }
        // Observers are notified even when no task matched the id.
        notifyListChanged();
        if (activateNext) {
            activateNextTask();
        }
    }

    public static void removeTasks(List<DownloadTask> tasksToRemove) {
        if (tasksToRemove == null || tasksToRemove.size() == 0) {
            return;
        }
        boolean activateNext = false;
        for (DownloadTask task : tasksToRemove) {
            if (task.isDownloading()) {
                activateNext = true;
            }
            // Every task is cancelled first, and all are removed from the shared list in one pass
            // afterwards.
            task.cancel();
        }
        tasks.removeAll(tasksToRemove);
        notifyListChanged();
        if (activateNext) {
            activateNextTask();
        }
    }

    //通知列表中更新数据
    public static void notifyListChanged() {
        // Posted rather than called directly, so observers run later on the handler's thread, not
        // in the caller's.
        eventHandler.sendEmptyMessage(MSG_REFRESH);
    }

    //通知有任务的状态变化
    public static void notifyTaskUpdated(DownloadTask task) {
        Message msg = new Message();
        msg.what = MSG_TASK_UPDATE;
        msg.obj = task;
        eventHandler.sendMessage(msg);
    }

    public static void addObserver(DownloadObserver observer) {
        if (observer != null) {
            if (observers == null) {
                observers = new ArrayList<DownloadObserver>();
            }
            // Adding the same observer twice has no effect.
            if (observers.contains(observer)) {
                return;
            } else {
                observers.add(observer);
            }
        }

    }

    public static void removeObserver(DownloadObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    //是否可以激活的下载任务
    public synchronized static boolean canActivateTask() {
        // Counts tasks with status 1 and allows a start only when there are none.
        int activeNum = 0;
        for (DownloadTask task : tasks) {
            activeNum += task.getDownloadInfo().getStatus() == 1 ? 1 : 0;
        }
        if (activeNum < 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first task reporting isDownloading, or null when none is.
     */
    public static DownloadTask getRunningTask() {
        DownloadTask task = null;
        for (DownloadTask t : tasks) {
            if (t.isDownloading()) {
                task = t;
                break;
            }
        }
        return task;
    }

    private static DownloadTask findTaskByUrl(String downloadUrl, List<DownloadTask> downloadTasks) {
        // A null list yields null, as if nothing matched.
        if (downloadTasks != null) {
            for (DownloadTask task : downloadTasks) {
                if (task.getDownloadInfo().getUrl().equals(downloadUrl)) {
                    return task;
                }
            }
        }
        return null;
    }

    public static boolean containsVideo(int videoId) {
        for(DownloadTask task:tasks){
            if(videoId == task.getDownloadInfo().getVideoId().intValue()){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a path only for a finished task (status 4) with this id, and null otherwise.
     */
    public static String getFilePathByVideoId(int id) {
        for(DownloadTask task:tasks){
            if(id == task.getDownloadInfo().getVideoId().intValue() && 
                    task.getDownloadInfo().getStatus()==4){
                return task.getDownloadInfo().getFilePath();
            }
        }
        return null;
    }

}
