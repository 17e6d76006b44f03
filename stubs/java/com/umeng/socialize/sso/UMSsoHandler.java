// Stand-in for the Umeng single-sign-on handler: a plain stand-in; no sign-in is started here, so a
// result handed back is ignored.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	/**
	 * Empty here; Umeng finishes the sign-in from this result.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
