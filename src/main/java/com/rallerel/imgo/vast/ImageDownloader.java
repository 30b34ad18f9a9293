/*
 * Downloads one URL into a file under the cache's vast directory, then decodes it to a Bitmap.
 * Both the Bitmap and the path go to the callback on the thread running run(). A connection
 * failure, a non-200 status or an I/O error deletes the partial file, records a message and calls
 * onFailed instead. The same URL always maps to the same file name, so downloading it again
 * overwrites that file.
 */
package com.rallerel.imgo.vast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an ad image into the cache directory and decodes it; run it on its own thread. The
 * callback runs on that thread.
 */
public class ImageDownloader implements Runnable {

	public interface DownloadCallback {
		/**
		 * bitmap is null when the file could not be decoded.
		 */
		void onDownloaded(Bitmap bitmap, String filePath);

		void onFailed();
	}

	private Context context;
	private String url;
	private DownloadCallback callback;
	/** Seconds the image is meant to stay on screen. */
	private int displayDuration;
	/**
	 * Null until a download fails.
	 */
	private String errorMessage;

	public ImageDownloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public void setDisplayDuration(int displayDuration) {
		this.displayDuration = displayDuration;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public void run() {
		// The name is the URL's hashCode in hex.
		File file = new File(new File(context.getCacheDir(), "vast"),
				"ad_" + Integer.toHexString(url.hashCode()));
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(10 * 1000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("response code " + connection.getResponseCode());
			}
			// The nested finally blocks close the output, then the input, then the connection,
			// even when a write throws.
			try {
				InputStream in = connection.getInputStream();
				try {
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			errorMessage = "download failed: " + e.getMessage();
			// Removes a partial file so it is not left in the cache.
			file.delete();
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		if (callback != null) {
			// The path is passed even when decoding returns null.
			callback.onDownloaded(BitmapFactory.decodeFile(file.getAbsolutePath()), file.getAbsolutePath());
		}
	}
}
