/*
 * Stand-in for the umeng social SDK's share service. There is no social network here: a share is
 * logged and reported to the listener as posted (onStart, then onComplete with status 200) on the
 * main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private final SocializeEntity entity;
	private UMImage shareMedia;
	private String shareContent;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		final String content = shareContent;
		final String image = shareMedia == null ? null : shareMedia.url;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
				Log.i("UMSocialService", "share to " + platform + ": " + content + " image=" + image);
				if (listener != null) {
					listener.onComplete(platform, 200, entity);
				}
			}
		});
	}
}
