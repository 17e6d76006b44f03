package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.Download;
import cn.obrinex.lebo.ui.Live;
import cn.obrinex.lebo.ui.Loading;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.My;
import cn.obrinex.lebo.ui.PlayLive;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.Recommend;
import cn.obrinex.lebo.ui.VideoClassified;
import cn.obrinex.lebo.ui.VideoList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

/** Issue 4: start-up directory, home page, update check, tabs and exit. */
public class HomeTest extends AppOnHost {

	/** Job 1: Loading fetches n1_a, n3_a_2 and the menu, so the directory answers at once. */
	@Test
	public void loadingFetchesTheDirectory() {
		Robolectric.buildActivity(Loading.class).setup();
		// A non-empty MEDIA_ASSETS_VOD_ID is the sign that the directory fetch has finished; until
		// returns false after 500 tries, which fails the assertion instead of hanging.
		assertTrue(Host.until(() -> MyApplication.MEDIA_ASSETS_VOD_ID.length() > 0));
		MyApplication app = MyApplication.getAppContext();
		String cms = "http://203.0.113.10:8081/nn_cms/nn_cms_view/xjcbc/";
		assertEquals(cms + "n12_a.php", app.getInterFace("n12_a"));
		assertEquals(cms + "n3_a_a.php?nns_tag=a", app.getN3_A_2_InterFace("n3_a_a"));
		assertEquals("nns_media_assets_id=live", MyApplication.MEDIA_ASSETS_LIVE_ID);
		// No toast at all means loading raised no error message.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Job 2: banner pages by itself with its dots; rows show the server's videos; taps open the player or their category's VideoList. */
	@Test
	public void homePageShowsBannerAndRows() {
		FragmentActivity main = home();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.layout_hints);
		// The banner has four dots, and the dot for a pager page is its position modulo 4; for
		// example, page 5 lights dot 1.
		assertEquals(4, dots.getChildCount());
		int page = pager.getCurrentItem();
		assertEquals(R.drawable.hint_selected, dot(dots, page % 4));
		// 4200 ms of app clock must turn the banner exactly one page, because the check demands
		// page + 1.
		Host.run(4200);
		assertEquals(page + 1, pager.getCurrentItem());
		assertEquals(R.drawable.hint_selected, dot(dots, (page + 1) % 4));
		assertEquals(R.drawable.hint_unselected, dot(dots, page % 4));
		assertTrue(Host.text(main).contains("电影\n更多\n星海迷航\n城市追光者"));

		// The shown page's child is found by identity with its banner map (its tag), so the click
		// lands on the visible page and not on a neighbour the pager keeps.
		Map<?, ?> shown = MyApplication.getAppContext().getBannerData().get(pager.getCurrentItem() % 4);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getTag() == shown) pager.getChildAt(i).performClick();
		assertEquals("201", ((VideoInfo) started(PlayVideo.class).getParcelableExtra("video")).getId());

		// Items in a row's horizontal scroll are tagged with their position as a string, so "0" is
		// the first video.
		row(main, "电影").findViewById(R.id.horizontalScroll).findViewWithTag("0").performClick();
		VideoInfo film = started(PlayVideo.class).getParcelableExtra("video");
		assertEquals("星海迷航", film.getName());
		assertTrue(film.getUrl().contains("c=103"));

