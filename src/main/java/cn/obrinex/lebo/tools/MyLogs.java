/*
 * Wraps android.util.Log and System.out so that output appears only when BuildConfig.DEBUG is
 * true. Concatenating with "" turns a null message into the text "null" before it reaches Log.
 */
package cn.obrinex.lebo.tools;

import android.util.Log;

import cn.obrinex.lebo.BuildConfig;

/**
 * 日志输出, 仅在调试版本中打印
 */
public class MyLogs {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, "" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, "" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, "" + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.v(tag, "" + msg);
		}
	}

	/**
	 * Prints without a tag, unlike the Log-based methods above.
	 */
	public static void println(String msg) {
		if (BuildConfig.DEBUG) {
			System.out.println(msg);
		}
	}
}
