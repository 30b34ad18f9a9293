/*
 * Wraps the Yfnet native P2P engine behind one shared instance. init hands the engine its config
 * paths, HTTP port and space limit, and registers onNotify as the engine's callback. createTask
 * then registers a YFP2pTask, and the other task methods pass that task's hash string to the
 * engine. Each task keeps its own status and hash string, and every per-task call except
 * createTask returns early until createTask has set both. Native results count as success when
 * non-negative; init and unInit are synchronized, the task methods are not.
 */
package com.rallerel.imgo.p2p;

import com.yunfan.net.TaskInfo;
import com.yunfan.net.Yfnet;

public class YFP2pMgr {
	/**
	 * Message ids the engine passes to onNotify. createTask also sends FINISH_DOWNLOAD itself when
	 * CreateTask returns 1.
	 */
	public static final int CALLBACK_ID_FINISH_DOWNLOAD = 0;
	public static final int CALLBACK_ID_FINISH_COPY_DOWNLOAD = 1;
	public static final int CALLBACK_ID_CACHESTORAGE_NOSPACE = 2;

	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = -1000;
	
	public static interface OnNotifyMsgListener{
		void onNotify(int nID, int nErrcode, String pData);
	}
	
	public static class Config {
		public String mConfigPath = null;
		public String mCachePath = null;
		public int mHttpport = 0;
		public int mMaxusespace = 0;
	}
	
	private static YFP2pMgr mInstance = null;
	
	private OnNotifyMsgListener mNotifyListener = null;
	
	private String mConfigPath = null;
	private String mCachePath = null;
	private int mHttpport = 0;
	private int mMaxusespace = 0;
	
	/**
	 * True only after a successful init. A later init calls unInit first, so the engine is cleared
	 * before it is set up again.
	 */
	private boolean mHasInit = false;
	
	/**
	 * Bounds of the port range that the -17 retry in init cycles through.
	 */
	private final int MAX_PORT_NUM = 40000;
	private final int MIN_PORT_NUM = 30000;
	
	private YFP2pMgr(){
	}
	
	public void setNotifyListener(OnNotifyMsgListener listener){
		mNotifyListener = listener;
	}
	
	/**
	 * The unsynchronized null check skips the lock once the instance exists. syncInit checks again
	 * under the class lock, so two first callers still share one instance.
	 */
	public static YFP2pMgr getInstance(){
		if(mInstance == null){
			syncInit();
		}
		return mInstance;
	}
	
	private static synchronized void syncInit(){
		if(mInstance == null){
			mInstance = new YFP2pMgr();
		}
	}
	
	/**
	 * Returns STATUS_ERROR for a null config, or on code -17 the state of the nested retry.
	 * Otherwise it returns the engine's state from Yfnet.Init; any other negative code leaves
	 * mHasInit false.
	 */
	public synchronized int init(Config config){
		if(config == null){
			return STATUS_ERROR;
		}
		
		int state = 0;
		
		if(mHasInit)
			unInit();
		
		mConfigPath = config.mConfigPath;
		mCachePath = config.mCachePath;
		mHttpport = config.mHttpport;
		mMaxusespace = config.mMaxusespace;
		state = Yfnet.Init(mConfigPath, mCachePath, mHttpport, mMaxusespace);
		if(!checkResOk(state)){
			switch (state) {
				// The port moves up by 10 and is written back into the caller's config before the
				// nested init. For example, 39995 becomes 40005, which is above 40000, so it wraps
				// to 30000. The state returned is the nested call's state.
				case -17: // retry with the next port
					config.mHttpport += 10;
					if(config.mHttpport > MAX_PORT_NUM)
						config.mHttpport = MIN_PORT_NUM;
					state = init(config);
				break;
	
				default:
				break;
			}
		}else{
			// The engine calls back by method name and JNI signature, here two ints and a String
			// returning void, so renaming onNotify or changing its parameters stops delivery.
			Yfnet.SetCallbackFunction(this, "onNotify", "(IILjava/lang/String;)V");
	
			mHasInit = true;
		}
		
		return state;
	}
	
	/**
	 * Forgets the stored config before clearing the engine; it runs whether or not init succeeded.
	 */
	public synchronized void unInit(){
		resetData();
		Yfnet.Clear();
		
		mHasInit = false;
	}
	
	private void resetData(){
		mConfigPath = null;
		mCachePath = null;
		mHttpport = 0;
		mMaxusespace = 0;
	}
	
