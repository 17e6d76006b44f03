/*
 * Walks the account features the way a user does, through Robolectric: Main's 我的 tab, the Login
 * and Registration screens, MyInfor and its edit pages, and the Loading start screen. Each test
 * acts through the helpers below and judges the result by three things: toast texts, which
 * fragment fills R.id.content, and the values kept in OperateSharePreferences. my() must run
 * first, since it creates the Main instance that page(), tap() and tab() read through mainCtl and
 * main. Host.run or Host.until follows each action before its result is checked.
 */
package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.Login;
import cn.obrinex.lebo.ui.Loading;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.My;
import cn.obrinex.lebo.ui.MyInfor;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.Recommend;
import cn.obrinex.lebo.ui.Registration;
import cn.obrinex.lebo.ui.RetrievePassword;
import cn.obrinex.lebo.ui.VideoClassified;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppOnHost {

	/**
	 * Set by my(). awayAndBack() drives Main's lifecycle through the controller, and the other
	 * helpers use the activity.
	 */
	private ActivityController<Main> mainCtl;
	private FragmentActivity main;

	private static OperateSharePreferences prefs() {
		// Reads the stored account state that logins, logouts and profile edits write.
		return OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
	}

	private Fragment page() {
		// Returns the fragment currently in Main's R.id.content: My, MyInfor, an edit page or a
		// tab's page.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** Opens Main and its 我的 tab. */
	private void my() {
		// setup() takes Main through create, start and resume, so it is showing before the tab is
		// clicked.
		mainCtl = Robolectric.buildActivity(Main.class).setup();
		main = mainCtl.get();
		((RadioButton) main.findViewById(R.id.radio_my)).performClick();
		Host.run(300);
	}

	private void tap(int id) {
		// Looks the id up only in the page now shown, so the id must belong to that fragment.
		page().getView().findViewById(id).performClick();
		Host.run(300);
	}

	private void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the button and waits for the next toast. */
	private String toastAfter(Runnable tap) {
		// Counting before the tap ensures the returned text belongs to a toast shown after it, not
		// one left from an earlier step.
		final int shown = ShadowToast.shownToastCount();
		tap.run();
		assertTrue(Host.until(() -> ShadowToast.shownToastCount() > shown));
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills in Login and taps 登录; answers the toast. */
	private String login(final Activity login, String account, String password) {
		type(login, R.id.account_text, account);
		type(login, R.id.passwd_text, password);
		return toastAfter(() -> login.findViewById(R.id.login_login).performClick());
	}

	/** 我的 → the login row → Login → logged in. */
	private void loggedIn() {
		my();
		tap(R.id.my_login);
		// Host.follow() hands back the screen the login row started. test/123456 is the account
		// the tests log in with.
		assertEquals("登录成功", login(Host.follow(), "test", "123456"));
	}

	@Test
	public void logInFromMy() {
		my();
		tap(R.id.my_login);
		Activity login = Host.follow();
		assertTrue(login instanceof Login);
		assertEquals("登录成功", login(login, "test", "123456"));
		// A successful login closes the Login screen and stores the name, the nickname 乐播用户 and
		// the password.
		assertTrue(login.isFinishing());
		assertTrue(prefs().getLoginState());
		assertEquals("test", prefs().getUserName());
		assertEquals("乐播用户", prefs().getUserSName());
		assertEquals("123456", prefs().getPassword());
	}

	@Test
	public void logOutFromMyInfor() {
		loggedIn();
		// Once logged in, the same row opens MyInfor inside Main instead of the Login screen.
		tap(R.id.my_login);
		assertTrue(page() instanceof MyInfor);
		tap(R.id.btn_exit);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出登录吗？", ((TextView) confirm.findViewById(R.id.txt_binding_no)).getText().toString());
		assertEquals("注销成功", toastAfter(() -> confirm.findViewById(R.id.btn_disbinding_true).performClick()));
		// After the toast, the page goes back to My, and the stored name and phone are emptied.
		Host.run(300);
		assertTrue(page() instanceof My);
		assertFalse(prefs().getLoginState());
		assertEquals("", prefs().getUserName());
		assertEquals("", prefs().getUserPhone());
	}

	@Test
	public void registerThenLogIn() {
		my();
		tap(R.id.my_login);
		Activity login = Host.follow();
		// The registration entry sits on the Login screen, so Registration opens on top of it.
		login.findViewById(R.id.login_enroll).performClick();
		final Activity reg = Host.follow();
		assertTrue(reg instanceof Registration);
		type(reg, R.id.account_text, "newuser");
		// The two passwords differ only in their last character, so the local match check rejects
		// them before any request.
		type(reg, R.id.passwd_text, "a+b&c");
		type(reg, R.id.re_passwd_text, "a+b&d");
		assertEquals("两次输入的密码不一致", toastAfter(() -> reg.findViewById(R.id.login_enroll).performClick()));
		type(reg, R.id.account_text, "test");
		type(reg, R.id.re_passwd_text, "a+b&c");
		// test already exists, so the server's message is shown and the form stays open.
		assertEquals("该用户名已被注册", toastAfter(() -> reg.findViewById(R.id.login_enroll).performClick()));
		assertFalse(reg.isFinishing());
		type(reg, R.id.account_text, "newuser");
		assertEquals("注册成功", toastAfter(() -> reg.findViewById(R.id.login_enroll).performClick()));
		assertTrue(reg.isFinishing());
		// Back on the Login screen that stayed under Registration, the mismatched password is
		// refused and the registered one, with + and &, is accepted.
		assertEquals("用户名或密码错误", login(login, "newuser", "a+b&d"));
		assertEquals("登录成功", login(login, "newuser", "a+b&c"));
		assertEquals("newuser", prefs().getUserName());
	}

	@Test
	public void retrievePasswordShowsPlaceholder() {
		my();
		tap(R.id.my_login);
		Host.follow().findViewById(R.id.forget_passwd).performClick();
		Activity retrieve = Host.follow();
		assertTrue(retrieve instanceof RetrievePassword);
		// Both the title set in onStart and the fragment's message must be present in the screen's
		// text.
		String text = Host.text(retrieve);
		assertTrue(text, text.contains("找回密码") && text.contains("请联系客服找回密码"));
	}

	@Test
	public void profileShownInMyInfor() {
		loggedIn();
		tap(R.id.my_login);
		String text = Host.text(main);
		for (String value : new String[] { "乐播用户", "test", "工程师", "男", "湖北武汉", "1990-01-01", "A", "摩羯座",
				"13800000000", "test@example.com", "喜欢看电影和纪录片" }) {
			assertTrue(value, text.contains(value + "\n"));
		}
	}

	@Test
	public void editProfileIsKept() {
		loggedIn();
		tap(R.id.my_login);
		tap(R.id.my_sex);
		final Dialog sex = ShadowDialog.getLatestDialog();
		((RadioButton) sex.findViewById(R.id.sex_lady)).setChecked(true);
		// Sex and blood type are chosen in dialogs, which answer 修改成功.
		assertEquals("修改成功", toastAfter(() -> sex.findViewById(R.id.btn_sex).performClick()));
		tap(R.id.my_blood);
		final Dialog blood = ShadowDialog.getLatestDialog();
		((RadioButton) blood.findViewById(R.id.blood_b)).setChecked(true);
		assertEquals("修改成功", toastAfter(() -> blood.findViewById(R.id.btn_blood).performClick()));
		// Each row lists the MyInfor entry to open, the edit field on the page it opens and that
		// page's save button. values[i] belongs to rows[i].
		int[][] rows = { { R.id.my_sname, R.id.edit_sname, R.id.btn_update_sname },
				{ R.id.my_phone, R.id.edit_phone, R.id.btn_update_phone },
				{ R.id.my_email, R.id.edit_email, R.id.btn_update_email },
				{ R.id.my_desc, R.id.edit_desc, R.id.btn_update_desc } };
		String[] values = { "newnick", "13912345678", "new@example.com", "hello" };
		for (int i = 0; i < rows.length; i++) {
			final int[] row = rows[i];
			tap(row[0]);
			((EditText) page().getView().findViewById(row[1])).setText(values[i]);
			assertEquals("保存成功", toastAfter(() -> page().getView().findViewById(row[2]).performClick()));
			Host.run(300);
			// Each save returns to MyInfor before the next row is tapped.
			assertTrue(page() instanceof MyInfor);
		}
		assertTrue(Host.text(main).contains("13912345678"));
		// logging in on a new start with emptied app data (as on another device) returns what the stand-in kept
		RuntimeEnvironment.getApplication().getSharedPreferences("lebo_preferences", 0).edit().clear().commit();
		my();
		tap(R.id.my_login);
		assertEquals("登录成功", login(Host.follow(), "test", "123456"));
		// sex_lady is kept as 女 and blood_b as B型.
		assertEquals("女", prefs().getUserSex());
		assertEquals("B型", prefs().getUserBlood());
		assertEquals("newnick", prefs().getUserSName());
		assertEquals("13912345678", prefs().getUserPhone());
		assertEquals("new@example.com", prefs().getUserEmail());
		assertEquals("hello", prefs().getUserDesc());
	}

	/** MyInfor → 修改密码: 123456 becomes abcdef. */
	private void changePassword() {
		// Afterwards abcdef is the valid password for test.
		changePassword("123456", "abcdef");
	}

	private void changePassword(String from, String to) {
		// Opens the change-password page from MyInfor, then fills in the old, new and repeated
		// password.
		tap(R.id.my_pwd_update);
		((EditText) page().getView().findViewById(R.id.edit_oldpwd)).setText(from);
		((EditText) page().getView().findViewById(R.id.edit_newpwd)).setText(to);
		((EditText) page().getView().findViewById(R.id.edit_repasswd)).setText(to);
		tap(R.id.btn_update_pwd);
	}

	@Test
	public void changePasswordThenLogInAgain() {
		loggedIn();
		tap(R.id.my_login);
		changePassword();
		// Changing the password logs out and leaves 我的 on My with the 请重新登录 toast.
		assertTrue(Host.until(() -> page() instanceof My));
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getLoginState());
		tap(R.id.my_login);
		Activity login = Host.follow();
		// The old password is refused and the new one accepted.
		assertEquals("用户名或密码错误", login(login, "test", "123456"));
		assertEquals("登录成功", login(login, "test", "abcdef"));
	}

	/** Rule: a password holding + and & reaches the server as typed: change it, log in, log in by itself (registration: registerThenLogIn). */
	@Test
	public void passwordWithPlusAndAmpersand() {
		loggedIn();
		tap(R.id.my_login);
		changePassword("123456", "c&b+a");
		assertTrue(Host.until(() -> page() instanceof My));
		tap(R.id.my_login);
		Activity again = Host.follow();
		((CheckBox) again.findViewById(R.id.login_check)).setChecked(true);
		assertEquals("登录成功", login(again, "test", "c&b+a"));
		final int before = ShadowToast.shownToastCount();
		Robolectric.buildActivity(Loading.class).setup();
		assertTrue(Host.until(() -> ShadowToast.shownToastCount() > before));
		// Loading's toast carries its text in a custom view, so the text is read from
		// R.id.txt_toast.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast);
		assertEquals("登录成功", toast.getText().toString());
	}

	/** Rule: after 退出, a 昵称 save, a 性别 save and 修改密码 (each logs out), every tab shows its own page alone. */
	@Test
	public void tabsShowTheirOwnPageAfterAccountChanges() {
		loggedIn();
		tap(R.id.my_login);
		tap(R.id.btn_exit);
		final Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("注销成功", toastAfter(() -> confirm.findViewById(R.id.btn_disbinding_true).performClick()));
		tabsShowTheirOwnPage();

		// Logs in again, so each change starts from MyInfor.
		myInforAgain();
		tap(R.id.my_sname);
		((EditText) page().getView().findViewById(R.id.edit_sname)).setText("newnick");
		assertEquals("保存成功", toastAfter(() -> page().getView().findViewById(R.id.btn_update_sname).performClick()));
		tabsShowTheirOwnPage();

		myInforAgain();
		tap(R.id.my_sex);
		final Dialog sex = ShadowDialog.getLatestDialog();
		// The dialog is saved with its current choice, and the save still logs out.
		assertEquals("修改成功", toastAfter(() -> sex.findViewById(R.id.btn_sex).performClick()));
		tabsShowTheirOwnPage();

		myInforAgain();
		changePassword();
		assertTrue(Host.until(() -> page() instanceof My));
		tabsShowTheirOwnPage();
	}

	/** Rule: an answer that comes after its page was left is dropped (性别, 修改密码, 昵称); one that comes while the app is in the background takes effect (昵称, 退出); 退出 holds either way. */
	@Test
	public void answersAfterLeavingTheAccountPages() {
		loggedIn();
		tap(R.id.my_login);
		tap(R.id.my_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sex).performClick();
		main.onBackPressed();
		Host.run(1000);
		// The sex answer came after MyInfor was left and changed nothing: My is still shown.
		assertTrue(page() instanceof My);
		tap(R.id.my_login);
		tap(R.id.my_pwd_update);
		page().getView().findViewById(R.id.btn_update_pwd).performClick();
		// Leaves through another tab while the password answer is pending.
		tab(R.id.radio_recommend);
		Host.run(1000);
		tab(R.id.radio_my);
		// The late password answer left the login in place, so the row opens MyInfor again and 昵称
		// can be tapped.
		tap(R.id.my_login);
		tap(R.id.my_sname);
		page().getView().findViewById(R.id.btn_update_sname).performClick();
		main.onBackPressed();
		Host.run(1000);
		// Back from the nickname page returns to MyInfor, and the late answer doesn't move it.
		assertTrue(page() instanceof MyInfor);

		tap(R.id.my_sname);
		page().getView().findViewById(R.id.btn_update_sname).performClick();
		// This time the nickname answer comes while Main is stopped. The page is still MyInfor
		// afterwards, but the login is gone, which is why myInforAgain logs in below.
		awayAndBack();
		assertTrue(page() instanceof MyInfor);
		tab(R.id.radio_recommend);
		tab(R.id.radio_my);
		myInforAgain();
		tap(R.id.btn_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_disbinding_true).performClick();
		// 退出 answered in the background still ends on My, logged out.
		awayAndBack();
		assertTrue(page() instanceof My);
		assertFalse(prefs().getLoginState());

		myInforAgain();
		tap(R.id.btn_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_disbinding_true).performClick();
		// 退出 followed at once by another tab: the logout holds and the chosen tab's page stays.
		tab(R.id.radio_recommend);
		Host.run(1000);
		assertTrue(page() instanceof Recommend);
		assertFalse(prefs().getLoginState());
	}

	private void tab(int id) {
		((RadioButton) main.findViewById(id)).performClick();
		Host.run(300);
	}

	/** The user goes to the home screen (Main stopped, its state saved) and comes back. */
	private void awayAndBack() {
		// Saving state before stop follows the order Android uses for an activity leaving the
		// screen. The wait lets pending answers arrive while Main is stopped.
		mainCtl.pause().saveInstanceState(new Bundle()).stop();
		Host.run(1000);
		mainCtl.restart().resume();
		Host.run(300);
	}

	/** Taps 推荐, 我的 and 点播; each shows its page alone, 我的 logged out. */
	private void tabsShowTheirOwnPage() {
		int[] tabs = { R.id.radio_recommend, R.id.radio_my, R.id.radio_on_demand };
		Class<?>[] pages = { Recommend.class, My.class, VideoClassified.class };
		for (int i = 0; i < tabs.length; i++) {
			((RadioButton) main.findViewById(tabs[i])).performClick();
			Host.run(300);
			// The message names the page actually shown when the check fails.
			assertTrue(page().getClass().getSimpleName(), pages[i].isInstance(page()));
			// Exactly one child in the container means no earlier page is left on screen under the
			// new one.
			assertEquals(1, ((ViewGroup) main.findViewById(R.id.content)).getChildCount());
		}
		((RadioButton) main.findViewById(R.id.radio_my)).performClick();
		Host.run(300);
		// 点击登录 is the logged-out text of My's login row.
		assertTrue(Host.text(main).contains("点击登录"));
	}

	/** 我的, logged in again, then its login row: MyInfor. */
	private void myInforAgain() {
		tap(R.id.my_login);
		assertEquals("登录成功", login(Host.follow(), "test", "123456"));
		tap(R.id.my_login);
		assertTrue(page() instanceof MyInfor);
	}

	/** Rule: a wrong password shows the server's message and stays; from a player, success reopens it. */
	@Test
	public void wrongPasswordStaysAndPlayerReopens() {
		VideoInfo video = new VideoInfo();
		video.setName("v");
		// Extras as a player sends them when asking for a login. The test expects them to be
		// passed on to PlayVideo.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Login.class).putExtra("video", video)
				.putExtra("video_live", "video");
		Activity login = Robolectric.buildActivity(Login.class, intent).setup().get();
		assertEquals("用户名或密码错误", login(login, "test", "wrong"));
		// A wrong password keeps the screen open and stores no login.
		assertFalse(login.isFinishing());
		assertFalse(prefs().getLoginState());
		assertEquals("登录成功", login(login, "test", "123456"));
		// On success, Login starts PlayVideo with the same video.
		Intent next = Shadows.shadowOf(login).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), next.getComponent().getClassName());
		assertEquals("v", ((VideoInfo) next.getParcelableExtra("video")).getName());
	}

	/** Rule: only with 自动登录 ticked does the next start (Loading) log in by itself. */
	@Test
	public void autoLoginOnlyWhenTicked() {
		loggedIn();
		// A login without the box ticked leaves auto login off.
		assertFalse(prefs().isAutoLogin());
		int shown = ShadowToast.shownToastCount();
		Robolectric.buildActivity(Loading.class).setup();
		Host.run(1000);
		// Loading then shows no toast, because it doesn't log in.
		assertEquals(shown, ShadowToast.shownToastCount());

		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		((CheckBox) login.findViewById(R.id.login_check)).setChecked(true);
		assertEquals("登录成功", login(login, "test", "123456"));
		// Once ticked, the next Loading logs in and shows 登录成功 through its custom toast view.
		assertTrue(prefs().isAutoLogin());
		final int before = ShadowToast.shownToastCount();
		Robolectric.buildActivity(Loading.class).setup();
		assertTrue(Host.until(() -> ShadowToast.shownToastCount() > before));
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast);
		assertEquals("登录成功", toast.getText().toString());
	}
}
