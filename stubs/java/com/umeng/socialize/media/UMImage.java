/* Stand-in for the umeng social SDK's share image, given by URL. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
