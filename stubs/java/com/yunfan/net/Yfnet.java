// Stand-in for com.yunfan.net.Yfnet, the JNI front of the Yunfan P2P download engine and local
// HTTP proxy. There is no P2P network here: it keeps the task book-keeping (each task gets the
// 40-character SHA-1 hex of its key URL as its hash, and the task calls succeed), downloads nothing
// ahead and never calls back. Its local proxy is real: Init listens on 127.0.0.1:httpPort, and
// GET /host/path?q there answers what http://host/path?q serves (Range passed on, streamed). An ad
// address carries the app's mark "@#MongoTvAdLink#@", of which a player sends the part before '#',
// so a path ending in '@' names the file without it.
package com.yunfan.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class Yfnet {
	private static final Map<String, TaskInfo> tasks = new HashMap<String, TaskInfo>();

	private static ServerSocket proxy;
	private static Thread acceptor;

	/** 0, or -17 when the port is taken (the caller tries the next one). */
	public static synchronized int Init(String configPath, String cachePath, int httpPort, int maxUseSpaceMb) {
		tasks.clear();
		closeProxy();
		final ServerSocket server;
		try {
			server = new ServerSocket(httpPort, 50, InetAddress.getByName("127.0.0.1"));
		} catch (BindException e) {
			return -17;
		} catch (IOException e) {
			return -1;
		}
		proxy = server;
		acceptor = start(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket client = server.accept();
						start(new Runnable() {
							public void run() {
								forward(client);
							}
						});
					}
				} catch (IOException e) {
					// closed by Clear or the next Init
				}
			}
		});
		return 0;
	}

	private static Thread start(Runnable job) {
		Thread thread = new Thread(job, "yfnet-proxy");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** Closes the port and waits for its accepting thread, which holds the port until it has left accept. */
	private static void closeProxy() {
		if (proxy != null) {
			try {
				proxy.close();
				acceptor.join();
			} catch (IOException e) {
				// already closed
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			proxy = null;
		}
	}

	/** Answers one request of the player with the status, type, length, range and body of its source. */
	private static void forward(Socket client) {
		HttpURLConnection source = null;
		try {
			InputStream in = client.getInputStream();
			String[] request = readLine(in).split(" ");
			String range = null;
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				if (line.regionMatches(true, 0, "Range:", 0, 6)) {
					range = line.substring(6).trim();
				}
			}
			String path = request[1].substring(1);
			if (path.endsWith("@")) {
				path = path.substring(0, path.length() - 1);
			}
			source = (HttpURLConnection) new URL("http://" + path).openConnection();
			if (range != null) {
				source.setRequestProperty("Range", range);
			}
			int status = source.getResponseCode();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + source.getResponseMessage() + "\r\n");
			for (String name : new String[] {"Content-Type", "Content-Length", "Content-Range"}) {
				String value = source.getHeaderField(name);
				if (value != null) {
					head.append(name).append(": ").append(value).append("\r\n");
				}
			}
			head.append("Connection: close\r\n\r\n");
			OutputStream out = new BufferedOutputStream(client.getOutputStream());
			out.write(head.toString().getBytes("ISO-8859-1"));
			InputStream body = status >= 400 ? source.getErrorStream() : source.getInputStream();
			if (body != null) {
				byte[] buffer = new byte[8192];
				for (int n = body.read(buffer); n > 0; n = body.read(buffer)) {
					out.write(buffer, 0, n);
				}
			}
			out.flush();
		} catch (Exception e) {
			// the player left or the request was not one: the connection closes
		} finally {
			if (source != null) {
				source.disconnect();
			}
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return line.toString();
	}

	public static synchronized int SetCallbackFunction(Object receiver, String methodName, String signature) {
		return 0;
	}

	public static synchronized int Clear() {
		tasks.clear();
		closeProxy();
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

	/** Keeping no files, it forgets its task book. */
	public static synchronized int CleanCache() {
		tasks.clear();
		return 0;
	}

	public static synchronized int SetPlayingPos(String hash, long pos) {
		return tasks.containsKey(hash) ? 0 : -1;
	}
}
