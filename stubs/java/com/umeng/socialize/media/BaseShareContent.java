// Stand-in for the Umeng social share content base: a plain stand-in that keeps title, text and image.
package com.umeng.socialize.media;

public abstract class BaseShareContent implements UMediaObject {

	private String mTitle;
	private String mShareContent;
	private UMImage mShareImage;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareImage(UMImage image) {
		mShareImage = image;
	}
}