	/**
	 * Target of the native callback; events are dropped while no listener is set.
	 */
	private void onNotify(int nID, int nErrcode, String pData){
		if(mNotifyListener != null)
			mNotifyListener.onNotify(nID, nErrcode, pData);
	}
	
	/**
	 * Only a task in STATUS_NONE reaches the engine, with one retry on a negative result. A task
	 * created earlier skips CreateTask, keeps result 0 and only refreshes its hash string. On
	 * success a new task moves to paused. For a DownloadTask the returned value becomes
	 * SetTaskDownload's result instead of CreateTask's.
	 */
	public int createTask(YFP2pTask task){
		if(task == null)
			return STATUS_ERROR;
		
		int result = 0;
		if(task.getStatus() == YFP2pTask.STATUS_NONE){
			result = Yfnet.CreateTask(task.mOrgUrl, task.mKeyUrl, task.mReferer, task.mHash);
			
			if(!checkResOk(result)){
				result = Yfnet.CreateTask(task.mOrgUrl, task.mKeyUrl, task.mReferer, task.mHash);
			}
		}
		
		if(!checkResOk(result)){
			result = STATUS_ERROR;
		}else{
			if(task.getStatus() == YFP2pTask.STATUS_NONE)
				task.setStatus(YFP2pTask.STATUS_PAUSE);
			// The hash string is built from the whole 40-byte buffer with the platform default
			// charset, and every later engine call uses it as the key.
			task.setStrHash(new String(task.mHash));
			
			// A CreateTask result of 1 goes to the listener as CALLBACK_ID_FINISH_DOWNLOAD with
			// the hash as data, before any download path is set.
			if(result == 1 && mNotifyListener != null){
				//notify
				mNotifyListener.onNotify(CALLBACK_ID_FINISH_DOWNLOAD, 0, task.getStrHash());
			}
			
			if(task instanceof YFP2pTask.DownloadTask){
				YFP2pTask.DownloadTask d = (YFP2pTask.DownloadTask)task;
				result = Yfnet.SetTaskDownload(task.getStrHash(), true, d.mDownPath);
			}
		}
		return result;
	}
	
	public void runTask(YFP2pTask task){
		// Tasks never created or already deleted are skipped, since the engine addresses tasks
		// only by hash string.
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		Yfnet.RunTask(task.getStrHash());
		task.setStatus(YFP2pTask.STATUS_RUNNING);
	}
	
	public void pauseTask(YFP2pTask task){
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		Yfnet.PauseTask(task.getStrHash());
		task.setStatus(YFP2pTask.STATUS_PAUSE);
	}
	
	public void deleteTask(YFP2pTask task){
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		Yfnet.DeleteTask(task.getStrHash());
		// Returning to STATUS_NONE with no hash lets the same task object go through createTask
		// again.
		task.setStatus(YFP2pTask.STATUS_NONE);
		task.setStrHash(null);
	}
	
	/**
	 * Returns null for a task not created, otherwise a new TaskInfo that QueryTaskInfo fills in.
	 */
	public TaskInfo getTaskInfo(YFP2pTask task){
		TaskInfo info = null;
		
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return info;
		
		info = new TaskInfo();
		Yfnet.QueryTaskInfo(task.getStrHash(), info);
		return info;
	}
	
	public void enableP2pUpload(boolean enabled){
		Yfnet.EnableUpload(enabled);
	}
	
	public void enableP2pDownload(boolean enabled){
		Yfnet.EnableP2pDownload(enabled);
	}
	
	public void SetTaskPlayingStatus(YFP2pTask task, boolean playing){
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		
		Yfnet.SetPlayingStatus(task.getStrHash(), playing);
	}
	
	public int getHttpport(){
		return mHttpport;
	}
	
	public void SetVideoDuration(YFP2pTask task, int seconds){
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		
		Yfnet.SetVideoDuration(task.getStrHash(), seconds);
	}
	
	public void CleanCache(){
		Yfnet.CleanCache();
	}
	
	public void SetPlayingPos(YFP2pTask task, long pos){
		if(task == null || task.getStatus() == YFP2pTask.STATUS_NONE || task.getStrHash() == null)
			return;
		
		Yfnet.SetPlayingPos(task.getStrHash(), pos);
	}
	
	/**
	 * Any non-negative result means success, so 1 from CreateTask counts as success too.
	 */
	private boolean checkResOk(int res){
		return res >= 0;
	}
}
