/*
 * Full-screen dimmed overlay for one image ad from a VastAd. bindAd finds the first image media
 * file across the ad's details and downloads it on a new thread; the download callback posts to a
 * handler, which reports onImageReady or onError. show then sizes a centred box holding the bitmap
 * and a close button, and sends the impression trackers. Tapping the image sends click trackers
 * and opens WebActivity with the click-through URL; the close button detaches the view and calls
 * onClose. Until onImageReady has arrived, show only reports ERROR_NOT_LOADED.
 */
package com.rallerel.imgo.vast;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallerel.imgo.vast.model.AdDetail;
import com.rallerel.imgo.vast.model.ClickInfo;
import com.rallerel.imgo.vast.model.MediaFile;
import com.rallerel.imgo.vast.model.VastAd;
import com.mirevio.pad.activity.WebActivity;
import com.rallerel.imgo.vast.common.OrientationUtils;
import com.rallerel.imgo.vast.common.TrackerUtils;

public class ImageAdView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Ids given to the image and close views, so onClick can tell which one was tapped.
	 */
	private static final int VIEW_ID_IMAGE = 100001;
	private static final int VIEW_ID_CLOSE = 100002;
	
	/**
	 * Codes passed to onError; the handler reuses them as message codes.
	 */
	public static final int ERROR_NO_AD = 0;
	public static final int ERROR_NOT_LOADED = 1;
	public static final int ERROR_DECODE_FAILED = 2;
	
	public static final String NO_AD_MESSAGE = "no suitable ads";
	public static final String IMAGE_NOT_LOADED_MESSAGE = "picture not load finished";
	
	public static final int STATE_IDLE = 0;//空闲
	public static final int STATE_READY = 1;//准备好展示
	
	private Context context;
	
	private VastAd ad;
	private int displayDuration;
	private int maxWidth;
	private int adWidth;
	private int adHeight;
	private Bitmap bitmap;
	
	/**
	 * True between show and close. bindAd uses it to decide whether the old bitmap may be
	 * recycled.
	 */
	private boolean shown;
	private Drawable closeIcon;
	
	private AdViewListener listener;
	private boolean imageReady = false;
	
	/**
	 * Latest loader. Callbacks check identity against it, so a second bindAd makes the first
	 * download's result be ignored.
	 */
	private ImageDownloader imageLoader;
	private ViewTreeObserver.OnPreDrawListener preDrawListener;
	
	/**
	 * Loader callbacks run on the loader thread and post here, so listener calls happen on this
	 * handler's thread. The what values reuse the ERROR_ codes, and only the cases below are
	 * handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR_DECODE_FAILED:
			case ERROR_NO_AD:
				notifyError(msg.what, (String) msg.obj);
				break;
			// Posted only after a bitmap arrived, so here it means the image is ready, not an
			// error.
			case ERROR_NOT_LOADED:
				if(listener != null){
					listener.onImageReady();
				}
				break;
			}
		}
	};
	
	public void setListener(AdViewListener listener) {
		this.listener = listener;
	}
	
	public ImageAdView(Context context) {
		super(context);
		
		this.context = context;
	}
	
	/**
	 * Reports ERROR_NO_AD and returns false when the ad has no details or no image media.
	 * Otherwise it starts the download and returns true before the image is ready.
	 */
	public boolean bindAd(VastAd ad) {
		if (ad == null || ad.getAdDetails() == null || ad.getAdDetails().size() == 0){
			notifyError(ERROR_NO_AD, NO_AD_MESSAGE);
			return false;
		}
		
		this.ad = ad;
		// The walk below moves the ad's own detail cursor, so the detail that is current when it
		// stops is the one onClick and trackImpression read later.
		ad.reset();
		AdDetail adDetail = ad.getCurrentDetail();
		MediaFile media = null;
		// walk the media files of each ad until an image is found
		while (adDetail != null) {
			// A non-image file keeps the same detail and asks it for its next file; the walk moves
			// to the next detail only when a detail runs out. When the details run out, media is
			// null as well, so media alone tells whether an image was found.
			media = adDetail.nextMediaFile();
			if (media != null && media.getType().startsWith("image")) {
				break;
			}
			if(media == null)
				adDetail = ad.nextDetail();
		}
		if(adDetail != null){
			// The duration comes from the detail holding the chosen image and is handed to the
			// loader.
			displayDuration = adDetail.getDuration();
		}
		if (media == null) {
			notifyError(ERROR_NO_AD, NO_AD_MESSAGE);
			return false;
		}
		
		adWidth = media.getWidth();
		adHeight = media.getHeight();
		// Drops the previous ad's bitmap before the new load replaces it, recycling it only when
		// no shown image view still draws it.
		if(shown){
			bitmap = null;
		}else{
			recycleBitmap();
		}
		
		loadImage(media.getUrl());
		
		return true;
	}
	
	private void notifyError(int code, String message){
		if(listener != null){
			listener.onError(code, message);
		}
	}

	private void loadImage(String src) {
		imageLoader = new ImageDownloader(getContext(), src);
		final ImageDownloader loader = imageLoader;
		imageLoader.setDisplayDuration(displayDuration);
		imageLoader.setCallback(new ImageDownloader.DownloadCallback() {
			
			@Override
			public void onDownloaded(Bitmap bitmap, String fileName) {
				if(loader != imageLoader){
					return;
				}
				ImageAdView.this.bitmap = bitmap;
				
				if(ImageAdView.this.bitmap != null){
					imageReady = true;
					Message.obtain(handler, ERROR_NOT_LOADED).sendToTarget();
				}else{
					Message.obtain(handler, ERROR_DECODE_FAILED, 0, 0, "decode file failed").sendToTarget();
				}
			}
			
			@Override
			public void onFailed() {
				if(loader != imageLoader){
					return;
				}
				Message.obtain(handler, ERROR_DECODE_FAILED, 0, 0, imageLoader.getErrorMessage()).sendToTarget();
			}
		});
		new Thread(imageLoader).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case VIEW_ID_IMAGE:
			// Click trackers are sent whenever click info exists, even when there is no
			// click-through URL to open.
			ClickInfo clickInfo = ad.getCurrentDetail().getCreative().getClickInfo();
			if (clickInfo != null) {
				String url = clickInfo.getClickThroughUrl();
				TrackerUtils.send(clickInfo.getClickTrackingUrls());
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("name", "");
					context.startActivity(intent);
				}
			}
			break;
		case VIEW_ID_CLOSE:
			close();
			break;
		}
	}

	/**
	 * The pre-draw listener is removed before the views are, and the view leaves its parent, which
	 * is cast to ViewGroup. The bitmap is kept; because shown becomes false, the next bindAd
	 * recycles it.
	 */
	public void close() {
		removePreDrawListener();
		removeAllViews();
		ViewParent parent = getParent();
		if(parent != null){
			((ViewGroup) parent).removeView(this);
		}
		
		if (listener != null) {
			listener.onClose();
		}
		shown = false;
	}
	
	private void removePreDrawListener(){
		if(preDrawListener != null){
			getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
			preDrawListener = null;
		}
	}
	
	private void recycleBitmap(){
		if(bitmap != null){
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	public void show() {
		// bindAd clears bitmap while its new download runs, so imageReady alone is not enough.
		if (!imageReady || bitmap == null) {
			notifyError(ERROR_NOT_LOADED, IMAGE_NOT_LOADED_MESSAGE);
			return;
		}
		removePreDrawListener();
		
		removeAllViews();
		
		// The icon is chosen by orientation on the first show only and reused afterwards.
		if(closeIcon == null){
			closeIcon = getResources().getDrawable(OrientationUtils.isLandscape(context) 
					? VastResources.DrawableRes.close_landscape : VastResources.DrawableRes.close_portrait);
		}
		int closeWidth = closeIcon.getIntrinsicWidth();
		int closeHeight = closeIcon.getIntrinsicHeight();
		
		int containerWidth;
		if(maxWidth != 0){
			containerWidth = maxWidth;
		}else {
			containerWidth = getResources().getDisplayMetrics().widthPixels;
		}
		// Example: a width of 1080 gives a box 607 high (1080*9/16 rounded down) and an image 720
		// wide. A 600x500 ad then needs 600 in height, which with a 60-high close icon exceeds
		// 607, so the height becomes 547 and the width 600*547/500 = 656.
		int containerHeight = containerWidth * 9 / 16;
		
		//image width = 2/3 container width
		int imageWidth = (int)(2 * containerWidth * 1.0D / 3);
		int imageHeight = adHeight * imageWidth  / adWidth;
		if(imageHeight + closeHeight > containerHeight){
			imageHeight = containerHeight - closeHeight;
			imageWidth = adWidth * imageHeight / adHeight;
		}
		setBackgroundColor(Color.argb(153, 0, 0, 0));// black, 60% opaque
		
		RelativeLayout contentLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				imageWidth + closeWidth, imageHeight + closeHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);
		
		// ad image
		ImageView adImage = new ImageView(context);
		adImage.setImageBitmap(bitmap);
		adImage.setId(VIEW_ID_IMAGE);
		adImage.setOnClickListener(this);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Half-icon margins leave the image area exactly imageWidth by imageHeight and put the
		// top-right close button across its corner.
		params.setMargins(closeIcon.getIntrinsicWidth() / 2,
				closeIcon.getIntrinsicHeight() / 2, closeIcon.getIntrinsicWidth() / 2,
				closeIcon.getIntrinsicHeight() / 2);
		contentLayout.addView(adImage, params);
		
		// close button
		ImageView closeImage = new ImageView(context);
		closeImage.setId(VIEW_ID_CLOSE);
		closeImage.setImageDrawable(closeIcon);
		closeImage.setOnClickListener(this);
		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentLayout.addView(closeImage, params);
		
		// update layout
		preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
					
					@Override
					public boolean onPreDraw() {
						int containerWidth;
						if(maxWidth != 0){
							containerWidth = maxWidth;
						}else {
							containerWidth = getResources().getDisplayMetrics().widthPixels;
						}
						int containerHeight = containerWidth * 9 / 16;
						int imageWidth = (int)(2 * containerWidth * 1.0D / 3);
						int imageHeight = adHeight * imageWidth  / adWidth;
						if(imageHeight + closeHeight > containerHeight){
							imageHeight = containerHeight - closeHeight;
							imageWidth = adWidth * imageHeight / adHeight;
						}
						
						contentLayout.getLayoutParams().width = imageWidth + closeWidth;
						contentLayout.getLayoutParams().height = imageHeight + closeHeight;
						return true;
					}
				};
		contentLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

		shown = true;
		// Impression trackers fire on every show call that passes the ready check.
		trackImpression();
	}

	public boolean isShowing() {
		return shown;
	}

	/**
	 * Zero means the screen width is used as the container width.
	 */
	public void setAdMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}
	
	private void trackImpression(){
		TrackerUtils.send(ad.getCurrentDetail().getImpressionUrls());
	}
}
