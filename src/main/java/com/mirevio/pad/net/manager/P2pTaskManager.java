package com.mirevio.pad.net.manager;

import android.os.Handler;

import com.rallerel.common.animation.PlayerUtil;
import com.rallerel.imgo.p2p.YFP2pMgr;
import com.rallerel.imgo.p2p.YFP2pTask;
import com.rallerel.imgo.p2p.utils.YFTaskUtils;
import com.rallerel.imgo.p2p.utils.YFUrlUtils;
import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.AdCreative;
import com.rallerel.imgo.vast.model.VastAd;
import com.mirevio.pad.global.AppConstants;
import com.mirevio.pad.util.Logger;
import com.yunfan.net.TaskInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class P2pTaskManager {

	/**
	 * Message code posted to the handler for each type-2 engine notification.
	 */
	public static final int MSG_P2P_UPDATE = 0x111;

	/**
	 * Null before createP2pAdTasks and after a reset; list order follows creative order, and
	 * runNextAdTask and adTaskStatuses rely on the same indices.
	 */
	private List<YFP2pTask> adTasks = null;
	private YFP2pTask videoTask = null;
	// save status when pause task
	private List<Integer> adTaskStatuses = null;
	/**
	 * -1 means nothing saved; only a saved 0 makes resetStatusAndStart run the video task again.
	 */
	private int videoTaskSaveStatus = -1;

	private Handler handler = null;

	/**
	 * Set when the last ad finishes downloading and cleared whenever ad tasks are recreated or
	 * reset; while false, a newly created video task is positioned but not run.
	 */
	private boolean adsFinished = false;

	public P2pTaskManager(Handler handler) {
		this.handler = handler;
		// Registers the notify listener at once; a null handler only means type-2 notifications
		// are logged and dropped.
		initP2p();
	}

	/**
	 * pause all Ad and video task
	 */
	public void pauseAllTasks() {
		Logger.debug("txy", "pauseAllTasks=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			pauseP2pVideoTask();
			pauseP2pAdTasks();

			Logger.debug("txy", "=====pauseAllTasks");
		}
	}

	/**
	 * uninit p2p
	 */
	public void unInitP2p() {
		Logger.debug("txy", "unInitP2p=====");
		long startTime = System.currentTimeMillis();
		if (AppConstants.YF_PROXY_ENABLED) {
			
			// Detached before the tasks are dropped so later engine notifications no longer reach
			// runNextAdTask or the handler.
			YFP2pMgr.getInstance().setNotifyListener(null);
			resetP2pAllTasks();

			Logger.debug("txy", "=====unInitP2p cost:" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Create ad P2P task according Ad schedule
	 */
	public synchronized void createP2pAdTasks(VastAd adBase) {
		Logger.debug("txy", "createP2pAdTasks=====");
		if (AppConstants.YF_PROXY_ENABLED && adBase != null) {
			// remove the other task
			if (adTasks != null) {
				pauseP2pAdTasks();
				adTasks.clear();
				adTasks = null;
			}
			// create new Ad tasks
			adsFinished = false;
			adTasks = new ArrayList<YFP2pTask>();
			createAdTasks(adBase.getAdDetails());
			Logger.debug("txy", "=====createP2pAdTasks");
		}
	}

	/**
	 * will create P2P Task for main video
	 * 
	 * @param inputUrl
	 * @param otherCdn
	 * @param videoId
	 */
	public synchronized void createP2pVideoTask(String inputUrl, String otherCdn, String videoId) {
		Logger.debug("txy", "createP2pVideoTask=====");
		long startTime = System.currentTimeMillis();
		if (AppConstants.YF_PROXY_ENABLED && inputUrl != null && otherCdn != null) {
			// skip create new task when url is m3u8
			if (YFUrlUtils.isM3u8(inputUrl)) {
				return;
			} else {
				// remove the other task
				if (videoTask != null) {
					pauseP2pVideoTask();
					videoTask = null;
				}
			}
			String fixedUrl = YFUrlUtils.getMangoFixedUrl(inputUrl, otherCdn);
			Logger.e("txy", "createP2pVideoTask fixedUrl:" + fixedUrl);
			Logger.e("txy", "createP2pVideoTask url:" + inputUrl);
			videoTask = new YFP2pTask(inputUrl, fixedUrl, false);
			Logger.e("txy", "mP2pVideoTask.mReferer:" + videoTask.mReferer);
			Logger.debug("txy", "YFP2pMgr.getInstance().createTask=====");
			YFP2pMgr.getInstance().createTask(videoTask);
			Logger.debug("txy", "=====YFP2pMgr.getInstance().createTask");
			// Seek point = file length × saved progress ratio: 200,000,000 bytes at 0.25 gives
			// 50,000,000. It is 0 when there is no videoId or the engine has no info for the task.
			float progress = 0;
			if (videoId != null) {
				progress = PlayerUtil.getProgressRatio(videoId);
			}
			// skip to specified location
			long byteOffset = computeByteOffset(videoTask, progress);
			Logger.debug("txy", "=====YFP2pMgr getByteOffset :" + byteOffset);
			YFP2pMgr.getInstance().SetPlayingPos(videoTask, byteOffset);

			// Otherwise runNextAdTask starts the video task after the last ad finishes.
			if (adsFinished) {
				YFP2pMgr.getInstance().runTask(videoTask);
			}
			Logger.debug("txy", "=====createP2pVideoTask cost : " + (System.currentTimeMillis() - startTime));
		}
	}

	public String preparePlayVideo(String oriVideoUrl, String otherCdn, String videoId) {
		Logger.debug("txy", "preparePlayVideo=====");
		String resultUrl = oriVideoUrl;
		if (oriVideoUrl != null && otherCdn != null) {
			if (AppConstants.YF_PROXY_ENABLED && !YFUrlUtils.isM3u8(oriVideoUrl)) {
				// Ad downloads are paused first; an existing video task is reused, and a new one
				// is created only when none exists.
				pauseP2pAdTasks();
				if (videoTask == null) {
					createP2pVideoTask(oriVideoUrl, otherCdn, videoId);
				}
				runVideoTask();
				String localUrl = YFUrlUtils.getLocalUrl(oriVideoUrl, "127.0.0.1", YFP2pMgr.getInstance().getHttpport() + "");
				if (localUrl != null) {
					resultUrl = localUrl;
				}
				// if error, change back to oriUrl
				if (videoTask == null || videoTask.getStrHash() == null) {
					return oriVideoUrl;
				}
			}
			Logger.debug("txy", "=====preparePlayVideo");
		}
		return resultUrl;
	}

	public String preparePlayAd(String oriAdUrl) {
		Logger.debug("txy", "preparePlayAd=====");
		String resultUrl = oriAdUrl;
		if (AppConstants.YF_PROXY_ENABLED) {
			// A URL not in adTasks gets a fresh task that is not added to the list; a task still
			// at -1 is created and run now, out of the queued order.
			YFP2pTask task = YFTaskUtils.findTask(oriAdUrl, adTasks);
			if (task == null) {
				task = new YFP2pTask(oriAdUrl, oriAdUrl, true);
			}
			if (task.getStatus() == -1) {
				YFP2pMgr.getInstance().createTask(task);
				YFP2pMgr.getInstance().runTask(task);
			}
			String localUrl = YFUrlUtils.getLocalUrl(oriAdUrl, "127.0.0.1", YFP2pMgr.getInstance().getHttpport() + "");
			if (localUrl != null) {
				// The proxy URL gets a fixed marker appended, and only when a local URL was
				// produced.
				resultUrl = localUrl + "@#MongoTvAdLink#@";
			}
			// if error, change back to oriUrl
			if (task == null || task.getStrHash() == null) {
				return oriAdUrl;
			}
		}
		Logger.debug("txy", "=====preparePlayVideo");
		return resultUrl;
	}

	/**
	 * will create P2P Task for main video when not m3u8
	 * 
	 * @param srcUrl
	 * @param otherCdn
	 */
	public String preparePlayVideoUrl(String srcUrl, String otherCdn) {
		String resultUrl = srcUrl;
		// Unlike preparePlayVideo, this always replaces the video task and runs it at once,
		// whatever adsFinished says and without seeking.
		if (AppConstants.YF_PROXY_ENABLED && !YFUrlUtils.isM3u8(srcUrl)) {
			pauseP2pAdTasks();
			if (videoTask != null) {
				pauseP2pVideoTask();
				videoTask = null;
			}
			String fixedUrl = YFUrlUtils.getMangoFixedUrl(srcUrl, otherCdn);
			videoTask = new YFP2pTask(srcUrl, fixedUrl, false);
			YFP2pMgr.getInstance().createTask(videoTask);
			YFP2pMgr.getInstance().runTask(videoTask);
			String localUrl = YFUrlUtils.getLocalUrl(srcUrl, "127.0.0.1", YFP2pMgr.getInstance().getHttpport() + "");
			if (videoTask != null) {
				YFP2pMgr.getInstance().SetTaskPlayingStatus(videoTask, true);
			}
			if (videoTask != null && videoTask.getStrHash() != null) {
				resultUrl = localUrl;
			}
		}
		return resultUrl;
	}

	/**
	 * set video duration of the video task
	 * 
	 * @param duration
	 */
	public void setVideoDuration(int duration) {
		Logger.debug("txy", "=====setVideoDuration duration:" + duration);
		if (AppConstants.YF_PROXY_ENABLED) {
			if (videoTask != null) {
				YFP2pMgr.getInstance().SetVideoDuration(videoTask, duration);
			}
			Logger.debug("txy", "=====setVideoDuration");
		}
	}

	/**
	 * save task status; resetStatusAndStart restarts the saved running tasks
	 */
	public void saveTasksStatus() {
		Logger.debug("txy", "saveTasksStatus=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			if (adTasks != null) {
				// Each call replaces the earlier snapshot; when adTasks is null the previous ad
				// snapshot stays.
				adTaskStatuses = new ArrayList<Integer>();
				for (YFP2pTask task : adTasks) {
					adTaskStatuses.add(new Integer(task.getStatus()));
					Logger.debug("txy", "saveTasksStatus task.getStatus():" + task.getStatus());
				}
			}
			if (videoTask != null) {
				videoTaskSaveStatus = videoTask.getStatus();
				Logger.debug("txy", "saveTasksStatus mVideoTaskSaveStatus" + videoTaskSaveStatus);
			}
			Logger.debug("txy", "=====saveTasksStatus");
		}
	}

	/**
	 * reset task status after saveTasksStatus
	 */
	public void resetStatusAndStart() {
		Logger.debug("txy", "resetStatusAndStart=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			if (adTaskStatuses != null && adTasks != null) {

				for (int n = 0; n < adTaskStatuses.size(); n++) {
					// Only tasks saved as running (0) are restarted. The size check covers an ad
					// list replaced by a shorter one: snapshot [1,0,0] with two current tasks runs
					// index 1 only.
					if (adTaskStatuses.get(n) == 0 && n < adTasks.size()) {
						YFP2pMgr.getInstance().runTask(adTasks.get(n));
						Logger.debug("txy", "resetStatusAndStart run Ad ID:" + n);
					}
				}
			}
			if (videoTask != null && videoTaskSaveStatus == 0) {
				YFP2pMgr.getInstance().runTask(videoTask);
				Logger.debug("txy", "resetStatusAndStart runTask");
			}
			Logger.debug("txy", "=====resetStatusAndStart");
		}
	}

	/**
	 * check wifi settings
	 */
	public void enableUpload() {
		Logger.debug("txy", "enableUpload=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			P2pMgrHelper.checkWifiUpload();
			Logger.debug("txy", "enableUpload=====");
		}
	}

	/**
	 * init p2p system
	 */
	private void initP2p() {
		Logger.debug("txy", "initP2p=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			// Applies the Wi-Fi upload rule before listening for notifications.
			P2pMgrHelper.checkWifiUpload();

			// enable notify
			YFP2pMgr.getInstance().setNotifyListener(notifyListener);
			Logger.debug("txy", "=====initP2p");
		}
	}

	/**
	 * create ad tasks according input adInfo
	 * 
	 * @param adDetails
	 */
	private void createAdTasks(List<AdDetail> adDetails) {
		Logger.debug("txy", "createAdTask=====");
		long startTime = System.currentTimeMillis();
		if (adDetails != null) {
			// One task per creative across all ad details, in order; only the first is created and
			// run here, and the rest stay at -1 until runNextAdTask reaches them.
			for (Iterator<AdDetail> iterator = adDetails.iterator(); iterator.hasNext();) {
				AdDetail detail = iterator.next();
				for (AdCreative ad : detail.getCreatives()) {
					// setup task
					String source = ad.getUrl();
					String adUrl = source;
					Logger.e("txy", "createP2pAdTasks adUrl:" + adUrl);
					YFP2pTask task = new YFP2pTask(adUrl, adUrl, true);
					adTasks.add(task);
				}
			}

			if (adTasks.size() > 0) {
				YFP2pTask task = adTasks.get(0);
				YFP2pMgr.getInstance().createTask(task);
				YFP2pMgr.getInstance().runTask(task);
			}
		}
		Logger.debug("txy", "=====createAdTask cost time : " + (System.currentTimeMillis() - startTime));
	}

	/**
	 * run video task
	 */
	private void runVideoTask() {
		Logger.debug("txy", "runVideoTask=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			// A task already at 0 is left alone; otherwise it is marked as playing and then run.
			if (videoTask != null && videoTask.getStatus() != 0) {
				YFP2pMgr.getInstance().SetTaskPlayingStatus(videoTask, true);
				YFP2pMgr.getInstance().runTask(videoTask);
			}
			Logger.debug("txy", "=====runVideoTask");
		}
	}

	/**
	 * pause
	 */
	private void pauseP2pVideoTask() {
		Logger.debug("txy", "pauseP2pVideoTask=====");
		long startTime = System.currentTimeMillis();
		if (AppConstants.YF_PROXY_ENABLED) {
			// A task already at 1 is left alone; otherwise its playing mark is cleared and it is
			// paused.
			if (videoTask != null && videoTask.getStatus() != 1) {
				YFP2pMgr.getInstance().SetTaskPlayingStatus(videoTask, false);
				YFP2pMgr.getInstance().pauseTask(videoTask);
			}
			Logger.debug("txy", "=====pauseP2pVideoTask cost :" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * reset all P2P task
	 */
	public void resetP2pAllTasks() {
		Logger.debug("txy", "resetP2pAllTasks=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			// Pauses before dropping the tasks; the saved status snapshots are kept.
			pauseAllTasks();
			if (adTasks != null) {
				adTasks.clear();
				adTasks = null;
			}
			videoTask = null;
			adsFinished = false;
			Logger.debug("txy", "=====resetP2pAllTasks");
		}
	}

	/**
	 * pause ad task
	 */
	private void pauseP2pAdTasks() {
		Logger.debug("txy", "pauseP2pAdTasks=====");
		if (AppConstants.YF_PROXY_ENABLED) {
			if (adTasks != null) {
				for (YFP2pTask task : adTasks) {
					if (task.getStatus() != 1) {
						YFP2pMgr.getInstance().pauseTask(task);
					}
				}
			}
			Logger.debug("txy", "=====pauseP2pAdTasks");
		}
	}

	/**
	 * run next Ad task when the current one is finished downloaded
	 * 
	 * @param endedTaskHash
	 */
	private void runNextAdTask(String endedTaskHash) {
		// With ads A, B, C, a finished hash for A gives index 0, and B is started only if it is
		// still at -1. A hash matching C sets adsFinished and runs the video task. If the next
		// task already exists, nothing starts and the scan goes on. A null or empty hash runs
		// every ad task at once.
		if (endedTaskHash != null && !endedTaskHash.equals("")) {
			int id = -1;
			for (int i = 0; i < adTasks.size(); i++) {
				String strHash = adTasks.get(i).getStrHash();
				if (strHash != null && endedTaskHash.equalsIgnoreCase(strHash)) {
					id = i;
					if (id >= adTasks.size() - 1) {
						adsFinished = true;
						if (videoTask != null) {
							runVideoTask();
							Logger.debug("txy", "runTask runVideoTask");
						}
						break;
					} else {
						id++;
					}
					YFP2pTask task = adTasks.get(id);
					if (task.getStatus() == -1) {
						YFP2pMgr.getInstance().createTask(task);
						YFP2pMgr.getInstance().runTask(task);
						Logger.debug("txy", "runTask ID:" + id);
						break;
					}
				}
			}
		} else {
			for (YFP2pTask t : adTasks) {
				YFP2pMgr.getInstance().runTask(t);
			}
		}

	}

	private long computeByteOffset(YFP2pTask task, float progressRatio) {
		long byteOffset = 0;
		if (task != null) {
			TaskInfo info = YFP2pMgr.getInstance().getTaskInfo(task);
			if (info != null)
				byteOffset = (long) Math.round(info.filelen * progressRatio);
			Logger.debug("txy", "runTask getByteOffset byteOffset:" + byteOffset);
		}
		return byteOffset;
	}

	/**
	 * Registered in initP2p and removed in unInitP2p; the engine calls it with a type, an int
	 * argument and a string value.
	 */
	private YFP2pMgr.OnNotifyMsgListener notifyListener = new YFP2pMgr.OnNotifyMsgListener() {

		@Override
		public void onNotify(int type, int arg, String value) {
			Logger.info("txy", "onNotify:[" + type + "," + arg + "," + value + "]");
			// With no ad tasks every notification except type 2 updates for the video is
			// dropped. Type 0 carries the hash of a finished download.
			if (type != 2 && (adTasks == null || adTasks.size() < 1))
				return;
			switch (type) {
			case 0:
				runNextAdTask(value);
				break;
			// Type 2 is forwarded as MSG_P2P_UPDATE even when there are no ad tasks; all types
			// other than 0 and 2 are only logged.
			case 2:
				if (handler != null) {
					handler.sendEmptyMessage(P2pTaskManager.MSG_P2P_UPDATE);
				}
				break;

			default:
				break;
			}

		}
	};

}
