/*
 * Holds one P2P task's URLs, referer and hash buffer, plus the status and hash string that
 * YFP2pMgr sets as it creates, runs, pauses and deletes the task. DownloadTask adds a local path
 * that is passed to the engine when the task is created.
 */
package com.rallerel.imgo.p2p;

public class YFP2pTask {
	public static final int STATUS_NONE = -1;
	public static final int STATUS_RUNNING = 0;
	public static final int STATUS_PAUSE = 1;
	/**
	 * Same value as STATUS_NONE, so a deleted task reads as never created.
	 */
	public static final int STATUS_DELETE = -1;
	
	public static final class DownloadTask extends YFP2pTask{
		public String mDownPath = null;
		
		public DownloadTask(String orgUrl, String keyUrl, boolean isAd, String downpath){
			super(orgUrl, keyUrl, isAd);
			mDownPath = downpath;
		}
	}
	
	private final int MAX_SIZE = 40;
	
	private final String HUNAN_REF = "video.example";
	private final String AD_REF = "";
	
	public byte[] mHash = null;
	public String mOrgUrl = null;
	public String mKeyUrl = null;
	public String mReferer = null;
	
	private int mStatus = STATUS_NONE;//0 running, -1 none, 1 paused
	
	private String mStrHash = null;
	
	public String getStrHash() {
		return mStrHash;
	}

	public void setStrHash(String mStrHash) {
		this.mStrHash = mStrHash;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * The ad flag picks the referer. The hash buffer starts empty and is handed to the engine's
	 * CreateTask.
	 */
	public YFP2pTask(String orgUrl, String keyUrl, boolean isMangoAd){
		mOrgUrl = orgUrl;
		mKeyUrl = keyUrl;
		if(isMangoAd){
			mReferer = AD_REF;
		}else{
			mReferer = HUNAN_REF;
		}
		
		mHash = new byte[MAX_SIZE];
	}
}
