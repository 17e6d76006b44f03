// Stand-in for the Umeng WeChat-circle share content: a plain stand-in that also keeps the link.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {

	private String mTargetUrl;

	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}
}
