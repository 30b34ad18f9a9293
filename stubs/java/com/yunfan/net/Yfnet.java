// Stand-in for com.yunfan.net.Yfnet, the JNI front of the Yunfan P2P download engine and local
// HTTP proxy. This one keeps the task book-keeping only: Init succeeds, each task gets the
// 40-character SHA-1 hex of its key URL as its hash, and the task calls succeed. It downloads
// nothing, serves no local proxy port and never calls back.
package com.yunfan.net;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Yfnet {
	private static final Map<String, TaskInfo> tasks = new HashMap<String, TaskInfo>();

	public static synchronized int Init(String configPath, String cachePath, int httpPort, int maxUseSpaceMb) {
		tasks.clear();
		return 0;
	}

	public static synchronized int SetCallbackFunction(Object receiver, String methodName, String signature) {
		return 0;
	}

	public static synchronized int Clear() {
		tasks.clear();
		return 0;
	}

	/**
	 * Writes the task's hash into hash (40 bytes); 0 for a new task, as the engine answers while
	 * the download has not finished.
	 */
	public static synchronized int CreateTask(String orgUrl, String keyUrl, String referer, byte[] hash) {
		String key = keyUrl != null ? keyUrl : orgUrl;
		if (key == null || hash == null || hash.length < 40) {
			return -1;
		}
		String hex;
		try {
			StringBuilder builder = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8"))) {
				builder.append(String.format("%02x", b & 0xff));
			}
			hex = builder.toString();
		} catch (Exception e) {
			return -1;
		}
		System.arraycopy(hex.getBytes(), 0, hash, 0, 40);
		if (!tasks.containsKey(hex)) {
			tasks.put(hex, new TaskInfo());
		}
		return 0;
	}

	public static synchronized int SetTaskDownload(String hash, boolean download, String path) {
		return tasks.containsKey(hash) ? 0 : -1;
	}

	public static synchronized int RunTask(String hash) {
		return tasks.containsKey(hash) ? 0 : -1;
	}

	public static synchronized int PauseTask(String hash) {
		return tasks.containsKey(hash) ? 0 : -1;
	}

	public static synchronized int DeleteTask(String hash) {
		return tasks.remove(hash) != null ? 0 : -1;
	}

	public static synchronized int QueryTaskInfo(String hash, TaskInfo info) {
		TaskInfo task = tasks.get(hash);
		if (task == null || info == null) {
			return -1;
		}
		info.filelen = task.filelen;
		return 0;
	}

	public static synchronized int EnableUpload(boolean enable) {
		return 0;
	}

	public static synchronized int EnableP2pDownload(boolean enable) {
		return 0;
	}

	public static synchronized int SetPlayingStatus(String hash, boolean playing) {
		return tasks.containsKey(hash) ? 0 : -1;
	}

	public static synchronized int SetVideoDuration(String hash, int seconds) {
		return tasks.containsKey(hash) ? 0 : -1;
	}

	public static synchronized int CleanCache() {
		return 0;
	}

	public static synchronized int SetPlayingPos(String hash, long pos) {
		return tasks.containsKey(hash) ? 0 : -1;
	}
}
