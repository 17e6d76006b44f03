// Stand-in for the Umeng social share image: a plain stand-in that keeps the image address.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String mUrl;

	public UMImage(Context context, String url) {
		mUrl = url;
	}
}
