package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrinex.lebo.adapter.ModelAndShareAdapter;
import cn.obrinex.lebo.adapter.SelectChannelAdapter;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.standin.StandInServer;
import cn.obrinex.lebo.tools.PlayLiveDurTool;
import cn.obrinex.lebo.ui.FullScreenPlayer;
import cn.obrinex.lebo.ui.Login;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.MyCustomize;
import cn.obrinex.lebo.ui.PlayLive;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.VideoView;

/** Issue 7: the 直播 tab, PlayLive with its programme guide and replay, custom channels. */
public class LiveTest extends AppOnHost {

	/** The stand-in's guide: twelve two-hour programmes a day. */
	private static final int HOURS_2 = 2 * 3600 * 1000;

	@Before
	public void state() {
		// Every test starts logged in; the gate test turns this off again with login(false) before
		// it opens Main.
		login(true);
	}

	/** Job 1: four station-type tabs with logo, current and next programme; a tab or a swipe changes the list. */
	@Test
	public void stationTabsListStationsAndSwipeChangesList() {
		FragmentActivity main = liveTab();
		ListView cctv = (ListView) main.findViewById(R.id.cctvList);
		String[] names = { "央视综合", "央视新闻", "央视体育" };
		for (int i = 0; i < 3; i++) {
			View row = cctv.getChildAt(i);
			assertEquals(names[i], text(row, R.id.tv_name));
			assertFalse(text(row, R.id.tv_summary).isEmpty());
			assertFalse(text(row, R.id.tv_will_summary).isEmpty());
			// The row text is asserted at once, but the logo is polled with Host.until, so it may
			// be set after the row is drawn.
			assertTrue(Host.until(() -> ((ImageView) row.findViewById(R.id.tV_imageView)).getDrawable() != null));
		}

		((RadioButton) main.findViewById(R.id.provincial_channel)).performClick();
		ListView pro = (ListView) main.findViewById(R.id.provincialList);
		assertTrue(Host.until(() -> pro.getCount() == 3 && pro.isShown()));
		assertEquals("湖南卫视", text(firstRow(pro), R.id.tv_name));

		// a fling to the left on the list shows the next tab's stations
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t, so they form one gesture. x falls 600 → 300 → 50
		// within 40 ms, a 550-pixel fling to the left.
		pro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
		pro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100, 0));
		pro.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		ListView local = (ListView) main.findViewById(R.id.localCnList);
		assertTrue(Host.until(() -> local.getCount() == 2 && local.isShown()));
		// The swipe must also move the checked tab, not only the visible list.
		assertEquals(R.id.local_cn_channel, ((RadioGroup) main.findViewById(R.id.liveGroup)).getCheckedRadioButtonId());
		assertEquals("武汉新闻综合", text(firstRow(local), R.id.tv_name));
	}

	/** Job 2: a station opens PlayLive, which gets the live address, plays it and shows the channel. */
	@Test
	public void tappingStationPlaysItInPlayLive() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		assertTrue(Host.until(() -> player(live).isPlaying()));
		assertEquals("央视新闻", ((TextView) live.findViewById(R.id.title)).getText().toString());
		assertEquals(View.GONE, live.findViewById(R.id.player_overlay_buffer).getVisibility());
	}

	/** Job 3 and its rule: today's guide shows 播放 before the programme on air, 正在直播 on it, no button after. */
	@Test
	public void guideMarksPastOnAirAndLaterProgrammes() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		ListView epg = (ListView) live.findViewById(R.id.epg_list);
		assertTrue(Host.until(() -> epg.getCount() == 12));
		// Twelve two-hour slots make the slot on air HOUR_OF_DAY / 2. At 13:xx that is 13 / 2 = 6,
		// the 12:00–14:00 row.
		int onAir = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
		for (int i = 0; i < 12; i++) {
			Button button = button(epg, i);
			assertEquals(i < onAir ? "播放" : i == onAir ? "正在直播" : "", button.getText().toString());
			// Later rows stay INVISIBLE rather than GONE, so the button keeps its space in the
			// row.
			assertEquals(i <= onAir ? View.VISIBLE : View.INVISIBLE, button.getVisibility());
		}
		// After 100 ms the guide must have scrolled the row on air into view.
		Host.run(100);
		assertTrue(epg.getFirstVisiblePosition() <= onAir && onAir <= epg.getLastVisiblePosition());
	}

	/** Job 4: 播放 on a past programme plays its replay from the start, with a seek bar over its length. */
	@Test
	public void playOnPastProgrammePlaysReplayWithSeekBar() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		ListView list = pastProgrammes(live);
		button(list, 0).performClick();
		assertEquals("播放中…", button(list, 0).getText().toString());
		// restarted() needs a position under 1000 ms, so the replay has to begin from its start
		// and not carry on the live position.
		assertTrue(restarted(live));

		tap(live);
		assertEquals(View.VISIBLE, live.findViewById(R.id.progress_overlay).getVisibility());
		// The seek bar counts milliseconds: HOURS_2 = 7,200,000 for one slot, shown as 2:00:00.
		assertEquals(HOURS_2, ((SeekBar) live.findViewById(R.id.player_overlay_seekbar)).getMax());
		assertEquals("2:00:00", ((TextView) live.findViewById(R.id.player_overlay_length)).getText().toString());
	}

	/** Job 5: 回看 shows the three days before today, each with its programmes to play. */
	@Test
	public void lookbackShowsThreeDaysBeforeToday() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		ListView list = (ListView) live.findViewById(R.id.lookback_list);
		((RadioButton) live.findViewById(R.id.lookback)).performClick();
		assertTrue(Host.until(() -> list.getCount() == 12 && list.isShown()));
		int[] days = { R.id.back1, R.id.back2, R.id.back3 };
		for (int d = 0; d < 3; d++) {
			Calendar day = Calendar.getInstance();
			// -1 - d gives one, two and three days back. Calendar.add carries across month and
			// year ends.
			day.add(Calendar.DAY_OF_MONTH, -1 - d);
			// Calendar.MONTH is zero-based, hence the + 1. Month and day are not zero-padded.
			assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH),
					((RadioButton) live.findViewById(days[d])).getText().toString());
		}
		((RadioButton) live.findViewById(R.id.back3)).performClick();
		for (int i = 0; i < 12; i++)
			assertEquals("播放", button(list, i).getText().toString());
		// Row 11 of a fully past day is the last slot, and it is playable like the others.
		button(list, 11).performClick();
		assertEquals("播放中…", button(list, 11).getText().toString());
		assertTrue(restarted(live));
	}

	/** Job 6: in full screen the quality drawer reloads the stream and the channel drawer plays another station. */
	@Test
	public void fullScreenSwitchesQualityAndChannel() {
		ActivityController<PlayLive> controller = open(liveTab(), R.id.cctvList, 1);
		PlayLive live = controller.get();
		assertTrue(Host.until(() -> player(live).isPlaying()));
		live.findViewById(R.id.player_overlay_size).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
		// The requested orientation alone does not turn the display, so the test rotates it and
		// delivers the configuration change itself.
		turn(controller, Surface.ROTATION_90);
		assertEquals(View.GONE, live.findViewById(R.id.overlay_content).getVisibility());

		ListView modes = quality(live, 2);
		// The drawer row read here is the row just picked, so label and selection must agree.
		assertEquals("标清模式", text(modes.getAdapter().getView(2, null, modes), R.id.text));
		assertEquals(2, ((ModelAndShareAdapter) modes.getAdapter()).getSelectedMode());
		assertTrue(restarted(live));
		Host.run(2500);

		tap(live);
		live.findViewById(R.id.select_channel).performClick();
		ListView channels = (ListView) live.findViewById(R.id.list);
		assertTrue(channels.isShown());
		// 3 CCTV + 3 provincial + 2 local + 2 local-language stations = 10. Index 1 is the station
		// opened.
		assertEquals(10, channels.getCount());
		assertEquals(1, ((SelectChannelAdapter) channels.getAdapter()).getSelectedMode());
		ListView epg = (ListView) live.findViewById(R.id.epg_list);
		// The guide's first name is taken before the switch; it must change once the new channel
		// loads its own guide.
		String guide = text(epg.getAdapter().getView(0, null, epg), R.id.name);
		// Index 3 is the first station after the three CCTV ones, 湖南卫视.
		channels.performItemClick(null, 3, 0);
		assertEquals("湖南卫视", ((TextView) live.findViewById(R.id.player_overlay_title)).getText().toString());
		assertTrue(restarted(live));
		assertNotEquals(guide, text(epg.getAdapter().getView(0, null, epg), R.id.name));
	}

	/** Job 7: without a login 请先登录 leads to Login and back to the channel; a paid channel asks 请先订购 until subscribed. */
	@Test
	public void gatesAskForLoginAndSubscription() {
		login(false);
		FragmentActivity main = liveTab();
		open(main, R.id.cctvList, 1);
		Dialog dialog = dialog();
		assertEquals("请先登录", text(dialog.getWindow().getDecorView(), R.id.txt_binding_yes));
		dialog.findViewById(R.id.btn_binding_true).performClick();
		// After login the app must return to the channel that was refused, still 央视新闻.
		Activity login = Host.follow();
		assertTrue(login instanceof Login);
		assertTrue(Host.logIn(login));
		Activity live = Host.follow();
		assertTrue(live instanceof PlayLive);
		assertTrue(Host.until(() -> player(live).isPlaying()));
		assertEquals("央视新闻", ((TextView) live.findViewById(R.id.title)).getText().toString());

		((RadioButton) main.findViewById(R.id.local_china_lang_channel)).performClick();
		assertTrue(Host.until(() -> ((ListView) main.findViewById(R.id.localCLList)).getCount() == 2));
		PlayLive paid = open(main, R.id.localCLList, 0).get();
		dialog = dialog();
		assertEquals("请先订购", text(dialog.getWindow().getDecorView(), R.id.txt_binding_yes));
		// The paid channel must not play while 请先订购 is showing.
		assertFalse(player(paid).isPlaying());
		dialog.findViewById(R.id.btn_binding_true).performClick();
		Activity customize = Host.follow();
		assertTrue(customize instanceof MyCustomize);
		Button order = (Button) customize.findViewById(R.id.btn_customize);
		assertTrue(Host.until(() -> "订购".equals(order.getText().toString())));
		order.performClick();
		// 订购 turning into 退订 is the sign the order went through.
		assertTrue(Host.until(() -> "退订".equals(order.getText().toString())));

		PlayLive again = open(main, R.id.localCLList, 0).get();
		assertTrue(Host.until(() -> player(again).isPlaying()));
		assertEquals("凤凰中文台", ((TextView) again.findViewById(R.id.title)).getText().toString());
	}

	/** Job 8: ＋ adds a channel (非法链接 / 已存在 refused), a tap plays it full screen, a long press deletes it. */
	@Test
	public void customChannelsAddPlayAndDelete() {
		FragmentActivity main = liveTab();
		((RadioButton) main.findViewById(R.id.custom_channel)).performClick();
		String address = "http://203.0.113.10/media/live/11_2.m3u8";
		// An address that is not a link is refused with a toast, and the dialog stays open for a
		// correction.
		Dialog add = add(main, "我的频道", "not a link");
		assertEquals("非法链接", ShadowToast.getTextOfLatestToast());
		assertTrue(add.isShowing());
		((EditText) add.findViewById(R.id.channel_address)).setText(address);
		// The same dialog is confirmed again with a valid address.
		add.findViewById(R.id.confirm).performClick();
		assertFalse(add.isShowing());
		GridView grid = (GridView) main.findViewById(R.id.tvGridView);
		// The grid needs a layout pass before getChildAt(0) returns a row.
		Host.run(100);
		assertEquals("我的频道", text(grid.getChildAt(0), R.id.tv_Name));
		// A duplicate is judged by address, not name. The refused dialog stays open, so it is
		// dismissed here.
		add(main, "同一个", address).dismiss();
		assertEquals("添加频道失败，该频道链接已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getCount());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity player = Host.follow();
		assertTrue(player instanceof FullScreenPlayer);
		assertEquals("我的频道", ((TextView) player.findViewById(R.id.player_overlay_title)).getText().toString());
		assertTrue(Host.until(() -> player(player).isPlaying()));

		// The long-press listener is called directly, as a real long press would reach it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		dialog().findViewById(R.id.btn_channel_del).performClick();
		assertEquals(0, grid.getCount());
	}

	/** Rule of job 3: the row playing a replay shows 播放中…; 正在直播 goes back to live and the rows back to 播放. */
	@Test
	public void guideStatesFollowWhatPlays() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		// Only one row may show 播放中… at a time. Picking row 1 must put row 0 back to 播放.
		ListView list = pastProgrammes(live);
		button(list, 0).performClick();
		button(list, 1).performClick();
		assertEquals("播放", button(list, 0).getText().toString());
		assertEquals("播放中…", button(list, 1).getText().toString());
		assertTrue(restarted(live));

		((RadioButton) live.findViewById(R.id.epg)).performClick();
		ListView epg = (ListView) live.findViewById(R.id.epg_list);
		int onAir = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 2;
		button(epg, onAir).performClick();
		assertEquals("正在直播", button(epg, onAir).getText().toString());
		// After going back to live, the replay rows are all 播放 again.
		for (int i = 0; i < 2; i++)
			assertEquals("播放", button(list, i).getText().toString());
		assertTrue(Host.until(() -> player(live).isPlaying()));
		tap(live);
		// A live stream shows no progress overlay, unlike a replay.
		assertEquals(View.INVISIBLE, live.findViewById(R.id.progress_overlay).getVisibility());
	}

	/** Rule of job 3: a tap on the row that plays (播放中…, its row view drawn again by the list) leaves the replay going. */
	@Test
	public void tapOnThePlayingRowLeavesTheReplayGoing() {
		PlayLive live = open(liveTab(), R.id.cctvList, 1).get();
		ListView list = pastProgrammes(live);
		// Row 0 must be a child of the list so the tap goes to the view on screen, not a fresh
		// adapter view.
		list.setSelection(0);
		Host.run(100);
		((Button) list.getChildAt(0).findViewById(R.id.schedule)).performClick();
		assertTrue(restarted(live));
		Host.run(10000);
		// After 10 s the list may have redrawn, so the row view is fetched again before the second
		// tap.
		Button playing = (Button) list.getChildAt(0).findViewById(R.id.schedule);
		assertEquals("播放中…", playing.getText().toString());
		int at = player(live).getCurrentPosition();
		playing.performClick();
		Host.run(2500);
		// A position not below the earlier one means the tap did not restart the replay.
		assertTrue(player(live).getCurrentPosition() >= at);
	}

	/** Rules of jobs 4 and 6: a replay keeps its place through a quality switch and a pause; back still leaves when a switch's request fails. */
	@Test
	public void replayKeepsItsPlaceAndBackLeavesAfterFailedSwitch() {
		ActivityController<PlayLive> controller = open(liveTab(), R.id.cctvList, 1);
		PlayLive live = controller.get();
		button(pastProgrammes(live), 0).performClick();
		assertTrue(restarted(live));
		live.findViewById(R.id.player_overlay_size).performClick();
		turn(controller, Surface.ROTATION_90);
		// Ten seconds puts the position well past the 1000 ms that restarted() takes for a fresh
		// start.
		Host.run(10000);
		int at = player(live).getCurrentPosition();
		quality(live, 2);
		Host.run(2500);
		// The position carries on after the quality switch instead of going back to zero.
		assertTrue(player(live).isPlaying() && player(live).getCurrentPosition() >= at);
		Host.run(10000);
		at = player(live).getCurrentPosition();
		// Pause/stop, then restart/resume, stands for leaving the app and coming back.
		controller.pause().stop();
		controller.restart().resume();
		Host.run(2500);
		assertTrue(player(live).isPlaying() && player(live).getCurrentPosition() >= at);

		// With the server stopped, the quality request that follows fails.
		StandInServer.stop();
		quality(live, 1);
		Host.run(2500);
		// The first back is expected to leave full screen. The test then turns the display
		// upright, and only the second back must finish the activity.
		live.onBackPressed();
		turn(controller, Surface.ROTATION_0);
		live.onBackPressed();
		assertTrue(live.isFinishing());
	}

	/** Rule of job 4: a replay's length is read from the last pos= of its playlist (minutes*10 + seconds/6); none gives 0. */
	@Test
	public void replayLengthIsReadFromTheLastPos() {
		String[] urls = { "http://203.0.113.10/media/replay/11_202001011000.m3u8", "http://203.0.113.10/media/101_0_2.m3u8",
				"http://203.0.113.10/media/replay/99_202001011000.m3u8" };
		int[] lengths = { HOURS_2, 0, 0 };
		for (int i = 0; i < urls.length; i++) {
			// It starts at -1 so the wait can tell no answer yet from a length of 0.
			AtomicInteger length = new AtomicInteger(-1);
			PlayLiveDurTool.startToReadDur(RuntimeEnvironment.getApplication(), urls[i], length::set);
			assertTrue(Host.until(() -> length.get() >= 0));
			// The URL is the assertion message, so a failure names its case.
			assertEquals(urls[i], lengths[i], length.get());
		}
	}

	// ---- the user's steps ----

	private static void login(boolean in) {
		OperateSharePreferences prefs = OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
		// Logged out means an empty user id and name as well as the false login flag.
		prefs.saveUserInfo(in ? "10001" : "", in ? "test" : "", "");
		prefs.saveLoginState(in);
	}

	/** Main with its 直播 tab open and the first station type listed. */
	private static FragmentActivity liveTab() {
		FragmentActivity main = Robolectric.buildActivity(Main.class).setup().get();
		((RadioButton) main.findViewById(R.id.radio_live)).performClick();
		// The three CCTV rows mean the station list loaded; 100 ms more lays the rows out for
		// getChildAt.
		assertTrue(Host.until(() -> ((ListView) main.findViewById(R.id.cctvList)).getCount() == 3));
		Host.run(100);
		return main;
	}

	/** Taps a station (the screen is in touch mode, as after a finger's tap) and creates the PlayLive the app started, with its intent. */
	private static ActivityController<PlayLive> open(FragmentActivity main, int list, int row) {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ListView stations = (ListView) main.findViewById(list);
		stations.performItemClick(stations.getChildAt(row), row, 0);
		// Robolectric only records the started intent, so PlayLive is built from it here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<PlayLive> controller = Robolectric.buildActivity(PlayLive.class, intent).setup();
		// Twelve guide rows mean the programme guide arrived.
		assertTrue(Host.until(() -> ((ListView) controller.get().findViewById(R.id.epg_list)).getCount() == 12));
		return controller;
	}

	/** A list whose first two programmes are over: today's guide, or yesterday's (回看) before 04:00. */
	private static ListView pastProgrammes(PlayLive live) {
		assertTrue(Host.until(() -> player(live).isPlaying()));
		Host.run(2500);
		// From 04:00 today's rows 0 and 1 (00:00–04:00) are over: at hour 4, onAir = 2. Before
		// that, yesterday's list is used.
		if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 4)
			return (ListView) live.findViewById(R.id.epg_list);
		((RadioButton) live.findViewById(R.id.lookback)).performClick();
		return (ListView) live.findViewById(R.id.lookback_list);
	}

	private static Dialog add(FragmentActivity main, String name, String address) {
		main.findViewById(R.id.tv_add).performClick();
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.channel_name)).setText(name);
		((EditText) dialog.findViewById(R.id.channel_address)).setText(address);
		dialog.findViewById(R.id.confirm).performClick();
		return dialog;
	}

	/** The device turns to the rotation (as the app asked) and tells the activity. */
	private static void turn(ActivityController<PlayLive> controller, int rotation) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		// Both the display rotation and the resource qualifiers change, so the configuration
		// passed on carries the new orientation.
		RuntimeEnvironment.setQualifiers(rotation == Surface.ROTATION_0 ? "+port" : "+land");
		controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		Host.run(2500);
	}

	/** In full screen, picks row i of the quality drawer; answers the drawer's list. */
	private static ListView quality(PlayLive live, int i) {
		// The tap shows the controls; the mode button is only reachable then.
		tap(live);
		live.findViewById(R.id.mode).performClick();
		ListView modes = (ListView) live.findViewById(R.id.mode_share_content);
		assertTrue(modes.isShown());
		modes.performItemClick(null, i, 0);
		return modes;
	}

	/** A tap on the picture, which shows or hides the player's controls. */
	private static void tap(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 120, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 160, 120, 0));
		Host.run(100);
	}

	/** Runs the app's clock (the player loads after a delayed message) until the stream plays from its start. */
	private static boolean restarted(Activity activity) {
		// Up to 300 steps of the app's clock; false if the stream never plays from under one
		// second.
		for (int i = 0; i < 300; i++) {
			Host.run(0);
			if (player(activity).isPlaying() && player(activity).getCurrentPosition() < 1000)
				return true;
		}
		return false;
	}

	private static Dialog dialog() {
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	private static VideoView player(Activity activity) {
		return (VideoView) activity.findViewById(R.id.player_surface);
	}

	/** Row i of a guide list as the list draws it. */
	private static Button button(ListView list, int i) {
		// A fresh row view (convertView null) on each call, so the assertion reads the adapter's
		// current state rather than a stale row.
		return (Button) list.getAdapter().getView(i, null, list).findViewById(R.id.schedule);
	}

	private static View firstRow(ListView list) {
		Host.run(100);
		return list.getChildAt(0);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
