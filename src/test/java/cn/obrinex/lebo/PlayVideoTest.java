package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.obrinex.lebo.adapter.BaseVideoSeriesAdapter;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.Login;
import cn.obrinex.lebo.ui.MyCustomize;
import cn.obrinex.lebo.ui.PlayVideo;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Every test starts logged in as "test"; a test that needs the logged-out path calls login(false)
 * again after this has run.
 */
public class PlayVideoTest extends AppOnHost {

	private static final String CLT = "http://203.0.113.10/clt/clt/";
	private ActivityController<PlayVideo> controller;
	private PlayVideo a;

	@Before
	public void fresh() {
		login(true);
	}

	/** The login state as Login stores it. */
	private static void login(boolean in) {
		OperateSharePreferences p = OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
		// Logging out blanks the user id and name as well as the flag, so nothing from an earlier
		// login is left to read.
		p.saveUserInfo(in ? "10001" : "", in ? "test" : "", "");
		p.saveLoginState(in);
	}

	/** A home row item as Recommend and RecommendListAdapter build it. */
	static VideoInfo homeItem(String id, String node, String name) {
		VideoInfo v = new VideoInfo();
		v.setName(name);
		v.setThumb("http://203.0.113.10/images/poster/" + id + ".jpg");
		v.setId(id);
		v.setKind(node);
		v.setType("0");
		// The url carries the id as c and the node as n; the node also goes into kind, which
		// play() passes on as "cid".
		v.setUrl("http://203.0.113.10/clt/pages/clt/v1/content.jsp?pf=content_list2&c=" + id + "&type=1&n=" + node);
		return v;
	}

	private PlayVideo open(VideoInfo v, Intent intent) {
		// setClass is applied to the caller's intent, so its extras, such as "cid" or "time",
		// travel with the video.
		intent.setClass(RuntimeEnvironment.getApplication(), PlayVideo.class).putExtra("video", v);
		// setup() runs create, start, resume and visible, so the activity is resumed when this
		// returns.
		controller = Robolectric.buildActivity(PlayVideo.class, intent).setup();
		return a = controller.get();
	}

	private PlayVideo play(VideoInfo v) {
		open(v, new Intent().putExtra("cid", v.getKind()));
		// Playback starts asynchronously, so this polls instead of waiting a fixed time.
		assertTrue(Host.until(() -> surface().isPlaying()));
		return a;
	}

	private VideoView surface() {
		return (VideoView) a.findViewById(R.id.player_surface);
	}

	/** The last line the player logged that holds part ("" if none). */
	private static String log(String part) {
		String last = "";
		// Every match overwrites the last, so the result is the latest matching line, not the
		// first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayVideo"))
			if (item.msg.contains(part))
				last = item.msg;
		return last;
	}

