// Stand-in for the Umeng analytics agent: a plain stand-in with no analytics; every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * No-op here; Umeng records the session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