		row(main, "电视剧").findViewById(R.id.more).performClick();
		// The tab switch and the fragment change are posted, so the looper must run before the
		// checks.
		Host.run(500);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_on_demand)).isChecked());
		Fragment list = content(main);
		assertTrue(list instanceof VideoList);
		assertEquals("2", list.getArguments().getString("cid"));
		// Back pops VideoList off the stack, leaving the category screen.
		main.onBackPressed();
		Host.run(500);
		assertEquals(VideoClassified.class, content(main).getClass());

		// the 体育 row's 更多 lists the sports videos (it asked for 综艺's)
		((RadioButton) main.findViewById(R.id.radio_recommend)).performClick();
		// Returning to the home tab reloads its rows, so the test waits for a known title before
		// it looks for the row.
		assertTrue(Host.until(() -> Host.text(main).contains("星海迷航")));
		row(main, "体育").findViewById(R.id.more).performClick();
		Host.run(500);
		assertTrue(content(main) instanceof VideoList);
		assertTrue(Host.until(() -> Host.text(main).contains("绿茵风云")));
	}

	/** Job 2, the 直播 row: its items open PlayLive, its 更多 the 直播 tab. */
	@Test
	public void liveRowOpensPlayLiveAndLiveTab() {
		FragmentActivity main = home();
		View live = row(main, "直播");
		live.findViewById(R.id.horizontalScroll).findViewWithTag("1").performClick();
		VideoInfo station = started(PlayLive.class).getParcelableExtra("live");
		assertEquals("湖南卫视", station.getName());
		live.findViewById(R.id.more).performClick();
		Host.run(500);
		assertTrue(((RadioButton) main.findViewById(R.id.radio_live)).isChecked());
		assertEquals(Live.class, content(main).getClass());
	}

	/** Job 3: an older version gets the update dialog at start; 确认 opens the download address. */
	@Test
	public void olderVersionIsOfferedTheUpdate() {
		// A version below the server's makes Main offer the update as soon as it starts.
		MyApplication.APK_VERSION = "0.9";
		home();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("你使用的版本不是最新版本，是否更新", ((TextView) dialog.findViewById(R.id.textView2)).getText());
		dialog.findViewById(R.id.btn_update).performClick();
		// 确认 starts an ACTION_VIEW intent whose data is the download address; the dialog must also
		// close.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://203.0.113.20/terminal/client/MAXRAP.apk", view.getDataString());
		assertFalse(dialog.isShowing());
	}

	/** Job 3, the other flags: 1.0 gets nothing at start and "latest" from My's 检查更新; 0.8 is urged. */
	@Test
	public void updateFlagsZeroAndTwo() {
		FragmentActivity main = home();
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // only the loading dialog, dismissed
		((RadioButton) main.findViewById(R.id.radio_my)).performClick();
		Host.run(500);
		main.findViewById(R.id.my_update).performClick();
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog().isShowing()));
		Dialog latest = ShadowDialog.getLatestDialog();
		assertEquals("当前已是最新版本", ((TextView) latest.findViewById(R.id.textView2)).getText());
		assertEquals(View.GONE, latest.findViewById(R.id.btn_update).getVisibility());
		// The first dialog is closed so that the next check can tell a new dialog apart by
		// reference.
		latest.findViewById(R.id.btn_close).performClick();

		MyApplication.APK_VERSION = "0.8";
		main.findViewById(R.id.my_update).performClick();
		// Until the answer arrives, the old dialog is still the latest, so the test waits for a
		// different object.
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != latest));
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString()
				.contains("如果不更新将会影响正常使用"));
	}

	/** Job 4: the five tabs switch (home again too); back twice within 3 s exits and logs out. */
	@Test
	public void tabsSwitchAndBackTwiceLogsOut() {
		// A saved login is needed so that exiting sends the logout request and the login flag can
		// be seen turning false.
		OperateSharePreferences prefs = OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveUserInfo("10001", "test", "");
		prefs.saveLoginState(true);
		FragmentActivity main = home();
		// tabs and screens pair up by index; the home tab comes last, so it is opened again after
		// the others.
		int[] tabs = { R.id.radio_on_demand, R.id.radio_live, R.id.radio_download, R.id.radio_my, R.id.radio_recommend };
		Class<?>[] screens = { VideoClassified.class, Live.class, Download.class, My.class, Recommend.class };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			Host.run(500);
			assertEquals(screens[i], content(main).getClass());
		}
		assertTrue(Host.until(() -> Host.text(main).contains("星海迷航")));

		// The back presses run inside serverLog so that the logout request they cause is captured.
		String sent = serverLog(() -> {
			main.onBackPressed();
			assertEquals("再按一次退出无线乐播", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
			// One second between the presses keeps the second press inside the 3 s window.
			Host.run(1000);
			main.onBackPressed();
			assertTrue(main.isFinishing());
			assertTrue(Host.until(() -> !prefs.getLoginState()));
		});
		// The logout request must carry the device MAC, client type 03 and the login name.
		assertTrue(sent, sent.contains("logout.msp?WD_UUID=" + MyApplication.MAC_ADDRESS + "&WD_CLIENT_TYPE=03&loginName=test"));
	}

	/** Job 4, the 3 s rule: a second back after more than 3 s only shows the hint again. */
	@Test
	public void slowSecondBackStays() {
		FragmentActivity main = home();
		main.onBackPressed();
		// Waits at least 3100 ms of real time, past the 3 s window, while pumping the looper in
		// short steps.
		for (long t = System.currentTimeMillis(); System.currentTimeMillis() - t < 3100;)
			Host.run(100);
		// Clearing the toasts makes the check see the toast from the second press, not the first.
		ShadowToast.reset();
		main.onBackPressed();
		assertEquals("再按一次退出无线乐播", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	private static FragmentActivity home() {
		FragmentActivity main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(Host.until(() -> Host.text(main).contains("星海迷航")));
		Host.run(300);
		return main;
	}

	private static Fragment content(FragmentActivity main) {
		// R.id.content holds the fragment of the current tab.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static int dot(ViewGroup dots, int i) {
		// Reads the drawable resource the dot was created from, so selected and unselected dots
		// can be told apart.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	/** The home row with that title, scrolling the list to it as the user would. */
	private static View row(Activity main, String title) {
		ListView list = (ListView) main.findViewById(R.id.listView1);
		for (int p = 0; p < list.getCount(); p++) {
			// ListView only has children for visible rows, so each position is scrolled into view
			// before its children are scanned for the title.
			list.setSelection(p);
			Host.run(200);
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView sub = (TextView) list.getChildAt(i).findViewById(R.id.sub_title);
				if (sub != null && title.equals(sub.getText().toString())) return list.getChildAt(i);
			}
		}
		// Reached only when no position ever showed a row with that title.
		throw new AssertionError("no row " + title);
	}

	private static Intent started(Class<?> type) {
		// getNextStartedActivity removes the intent it returns, so successive calls check launches
		// in the order they happened.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the stand-in received while the steps ran (its verbose log of request lines). */
	private static String serverLog(Runnable steps) {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setProperty("standin.verbose", "true");
		System.setErr(new PrintStream(log, true));
		try {
			steps.run();
		} finally {
			System.setErr(err);
			System.clearProperty("standin.verbose");
		}
		return log.toString();
	}
}