	/** The stream the player was last given (the app logs it). */
	private static String stream() {
		// Right after a switch an older line still matches, so callers poll until the expected
		// stream appears.
		return log("/media/");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/** Drags the seek bar to ms, as the user does. */
	private void drag(int ms) {
		SeekBar seek = (SeekBar) a.findViewById(R.id.player_overlay_seekbar);
		// The listener is called with fromUser true, as a touch drag reports it, instead of
		// setting the progress directly.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, ms, true);
	}

	/** A call to the stand-in by the test itself (through the proxy setting). */
	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The "\\A" delimiter makes the whole body one token; an empty body makes next() throw
			// NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/** Job 1: opened from 播放记录 (id, node and "time"): the summary shows the detail, the stream plays from that time. */
	@Test
	public void opensWithDetailAndResumesAtTime() {
		VideoInfo v = new VideoInfo();
		v.setName("长河落日");
		v.setUrlBase(CLT + "play.msp?c=101&i=0");
		v.setId("101");
		v.setKind("1");
		// 600000 ms is 10 minutes into the 2400000 ms (40 minute) stream asserted below.
		open(v, new Intent().putExtra("time", 600000));
		assertTrue(Host.until(() -> surface().isPlaying()));
		String text = Host.text(a);
		for (String s : new String[] { "陈明远", "李青 王若溪", "2023", "内地", "电影", "一位老船工在长江边守望了一生" })
			assertTrue(s, text.contains(s));
		assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.ratingBar1)).getRating(), 0.01f);
		assertTrue(stream().endsWith("/media/101_0_3.m3u8"));
		assertEquals(2400000, surface().getDuration());
		// The check is at least, not equal, because playback moves on after the seek.
		assertTrue(surface().getCurrentPosition() >= 600000);
	}

	/** Job 2: not logged in, 请先登录 leads to Login; logging in there returns to the video, which plays. */
	@Test
	public void loginGateLeadsToLoginAndBack() {
		login(false);
		open(homeItem("201", "2", "山海人家"), new Intent());
		// The dialog appears only after an asynchronous check, so it is awaited before it is read.
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请先登录", ((TextView) d.findViewById(R.id.txt_binding_yes)).getText().toString());
		assertFalse(surface().isPlaying());
		d.findViewById(R.id.btn_binding_true).performClick();
		// Confirming finishes this player, and the video comes back only through the activity that
		// Login starts afterwards.
		assertTrue(a.isFinishing());
		Activity login = Host.follow();
		assertTrue(login instanceof Login);
		assertTrue(Host.logIn(login));
		// This is a new PlayVideo, not the finished one, so a is replaced before surface() is used
		// again.
		a = (PlayVideo) Host.follow();
		assertTrue(Host.until(() -> surface().isPlaying()));
		assertEquals("山海人家", ((TextView) a.findViewById(R.id.title)).getText().toString());
		assertTrue(stream().contains("/media/201_0_"));
	}

	/** Rule: paid content gives 请先订购 (opening MyCustomize) until the stand-in holds a subscription. */
	@Test
	public void subscriptionGate() throws Exception {
		open(homeItem("102", "1", "城市追光者"), new Intent());
		assertTrue(Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("请先订购", ((TextView) d.findViewById(R.id.txt_binding_yes)).getText().toString());
		d.findViewById(R.id.btn_binding_true).performClick();
		assertTrue(a.isFinishing());
		assertTrue(Host.follow() instanceof MyCustomize);

		get(CLT + "serviceAdd.msp?loginName=test&productId=1001");
		// The previous activity finished at the dialog, so a fresh one is opened once the
		// subscription for "test" to 1001 is recorded.
		play(homeItem("102", "1", "城市追光者"));
		assertTrue(stream().contains("/media/102_0_"));
	}

	/** Job 3: the episodes tab lists the episodes; a tap plays that one from the start; at its end the next plays, and leaving reports it. */
	@Test
	public void episodesPlayFromStartAndOnToTheNext() throws Exception {
		play(homeItem("201", "2", "山海人家"));
		click(R.id.rb_tv_series);
		// This gives the tab switch time to lay out the grid before its children are read.
		Host.run(300);
		AbsListView grid = (AbsListView) a.findViewById(R.id.gV_tv_series);
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(Host.text(a).contains("1\n2\n3\n4\n5\n6"));
		// Moving to 5 minutes first shows that the tapped episode restarts near 0 instead of
		// keeping this position.
		drag(300000);
		// Position 2 is the third episode, and the stream name uses that 0-based index: 201_2_.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertTrue(Host.until(() -> stream().contains("/media/201_2_") && surface().isPlaying()));
		assertTrue(surface().getCurrentPosition() < 5000);

		// Seeking 500 ms before the end and then running 600 ms lets the episode complete, which
		// starts index 3.
		drag(surface().getDuration() - 500);
		Host.run(600);
		assertTrue(Host.until(() -> stream().contains("/media/201_3_") && surface().isPlaying()));
		// The adapter's selection follows the automatic advance as well as taps.
		assertEquals(3, ((BaseVideoSeriesAdapter) grid.getAdapter()).getSelectedId());
		// leaving reports the episode that plays now, not the series
		a.onBackPressed();
		controller.pause().stop().destroy();
		assertTrue(Host.until(() -> get(CLT + "myHistory.msp?loginName=test").contains("c=201&i=3")));
	}

	/** Rotates the screen as the system does after the app asked for it. */
	private void rotate(boolean land) {
		// Both the display rotation and the configuration are changed, because
		// setRequestedOrientation alone rotates nothing here.
		shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(land ? Surface.ROTATION_90 : Surface.ROTATION_0);
		// The "+" prefix swaps only the orientation and keeps the other qualifiers.
		RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
	}

	/** Job 4: the full-screen quality drawer switches the stream and keeps the position. */
	@Test
	public void qualityDrawerSwitchesStreamKeepingPosition() {
		play(homeItem("101", "1", "长河落日"));
		click(R.id.player_overlay_size);
		rotate(true);
		// The position is set to 2 minutes before the switch so the check below shows it was
		// carried over.
		drag(120000);
		click(R.id.mode);
		Host.run(100);
		ListView models = (ListView) a.findViewById(R.id.mode_share_content);
		assertEquals(View.VISIBLE, models.getVisibility());
		assertTrue(Host.text(a).contains("超清模式\n高清模式\n标清模式"));
		models.performItemClick(models.getChildAt(0), 0, 0);
		// Row 0 changes the stream from the _3 seen by default to _2.
		assertTrue(Host.until(() -> stream().endsWith("/media/101_0_2.m3u8") && surface().isPlaying()));
		assertTrue(surface().getCurrentPosition() >= 120000);
		assertEquals(View.GONE, models.getVisibility());
	}

	/** Job 5: full screen by the size button, play/pause, seek bar, time and length, lock, volume and brightness gestures. */
	@Test
	public void fullScreenAndControls() {
		play(homeItem("101", "1", "长河落日"));
		click(R.id.player_overlay_size);
		// The size button only requests landscape; rotate() then delivers the change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		rotate(true);
		assertEquals(View.GONE, a.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.player_overlay_header).getVisibility());

		click(R.id.player_overlay_play);
		assertFalse(surface().isPlaying());
		click(R.id.player_overlay_play);
		assertTrue(surface().isPlaying());
		drag(1800000);
		assertTrue(surface().getCurrentPosition() >= 1800000);
		// 1800000 ms is exactly 30:00.
		assertEquals("30:00", ((TextView) a.findViewById(R.id.player_overlay_time)).getText().toString());
		click(R.id.player_overlay_length);
		Host.run(100);
		// Tapping the length switches it to the remaining time: 2400000 - 1800000 ms leaves 10:00,
		// which falls below it as playback continues, hence "- 09:".
		assertTrue(((TextView) a.findViewById(R.id.player_overlay_length)).getText().toString().startsWith("- 09:"));

		AudioManager audio = (AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
		int vol = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		int w = a.getWindow().getDecorView().getWidth(), h = a.getWindow().getDecorView().getHeight();
		// An upward swipe from 3/4 to 1/4 of the height on the right half raises the volume; the
		// same swipe on the left half sets the brightness.
		swipe(w * 3 / 4, h * 3 / 4, h / 4);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > vol);
		swipe(w / 4, h * 3 / 4, h / 4);
		// screenBrightness is negative while the system default applies, so a positive value shows
		// the gesture set it.
		assertTrue(a.getWindow().getAttributes().screenBrightness > 0);
		assertTrue(((TextView) a.findViewById(R.id.player_overlay_info)).getText().toString().startsWith(a.getString(R.string.brightness)));

		click(R.id.lock_overlay_button);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.interface_overlay).getVisibility());
		click(R.id.player_overlay_back);
		// Back in full screen returns to portrait instead of leaving the player.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		rotate(false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_layout).getVisibility());
	}

	private void swipe(int x, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		// All three events share downTime t and are 50 ms apart, so they form one gesture.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
	}

	/** Job 6: 收藏 answers with the server's result, and the favourite is kept for the user. */
	@Test
	public void favouriteIsKept() throws Exception {
		play(homeItem("101", "1", "长河落日"));
		click(R.id.collection);
		assertTrue(Host.until(() -> "加入收藏成功".equals(toast())));
		assertTrue(get(CLT + "getFavoriteList.msp?loginName=test").contains("\"contentId\":\"101\""));
		click(R.id.collection);
		// A second tap adds nothing and shows the already-added message instead.
		assertTrue(Host.until(() -> "已加入收藏，请到收藏界面管理".equals(toast())));
	}

	/** Job 7 and its rule: the stars are sent as the score (打分成功); a second score gives 不要重复打分. */
	@Test
	public void rateOnceThenRepeated() {
		play(homeItem("101", "1", "长河落日"));
		click(R.id.rb_comment);
		// The score is sent with the bar's stars left as they are.
		click(R.id.btn_score);
		assertTrue(Host.until(() -> "打分成功".equals(toast())));
		click(R.id.btn_score);
		assertTrue(Host.until(() -> "不要重复打分".equals(toast())));
	}

	/** Job 8: the comments tab asks n12_a; a typed comment is added as 游客 with today's date; an empty one is refused. */
	@Test
	public void comments() {
		// the start-up directory, as the app loads it at start
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The interface directory loads asynchronously, and n12_a must resolve to a url before the
		// comments tab asks for it.
		app.getN1_A();
		assertTrue(Host.until(() -> app.getInterFace("n12_a").startsWith("http")));
		play(homeItem("101", "1", "长河落日"));
		click(R.id.rb_comment);
		assertTrue(Host.until(() -> !log("乐播网友1").isEmpty()));
		click(R.id.bt_comment);
		// An empty box is refused at once, so no wait is needed here.
		assertEquals("输入内容不能为空", toast());
		((EditText) a.findViewById(R.id.et_comment)).setText("好看");
		click(R.id.bt_comment);
		// Today is taken from the test's clock, so a run across midnight can see a different date.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(Host.until(() -> Host.text(a).contains("游客\n" + today + "\n好看")));
		// The box is cleared after a successful add.
		assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
	}

	/** Job 9: share builds the texts and opens the share board; the drawer's WeChat row needs WeChat; Weibo reports through the listener. */
	@Test
	public void share() {
		play(homeItem("101", "1", "长河落日"));
		click(R.id.btn_share);
		assertEquals("长河落日", MyApplication.shareTitle);
		assertTrue(MyApplication.shareContent.startsWith("一位老船工"));
		click(R.id.player_overlay_size);
		rotate(true);
		click(R.id.share);
		Host.run(100);
		ListView shares = (ListView) a.findViewById(R.id.mode_share_content);
		assertTrue(Host.text(a).contains("微信\n新浪微博\n腾讯微博"));
		shares.performItemClick(shares.getChildAt(0), 0, 0);
		// WeChat is not installed on the test device, so row 0 only shows this toast.
		assertEquals("你还没有安装微信", toast());
		shares.performItemClick(shares.getChildAt(1), 1, 0);
		// showedToast searches all toasts, because "开始分享" is followed by the result toast.
		assertTrue(ShadowToast.showedToast("开始分享"));
		assertEquals("分享成功", toast());
	}

	/** Job 10: leaving the player reports the position; the stand-in keeps it for 播放记录. */
	@Test
	public void leavingReportsPlayHistory() throws Exception {
		play(homeItem("101", "1", "长河落日"));
		drag(95000);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		controller.pause().stop().destroy();
		// The 95000 ms position is reported in whole seconds as currTime "95".
		assertTrue(Host.until(() -> get(CLT + "myHistory.msp?loginName=test").contains("\"currTime\":\"95\"")));
	}
}
