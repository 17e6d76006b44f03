// Stand-in for the small VLC-Android utilities the app uses: a plain stand-in that answers from the
// device (Build.VERSION, the key map) and formats times.
package org.videolan.vlc;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.File;
import java.util.Locale;

public class Util {

	/** Formats milliseconds as [h:]mm:ss, with a leading "-" when negative. */
	public static String millisToString(long millis) {
		String sign = millis < 0 ? "-" : "";
		long seconds = Math.abs(millis) / 1000;
		long hours = seconds / 3600;
		long minutes = seconds / 60 % 60;
		seconds = seconds % 60;
		if (hours > 0)
			return String.format(Locale.US, "%s%d:%02d:%02d", sign, hours, minutes, seconds);
		return String.format(Locale.US, "%s%02d:%02d", sign, minutes, seconds);
	}

	public static boolean isICSOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** A device without a hardware menu key shows an on-screen navigation bar (from ICS on). */
	public static boolean hasNavBar() {
		return isICSOrLater() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_MENU);
	}

	/** The combined system bar of Honeycomb tablets (3.x). */
	public static boolean hasCombBar() {
		return isHoneycombOrLater() && !isICSOrLater();
	}

	/** The external cache dir when external storage is mounted, else the internal cache dir, plus the name. */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = context.getExternalCacheDir();
		if (dir == null)
			dir = context.getCacheDir();
		return new File(dir, uniqueName);
	}
}
