// Stand-in for VLC-Android's crash handler: a plain stand-in UncaughtExceptionHandler that appends
// the stack trace to a log file on external storage, then hands on to the previous default handler.
package org.videolan.vlc;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class VlcCrashHandler implements UncaughtExceptionHandler {

	private final UncaughtExceptionHandler mDefaultHandler;

	public VlcCrashHandler() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File log = new File(Environment.getExternalStorageDirectory(), "vlc_crash.log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(log, true));
			writer.println(thread.getName() + ": " + System.currentTimeMillis());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
