package com.mirevio.pad.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mirevio.pad.global.PadApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image loading of the app over universal-image-loader. The shared loader is configured once, when
 * this class is first used; images are kept in memory and on disk.
 */
public class ImageLoader2 {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

	static {
		if (!imageLoader.isInited()) {
			imageLoader.init(new ImageLoaderConfiguration.Builder(PadApplication.getAppContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.build());
		}
	}

	public static void displayImage(int defaultRes, ImageView imageView, String url) {
		displayImage(defaultRes, imageView, url, null);
	}

	/**
	 * defaultRes shows while loading, for an empty url and on failure; 0 shows none.
	 */
	public static void displayImage(int defaultRes, ImageView imageView, String url,
			ImageLoadingListener listener) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		imageLoader.displayImage(url, imageView, options, listener);
	}
}
