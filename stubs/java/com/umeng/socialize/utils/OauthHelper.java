// Stand-in for the Umeng sign-in token helper: a plain stand-in; no token is ever stored here.
package com.umeng.socialize.utils;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		// False here; Umeng checks for a stored token.
		return false;
	}
}
