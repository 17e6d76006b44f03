package cn.obrinex.lebo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The host's part for Start and the tests: runs the app's clock, follows started activities, reads screens. */
public final class Host {

	private Host() {
	}

	/** Lets the main looper run for ms of the app's clock, giving the network threads real time to answer. */
	public static void run(long ms) {
		// This idles ms / 100 + 1 steps of 100 ms each. run(0) idles once; run(250) idles three
		// times, 300 ms of app clock.
		for (long t = 0; t <= ms; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			// The 10 ms of real sleep gives background threads time to post their answers to the
			// looper.
			pause(10);
		}
	}

	/** Idles the main looper until the condition holds (answers come on Volley's and the image loader's threads). */
	public static boolean until(Callable<Boolean> condition) {
		// At most 500 tries with 20 ms sleeps, so at least 10 s of real time before it gives up
		// with false.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// An exception in the condition, such as parsing a missing value, counts as not
				// yet.
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not there yet
			}
			pause(20);
		}
		return false;
	}

	/** Creates the activity that the app started last, as the system would. */
	public static Activity follow() {
		// This consumes the started intent and returns null when none is queued.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A finger drags the view up from near its bottom, in ten moves of step pixels. */
	public static void drag(View view, int step) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the view's bottom edge at its horizontal middle.
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 10 * step, 0));
	}

	/** The visible text of a screen, one view a line. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// Subtrees that are GONE or INVISIBLE add no text.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into target/screens/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Width and height are at least 1, because createBitmap rejects a zero size before layout.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** As a new app process: forgets the app's singletons (preferences, database, download manager, request queue), which else keep an earlier test's state. */
	public static void newProcess() {
		try {
			for (Class<?> c : new Class<?>[] { cn.obrinex.lebo.base.OperateSharePreferences.class,
					cn.obrinex.lebo.sqlite.MySQLiteOpenHelper.class, cn.obrinex.lebo.download.DownloadManager.class }) {
				// Each listed class must have a static field named "instance". Clearing it makes
				// the next getInstance build a new one.
				java.lang.reflect.Field instance = c.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			}
			java.lang.reflect.Field queue = cn.obrinex.lebo.tools.MySystemManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			if (queue.get(null) != null) {
				// cancelled, an answer still on the wire is not delivered into the next test
				((com.android.volley.RequestQueue) queue.get(null)).cancelAll(r -> true);
				((com.android.volley.RequestQueue) queue.get(null)).stop();
				queue.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user logs in on the Login screen as the stand-in's user; answers whether Login closed. */
	public static boolean logIn(final Activity login) {
		((android.widget.EditText) login.findViewById(R.id.account_text)).setText("test");
		((android.widget.EditText) login.findViewById(R.id.passwd_text)).setText("123456");
		login.findViewById(R.id.login_login).performClick();
		// Login finishes itself only when the login answer succeeds.
		return until(() -> login.isFinishing());
	}
}
