package cn.obrinex.lebo;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.support.v4.view.ViewPager;

import cn.obrinex.lebo.standin.StandInServer;
import cn.obrinex.lebo.ui.Loading;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start command (mvn test -Dtest=Start): starts the server stand-in, launches the app as the
 * launcher does, follows each screen it opens and shows it (text on the console, a screenshot in
 * target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Counts screens shown so far; each name gets the next number, e.g. the first is 01_Loading.
	 */
	private int screen;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// the device has its SD card mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Loading.class).setup().get();
		show(activity);
		Host.run(2500);
		// Ends when Host.follow answers null, that is, when no further screen was opened.
		for (Activity next = Host.follow(); next != null; next = Host.follow()) {
			activity = next;
			Host.run(3000);
			show(activity);
			ViewPager guide = (ViewPager) activity.findViewById(R.id.viewpager_guide);
			if (guide != null) {
				// the user pages through the guide and taps its last button
				for (int i = 1; i < guide.getAdapter().getCount(); i++) {
					guide.setCurrentItem(i);
					Host.run(500);
					show(activity);
				}
				// Clicks every Button that isShown, depth first in child order, not just one.
				clickLastButton(guide);
				Host.run(500);
			}
		}
	}

	private void clickLastButton(View view) {
		if (view instanceof Button && view.isShown()) {
			view.performClick();
		} else if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				clickLastButton(group.getChildAt(i));
			}
		}
	}

	private void show(Activity activity) throws Exception {
		// For example, the third screen of a Guide activity gives 03_Guide.
		String name = String.format("%02d_%s", ++screen, activity.getClass().getSimpleName());
		System.out.println("=== " + name + " ===");
		System.out.print(Host.text(activity));
		System.out.println("(screenshot: " + Host.screenshot(activity, name) + ")");
	}
}
