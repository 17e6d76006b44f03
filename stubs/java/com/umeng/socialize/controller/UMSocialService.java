// Stand-in for the Umeng social service (share and sign-in): a plain stand-in that answers as a
// service that cannot be reached. It keeps the share content it is given and shows nothing;
// sign-in completes without a "uid" (refused), unbinding completes, a direct share completes with a
// non-200 status (not sent). Listeners are called at once on the caller's thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	/** Status the stand-in reports for an unbinding (done: there is no stored token). */
	private static final int STATUS_OK = 200;
	/** Status the stand-in reports for a share: any non-200 value means not sent. */
	private static final int STATUS_NOT_SENT = 40000;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity = new SocializeEntity();
	private String mShareContent;
	private UMediaObject mShareMedia;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		mShareMedia = media;
	}

	/** No share board here: the content stays as set, nothing is shown. */
	public void openShare(Activity activity, boolean fromSdk) {
	}

	/**
	 * Answers at once, unsent; Umeng answers after the platform replies.
	 */
	public void directShare(Activity activity, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, STATUS_NOT_SENT, mEntity);
	}

	/**
	 * Empty Bundle, no uid; Umeng fills it after sign-in.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		listener.onComplete(new Bundle(), platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(STATUS_OK, mEntity);
	}
}
