// Stand-in for the Umeng social configuration (UMSocialService.getConfig()): a plain stand-in.
// There is no share board or sign-in here, so platforms and SSO handlers are accepted and no SSO
// request is ever started: getSsoHandler answers null for every request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public void setSsoHandler(UMSsoHandler handler) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		// Null here; Umeng returns the handler set for this request code.
		return null;
	}
}
