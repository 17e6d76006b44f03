/*
 * Drives the 我的 area and the screens it reaches, starting from Main under Robolectric and
 * following the fragments in Main's content frame and the activities the app starts. Each test
 * gets its own Main controller. open creates the activity the app started last and pauses Main
 * once, and close backs out of that activity, destroys it and resumes Main; the away flag keeps
 * those pauses and resumes paired. Waits go through soon, which keeps advancing Host's clock
 * because the app answers through delayed messages, or through Host.until. Favourites, history and
 * subscriptions come from steps the user takes: logging in on Login, then watching videos picked
 * from the home page.
 */
package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.lebo.adapter.ModelAndShareAdapter;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.ui.About;
import cn.obrinex.lebo.ui.Feedback;
import cn.obrinex.lebo.ui.Guide;
import cn.obrinex.lebo.ui.Login;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.My;
import cn.obrinex.lebo.ui.MyCustomize;
import cn.obrinex.lebo.ui.MyFavorite;
import cn.obrinex.lebo.ui.MyInfor;
import cn.obrinex.lebo.ui.MyShare;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.Recommend;
import cn.obrinex.lebo.ui.Record;
import cn.obrinex.lebo.ui.Setting;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import tv.danmaku.ijk.media.widget.VideoView;

public class MyAreaTest extends AppOnHost {

	/**
	 * Main's controller, built anew before each test; open and close pause and resume it around
	 * every other activity.
	 */
	private ActivityController<Main> mainCtl;
	private FragmentActivity main;
	/**
	 * True while Main is paused behind an activity from open, so that a second open does not pause
	 * Main again; close sets it back to false.
	 */
	private boolean away;

	@Before
	public void fresh() {
		// setup takes Main through create, start and resume, so each test begins on a Main that is
		// already showing.
		mainCtl = Robolectric.buildActivity(Main.class).setup();
		main = mainCtl.get();
	}

