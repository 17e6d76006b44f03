/*
 * Walks a first launch on the Robolectric host: Loading, then Guide, then Main and its five tabs,
 * then a second launch that must skip the guide. Host.run advances host time so posted work runs,
 * and Host.follow hands over the next started activity, so each step needs the one before it.
 */
package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.RadioButton;

import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.ui.Download;
import cn.obrinex.lebo.ui.Guide;
import cn.obrinex.lebo.ui.Live;
import cn.obrinex.lebo.ui.Loading;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.My;
import cn.obrinex.lebo.ui.Recommend;
import cn.obrinex.lebo.ui.VideoClassified;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartAppTest extends AppOnHost {

	/** Job: start the app: splash, guide on first run, then the five tabs; a later start goes straight to Main. */
	@Test
	public void firstStartShowsGuideThenTabs() {
		Robolectric.buildActivity(Loading.class).setup();
		// Waits 2100 ms of host time before asking which activity the splash started.
		Host.run(2100);
		Activity guide = Host.follow();
		assertTrue(guide instanceof Guide);
		// A missing "action" extra reads as 0, so 1 shows the guide was opened with it set.
		assertEquals(1, guide.getIntent().getIntExtra("action", 0));
		assertEquals(1, OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication()).getVersion());

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide
				.findViewById(R.id.viewpager_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.run(300);
		// Child 2 of the last page is taken to be its button, so another page layout breaks this
		// cast.
		Button last = (Button) ((android.view.ViewGroup) pager.getChildAt(pager.getChildCount() - 1))
				.getChildAt(2);
		last.performClick();
		final FragmentActivity main = (FragmentActivity) Host.follow();
		assertTrue(main instanceof Main);
		assertTrue(guide.isFinishing());

		int[] tabs = { R.id.radio_on_demand, R.id.radio_live, R.id.radio_download, R.id.radio_my,
				R.id.radio_recommend };
		Class<?>[] screens = { VideoClassified.class, Live.class, Download.class, My.class, Recommend.class };
		// tabs[i] must show screens[i] in R.id.content, so both arrays keep the same order.
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			Host.run(500);
			assertEquals(screens[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
		}

		// The version saved during the first run is what makes this second launch go straight to
		// Main.
		Robolectric.buildActivity(Loading.class).setup();
		Host.run(2100);
		assertTrue(Host.follow() instanceof Main);
	}
}
