// Stand-in for the Umeng WeChat platform handler: a plain stand-in; there is no WeChat here, so
// adding it to the share board does nothing.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private boolean mToCircle;
	private String mTitle;

	public UMWXHandler(Context context, String appId) {
	}

	public void setToCircle(boolean toCircle) {
		mToCircle = toCircle;
	}

	/**
	 * No-op here; Umeng adds WeChat to the share board.
	 */
	public void addToSocialSDK() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}
}