	/**
	 * The fragment now in Main's content frame. view and text look up ids inside it, so they throw
	 * a NullPointerException when no fragment or no view is there.
	 */
	private Fragment page() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private View view(int id) {
		return page().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void tab(int id) {
		((RadioButton) main.findViewById(id)).performClick();
		// The 300 ms on Host's clock after the click give the new page its views before any test
		// reads them.
		Host.run(300);
	}

	private void tap(int id) {
		view(id).performClick();
		Host.run(300);
	}

	private void my() {
		tab(R.id.radio_my);
	}

	private String toastAfter(Runnable tap) {
		// Toasts are counted before the tap so that an older toast with the same text cannot pass.
		// The text returned belongs to the newest toast, read once the count has grown.
		final int shown = ShadowToast.shownToastCount();
		tap.run();
		assertTrue(soon(() -> ShadowToast.shownToastCount() > shown));
		return ShadowToast.getTextOfLatestToast();
	}

	/** 我的 → the login row → Login → logged in as test. */
	private void loggedIn() {
		my();
		tap(R.id.my_login);
		logIn(Host.follow());
	}

	private void logIn(final Activity login) {
		// Host.logIn drives the Login screen; the 登录成功 toast then confirms that the app accepted
		// the login.
		assertTrue(Host.logIn(login));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	/** Creates the activity the app started last and keeps its controller; Main goes to the background. */
	private <T extends Activity> ActivityController<T> open(Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each started activity is
		// consumed once; the class check fails at once if the app started a different screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Main is paused and stopped only on the first open. A second screen opened from the first
		// one leaves Main's state unchanged.
		if (!away) {
			mainCtl.pause().stop();
			away = true;
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The user leaves the activity; Main comes back. */
	private void close(ActivityController<? extends Activity> ctl) {
		// The back press is skipped when the activity has already finished itself (MyCustomize
		// does so after 订购). The controller then walks the rest of the lifecycle down to destroy.
		if (!ctl.get().isFinishing()) {
			ctl.get().onBackPressed();
		}
		ctl.pause().stop().destroy();
		// restart then resume returns Main to the front, matching the pause and stop done in open.
		mainCtl.restart().resume();
		away = false;
		Host.run(500);
	}

	/** Runs the app's clock (100 ms a step, 20 ms real time) until the condition holds: the app also waits on delayed messages. */
	private static boolean soon(Callable<Boolean> condition) {
		// Up to 500 rounds, each advancing Host's clock once and sleeping 10 ms before the check,
		// so the app gets at least five seconds of wall time. An exception from the condition,
		// such as a view or dialog that is not there yet, counts as not yet, and after the last
		// round the caller's assertTrue fails.
		for (int i = 0; i < 500; i++) {
			Host.run(0);
			try {
				Thread.sleep(10);
				if (condition.call()) {
					return true;
				}
			} catch (Exception e) {
				// not there yet
			}
		}
		return false;
	}

	private static VideoView surface(Activity play) {
		return (VideoView) play.findViewById(R.id.player_surface);
	}

	/** 推荐 → taps the home row's video of that name → the player. */
	private ActivityController<PlayVideo> fromHome(final String name) {
		my();
		tab(R.id.radio_recommend);
		// A one-element array lets the lambda hand back the view it found, because a lambda can
		// only capture effectively final locals.
		final View[] item = new View[1];
		// The search is repeated on each round because the home rows appear only after the app's
		// answer arrives.
		assertTrue(soon(() -> (item[0] = find(page().getView(), R.id.item, name)) != null));
		item[0].performClick();
		return open(PlayVideo.class);
	}

	/** Watches the video for ms (adding it to the favourites if asked), then leaves the player. */
	private void watch(String name, int ms, boolean collect) {
		final ActivityController<PlayVideo> play = fromHome(name);
		assertTrue(soon(() -> surface(play.get()).isPlaying()));
		Host.run(ms);
		// The favourite is added while the player is still open; close then leaves it, so the next
		// watch starts from Main again.
		if (collect) {
			assertEquals("加入收藏成功", toastAfter(() -> play.get().findViewById(R.id.collection).performClick()));
		}
		close(play);
	}

	/** The innermost view with that id holding that text. */
	private static View find(View v, int id, String text) {
		// Depth first and children before the parent, so the deepest view with that id wins. A row
		// with the id matches through textOf even when the text sits in a child without the id;
		// with View.NO_ID it matches any view without an id.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), id, text);
				if (f != null) {
					return f;
				}
			}
		}
		return v.getId() == id && textOf(v).contains(text) ? v : null;
	}

	private static String textOf(View v) {
		// Joins the view's own text and then its descendants' text in tree order, so a row's text
		// contains every label inside it.
		String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			text += textOf(((ViewGroup) v).getChildAt(i));
		}
		return text;
	}

	/** The list once its answer came (the progress dialog is gone) and its rows are laid out. */
	private ListView list(int id) {
		// The latest dialog is the progress dialog shown while the list loads. The extra 200 ms
		// lays the rows out, because callers read them with getChildAt.
		assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		Host.run(200);
		return (ListView) view(id);
	}

	/** Waits for the player's 请先订购 dialog. */
	private static Dialog refusal() {
		// Both the showing dialog and its 请先订购 text are checked, so a dialog that is still closing
		// or has other text does not count.
		assertTrue(soon(() -> ShadowDialog.getLatestDialog().isShowing() && "请先订购"
				.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_binding_yes)).getText().toString())));
		return ShadowDialog.getLatestDialog();
	}

	/** Job 1: each row of 我的 opens its screen; the login row shows the state and leads to Login or MyInfor. */
	@Test
	public void myRowsOpenTheirScreens() {
		my();
		assertEquals("点击登录", text(R.id.login_state));
		int[] rows = { R.id.my_setting, R.id.my_favorite, R.id.my_feedback, R.id.my_about, R.id.my_share };
		Class<?>[] pages = { Setting.class, MyFavorite.class, Feedback.class, About.class, MyShare.class };
		for (int i = 0; i < rows.length; i++) {
			tap(rows[i]);
			assertEquals(pages[i], page().getClass());
			// Back pops the row's fragment, and the check below proves that each screen returns to
			// My.
			main.onBackPressed();
			Host.run(300);
			assertTrue(page() instanceof My);
		}
		tap(R.id.my_update);
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		// The update dialog must close through its own close button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		tap(R.id.my_login);
		Activity login = Host.follow();
		assertTrue(login instanceof Login);
		logIn(login);
		// Switching tabs away and back rebuilds My, so login_state shows the state saved after the
		// login.
		tab(R.id.radio_recommend);
		my();
		assertEquals("已登录", text(R.id.login_state));
		tap(R.id.my_login);
		assertTrue(page() instanceof MyInfor);
	}

	/** Rule: the update answer is dropped once 我的 was left. */
	@Test
	public void updateAnswerAfterLeavingMy() {
		my();
		// The click is made without tap's wait, and the tab changes at once, so the update answer
		// arrives after 我的 is gone; the page must still be Recommend after the answer's time has
		// passed.
		view(R.id.my_update).performClick();
		tab(R.id.radio_recommend);
		Host.run(1000);
		assertTrue(page() instanceof Recommend);
	}

	/** Job 2: favourites added in the player are listed; 删除 removes the ticked, 清空 all (on the server too); play opens the video. */
	@Test
	public void favouritesListEditDeletePlay() {
		loggedIn();
		watch("长河落日", 1000, true);
		watch("夏日微风", 1000, true);
		// The third video is watched without being added, so the list can prove it leaves out what
		// was not collected.
		watch("极地救援", 1000, false);
		my();
		tap(R.id.my_favorite);
		ListView list = list(R.id.favorite_listView);
		assertEquals(2, list.getAdapter().getCount());
		String shown = Host.text(main);
		assertTrue(shown, shown.contains("长河落日") && shown.contains("夏日微风") && !shown.contains("极地救援"));

		list.getChildAt(0).findViewById(R.id.favorite_play).performClick();
		ActivityController<PlayVideo> play = open(PlayVideo.class);
		assertTrue(soon(() -> "长河落日".equals(((TextView) play.get().findViewById(R.id.title)).getText().toString())));
		assertTrue(soon(() -> surface(play.get()).isPlaying()));
		close(play);

		// edit_finish switches edit mode: it shows the delete bar (favorite_layout) and each row's
		// tick box, and a second tap hides them.
		tap(R.id.edit_finish);
		assertEquals(View.VISIBLE, view(R.id.favorite_layout).getVisibility());
		list = list(R.id.favorite_listView);
		CheckBox tick = (CheckBox) list.getChildAt(0).findViewById(R.id.favorite_check);
		assertEquals(View.VISIBLE, tick.getVisibility());
		tick.performClick();
		// The delete button counts the ticked rows: one tick gives 删除(1).
		assertEquals("删除(1)", text(R.id.favorite_del));
		assertEquals("删除成功", toastAfter(() -> view(R.id.favorite_del).performClick()));
		assertEquals(1, list.getAdapter().getCount());
		tap(R.id.edit_finish);
		assertEquals(View.GONE, view(R.id.favorite_layout).getVisibility());
		Host.run(500);
		// Leaving the page and coming back reloads the list, which shows that the delete held
		// beyond this screen.
		main.onBackPressed();
		tap(R.id.my_favorite);
		assertEquals(1, list(R.id.favorite_listView).getAdapter().getCount());
		assertFalse(Host.text(main).contains("长河落日"));

		tap(R.id.edit_finish);
		assertEquals(View.VISIBLE, view(R.id.favorite_layout).getVisibility());
		tap(R.id.favorite_clear);
		assertEquals(0, list(R.id.favorite_listView).getAdapter().getCount());
		Host.run(500);
		main.onBackPressed();
		tap(R.id.my_favorite);
		assertEquals(0, list(R.id.favorite_listView).getAdapter().getCount());
	}

	/** Job 3: 记录 on the home page lists what was watched with the last position; play resumes there; back from the player, no row doubles; delete ticked, clear all. */
	@Test
	public void historyResumeDeleteClear() {
		loggedIn();
		// 6000 ms of watching is stored as 00:00:06. The later video, 夏日微风, is listed first, so
		// rows run newest first.
		watch("长河落日", 6000, false);
		watch("夏日微风", 3000, false);
		tab(R.id.radio_recommend);
		tap(R.id.history);
		assertTrue(page() instanceof Record);
		ListView list = list(R.id.record_listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("夏日微风", ((TextView) list.getChildAt(0).findViewById(R.id.record_name)).getText().toString());
		assertEquals("上次观看至00:00:06", ((TextView) list.getChildAt(1).findViewById(R.id.record_time)).getText().toString());

		list.getChildAt(1).findViewById(R.id.record_play).performClick();
		final ActivityController<PlayVideo> play = open(PlayVideo.class);
		assertTrue(soon(() -> surface(play.get()).isPlaying()));
		// Play resumes at the stored place, so the position starts at 6000 ms or later.
		assertTrue(surface(play.get()).getCurrentPosition() >= 6000);
		Host.run(2000);
		close(play);
		// After 6 s plus 2 s more the row reads 00:00:08 and moves to the top. The count stays 2,
		// so the resumed video updates its row instead of adding one.
		list = list(R.id.record_listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("长河落日", ((TextView) list.getChildAt(0).findViewById(R.id.record_name)).getText().toString());
		assertEquals("上次观看至00:00:08", ((TextView) list.getChildAt(0).findViewById(R.id.record_time)).getText().toString());

		tap(R.id.edit_finish);
		((CheckBox) list.getChildAt(1).findViewById(R.id.record_check)).performClick();
		assertEquals("删除成功", toastAfter(() -> view(R.id.record_del).performClick()));
		assertEquals(1, list.getAdapter().getCount());
		main.onBackPressed();
		tap(R.id.history);
		assertEquals(1, list(R.id.record_listView).getAdapter().getCount());
		tap(R.id.edit_finish);
		assertEquals("删除成功", toastAfter(() -> view(R.id.record_clear).performClick()));
		main.onBackPressed();
		tap(R.id.history);
		assertEquals(0, list(R.id.record_listView).getAdapter().getCount());
	}

	/** Job 4: 我的定制 needs a login; 订购 lets paid videos play; 退订 closes them again. */
	@Test
	public void subscriptionGatesPaidVideos() {
		my();
		// Without a login, 我的定制 only shows a toast and starts no activity.
		assertEquals("请先登录", toastAfter(() -> view(R.id.my_customize).performClick()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		loggedIn();

		ActivityController<PlayVideo> play = fromHome("星海迷航");
		Dialog refused = refusal();
		assertFalse(surface(play.get()).isPlaying());
		refused.findViewById(R.id.btn_binding_true).performClick();
		// The intent is peeked on the player before it is destroyed; peek leaves it in place for
		// open, which takes it next.
		Intent next = shadowOf(play.get()).peekNextStartedActivity();
		play.pause().stop().destroy();
		assertEquals(MyCustomize.class.getName(), next.getComponent().getClassName());
		final ActivityController<MyCustomize> customize = open(MyCustomize.class);
		assertTrue(soon(() -> ((TextView) customize.get().findViewById(R.id.txt_customize)).getText().toString().equals("无线乐播(点击查看详情)")));
		assertEquals("订购", ((TextView) customize.get().findViewById(R.id.btn_customize)).getText().toString());
		assertEquals("请注意查收短信", toastAfter(() -> customize.get().findViewById(R.id.btn_customize).performClick()));
		// 订购 finishes MyCustomize by itself, and close then skips its back press.
		assertTrue(customize.get().isFinishing());
		close(customize);

		final ActivityController<PlayVideo> paid = fromHome("星海迷航");
		// After the subscription the same paid video plays, with no 请先订购 dialog.
		assertTrue(soon(() -> surface(paid.get()).isPlaying()));
		close(paid);

		my();
		tap(R.id.my_customize);
		final ActivityController<MyCustomize> again = open(MyCustomize.class);
		assertTrue(soon(() -> ((TextView) again.get().findViewById(R.id.btn_customize)).getText().toString().equals("退订")));
		Host.run(500); // the second productList answer gives the 退订 address
		assertEquals("退订成功", toastAfter(() -> again.get().findViewById(R.id.btn_customize).performClick()));
		close(again);
		final ActivityController<PlayVideo> closed = fromHome("星海迷航");
		refusal();
		assertFalse(surface(closed.get()).isPlaying());
	}

	/** Job 5: 分享 shows WeChat 未安装 and the two Weibo accounts 未绑定; binding is refused: 绑定失败. */
	@Test
	public void sharingAccounts() {
		my();
		tap(R.id.my_share);
		assertEquals("未安装", text(R.id.txt_micro_channel));
		assertEquals("未绑定", text(R.id.txt_sina_blog));
		assertEquals("未绑定", text(R.id.txt_tencent_blog));
		tap(R.id.micro_channel);
		// WeChat is reported as not installed, so its row shows a dialog instead of binding.
		assertEquals("您还没有安装微信客户端",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_binding_no)).getText().toString());
		for (int row : new int[] { R.id.sina_blog, R.id.tencent_blog }) {
			tap(row);
			final Dialog bind = ShadowDialog.getLatestDialog();
			// Each Weibo binding is refused with 绑定失败 and closes its dialog; both states still
			// read 未绑定 afterwards.
			assertEquals("绑定失败", toastAfter(() -> bind.findViewById(R.id.btn_binding_true).performClick()));
			assertFalse(bind.isShowing());
		}
		assertEquals("未绑定", text(R.id.txt_sina_blog));
		assertEquals("未绑定", text(R.id.txt_tencent_blog));
	}

	private void choose(int row, int which) {
		// Taps a settings row and picks entry `which` from the AlertDialog's list. The row view
		// comes from the adapter, so the click carries a view as a real tap would.
		tap(row);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView models = dialog.getListView();
		models.performItemClick(models.getAdapter().getView(which, null, models), which, which);
		Host.run(100);
	}

	/** Job 6: play and download quality from the models list and the two switches are kept; the player plays in the chosen quality. */
	@Test
	public void settingsKeptAndUsed() {
		my();
		tap(R.id.my_setting);
		assertEquals("高清模式", text(R.id.select_isPlayHd));
		// Entry 0 of the play list is 超清模式 and entry 2 of the download list is 标清模式, as the checks
		// after the restart show. The download row opens through its arrow view.
		choose(R.id.select_isPlayHd, 0);
		choose(R.id.select_isDownloadHd_arrow, 2);
		tap(R.id.net_choice);
		tap(R.id.push);
		main.onBackPressed();
		// Host.newProcess starts over, so the values read next must come from what was saved, not
		// from the previous screen.
		Host.newProcess();
		tap(R.id.my_setting);
		assertEquals("超清模式", text(R.id.select_isPlayHd));
		assertEquals("标清模式", text(R.id.select_isDownloadHd));
		assertTrue(((CheckBox) view(R.id.net_choice)).isChecked());
		assertTrue(((CheckBox) view(R.id.push)).isChecked());
		OperateSharePreferences prefs = OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("标清模式", prefs.getDownloadModel());

		ActivityController<PlayVideo> play = fromHome("长河落日");
		ListView modes = (ListView) play.get().findViewById(R.id.mode_share_content);
		// The player's quality drawer starts on entry 0, the play quality chosen above.
		assertEquals(0, ((ModelAndShareAdapter) modes.getAdapter()).getSelectedMode());
	}

	/** Job 7: 关于 shows the version; its buttons open the browser, the dialer and the rating dialog. */
	@Test
	public void about() {
		my();
		tap(R.id.my_about);
		assertEquals("无线乐播影视ANDROID版1.0版", text(R.id.versionCode));
		tap(R.id.about_visit);
		// Each about button starts an activity with an intent that the test takes off the queue
		// and checks by action and data.
		Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.vendor.example", visit.getDataString());
		tap(R.id.about_contact);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
		tap(R.id.about_num);
		final Dialog score = ShadowDialog.getLatestDialog();
		assertTrue(score.isShowing());
		// Rating shows a toast and leaves the dialog open until btn_close is pressed.
		assertEquals("打分成功", toastAfter(() -> score.findViewById(R.id.btn_score).performClick()));
		score.findViewById(R.id.btn_close).performClick();
		assertFalse(score.isShowing());
	}

	/** Job 8: a typed message joins the list and the newest is selected; an empty one is refused; sex and age come from their popups (also through bt_sex / bt_age). */
	@Test
	public void feedback() {
		my();
		tap(R.id.my_feedback);
		// An empty message is refused before the list grows.
		assertEquals("输入内容不能为空", toastAfter(() -> view(R.id.send).performClick()));
		ListView list = (ListView) view(R.id.lv_feedback);
		for (String message : new String[] { "第一条", "第二条", "第三条" }) {
			((EditText) view(R.id.et_send)).setText(message);
			tap(R.id.send);
		}
		assertEquals("", text(R.id.et_send));
		// Three messages were sent, yet the list holds 4 rows, so one row was there before the
		// first send; the text box is emptied after each send.
		assertEquals(4, list.getCount());
		assertEquals("第三条", ((java.util.Map<?, ?>) list.getItemAtPosition(list.getSelectedItemPosition())).get("txt_my"));
		assertTrue(Host.text(main).contains("第三条"));

		// Each row holds the view to tap, the list id inside the popup and the entry to pick. The
		// sex and age pickers are each opened once through the layout and once through the button;
		// for example, the first row opens bt_sex and picks entry 1, 女.
		int[][] pickers = { { R.id.bt_sex, R.id.lv_sex, 1 }, { R.id.age_layout, R.id.lv_age, 2 }, { R.id.sex_layout, R.id.lv_sex, 0 },
				{ R.id.bt_age, R.id.lv_age, 5 } };
		String[] picked = { "女", "29-39岁", "男", "60岁以上" };
		for (int i = 0; i < pickers.length; i++) {
			tap(pickers[i][0]);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ListView items = (ListView) popup.getContentView().findViewById(pickers[i][1]);
			items.performItemClick(null, pickers[i][2], pickers[i][2]);
			// Picking an entry closes the popup and writes its text to txt_sex or txt_age, chosen
			// by which list the entry came from.
			assertFalse(popup.isShowing());
			assertEquals(picked[i], text(pickers[i][1] == R.id.lv_sex ? R.id.txt_sex : R.id.txt_age));
		}
	}

	/** Job 9: 帮助 opens the Guide, whose last page just closes it. */
	@Test
	public void helpOpensGuide() {
		my();
		tap(R.id.my_help);
		Activity guide = Host.follow();
		assertTrue(guide instanceof Guide);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		// Jumps straight to the last page. The 立即体验 view is then found by its text, since it has
		// no id.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Host.run(300);
		View last = find(pager, View.NO_ID, "立即体验");
		last.performClick();
		assertTrue(guide.isFinishing());
		// The last page closes the guide without starting any other activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
