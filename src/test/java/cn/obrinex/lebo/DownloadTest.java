package cn.obrinex.lebo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.Surface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.download.DownloadManager;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.ui.Download;
import cn.obrinex.lebo.ui.FullScreenPlayer;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.PlayVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.VideoView;

public class DownloadTest extends AppOnHost {

	/**
	 * Episode URLs are FILE + "201_" + grid position + ".mp4". Position 1 gives …/201_1.mp4 with
	 * row name "2", so its file is 2.temp and then 2.mp4.
	 */
	private static final String FILE = "http://203.0.113.10/media/file/";
	/**
	 * 307200 bytes. The tab shows this as 0.29MB (307200 / 1048576 = 0.293), and SIZE / 4 = 76800
	 * as 0.07MB and 25%.
	 */
	private static final int SIZE = 300 * 1024;
	private FragmentActivity main;
	private View page;

	/** A new app process on a device with its SD card mounted and a network up (the connectivity broadcast the system sends). */
	@Before
	public void fresh() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(true);
		OperateSharePreferences p = OperateSharePreferences.getInstance(RuntimeEnvironment.getApplication());
		// A logged-in user is saved before any activity is built, so every screen here starts
		// logged in.
		p.saveUserInfo("10001", "test", "");
		p.saveLoginState(true);
	}

	/** Wi-Fi up or down, and the broadcast the system sends then. */
	private static void network(boolean up) {
		Application app = RuntimeEnvironment.getApplication();
		// Both types are replaced so no state from an earlier call stays. When up, only Wi-Fi
		// reports State.CONNECTED; mobile never does.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type,
					ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
							type, 0, true, up && type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.State.CONNECTED
									: NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// run(0) still idles the looper once, so the receivers have handled the broadcast before
		// this returns.
		Host.run(0);
	}

	/** Downloads left running would go on into the next test. */
	@After
	public void leave() {
		// This runs before the next test's newProcess drops the manager, which could no longer
		// reach these tasks afterwards.
		DownloadManager.getInstance().stopAll();
	}


	/** 山海人家 opened from the home page. */
	private static ActivityController<PlayVideo> player() {
		ActivityController<PlayVideo> c = Robolectric.buildActivity(PlayVideo.class,
				new Intent().putExtra("video", PlayVideoTest.homeItem("201", "2", "山海人家"))).setup();
		Host.run(1500);
		return c;
	}

	/** 山海人家's download button → DownloadVideo; taps episode position. */
	private static AbsListView queue(int position) {
		player().get().findViewById(R.id.download).performClick();
		AbsListView grid = (AbsListView) Host.follow().findViewById(R.id.gV_tv_series);
		grid.performItemClick(grid.getChildAt(position), position, 0);
		// The notice and the running flag come from other threads, so this polls for them instead
		// of asserting at once.
		assertTrue(Host.until(() -> notice().endsWith("加入下载队列")));
		assertTrue(Host.until(() -> "1".equals(row(FILE + "201_" + position + ".mp4").get("running"))));
		return grid;
	}

	/** The text of the last notification. */
	private static String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// This is "" when nothing was posted. A notification without text gives "null", because ""
		// + null is "null".
		String last = "";
		// Notifications are taken in order, so the last one posted wins.
		for (Notification n : shadowOf(nm).getAllNotifications())
			last = "" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		return last;
	}

	private static Map<String, Object> row(String url) {
		return MySQLiteOpenHelper.getInstance().getDownload(url);
	}

	/** The stand-in's file for video id, bytes a to b: byte i = (i * 31 + i / 251 + id) & 0xff. */
	private static byte[] content(int id, int a, int b) {
		byte[] out = new byte[b - a];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) (((a + i) * 31 + (a + i) / 251 + id) & 0xff);
		return out;
	}

	/** A row as a former session left it, with its file holding the first done bytes. */
	private static String stored(String name, int episode, int done, boolean finished) throws Exception {
		String url = FILE + "201_" + episode + ".mp4";
		// Finished rows point at name.mp4 and unfinished ones at name.temp, and the file holds the
		// first done bytes of the pattern.
		File file = new File(Download.MY_SPACE + name + (finished ? ".mp4" : ".temp"));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(content(201, 0, done));
		out.close();
		ContentValues v = new ContentValues();
		// Values go into TABLE_DOWNLOAD's columns by index, so they follow that array's order.
		String[] t = MySQLiteOpenHelper.TABLE_DOWNLOAD;
		v.put(t[2], "201");
		v.put(t[3], name);
		v.put(t[4], SIZE);
		v.put(t[5], "http://203.0.113.10/images/poster/201.jpg");
		v.put(t[6], url);
		v.put(t[7], episode);
		v.put(t[8], finished ? 1 : 0);
		v.put(t[9], done);
		v.put(t[10], file.getPath());
		v.put(t[11], 0);
		MySQLiteOpenHelper.getInstance().addToDownload(v);
		return url;
	}

	/** Main (under the player, as the user came from it). */
	private void main() {
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Main's 下载 tab, and its 正在下载 tab if wanted. */
	private void tab(boolean downloading) {
		// tab() builds Main itself when no earlier step did.
		if (main == null)
			main();
		((RadioButton) main.findViewById(R.id.radio_download)).performClick();
		// 300 ms lets the tab's fragment transaction run before its view is read.
		Host.run(300);
		// tap, downloading and gb all read this view, so tab() must come first.
		page = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		if (downloading)
			tap(R.id.downloading);
	}

	private void tap(int id) {
		page.findViewById(id).performClick();
		Host.run(200);
	}

	private View downloading(int i) {
		return ((LinearLayout) page.findViewById(R.id.downloading_layer)).getChildAt(i);
	}

	private double gb(int id) {
		return Double.parseDouble(((TextView) page.findViewById(id)).getText().toString());
	}

	private static int background(View cell) {
		// This is the resource the cell's background was built from. Here tv_series3 marks a
		// queued episode and tv_series1 one that is not queued.
		return shadowOf(cell.findViewById(R.id.bt_tv_series).getBackground()).getCreatedFromResId();
	}

	/** Job 1: DownloadVideo and the full-screen drawer queue an episode (row, start, notice, grey); a grey one is deleted again. */
	@Test
	public void queueAndUnqueue() {
		AbsListView grid = queue(1);
		assertEquals("2加入下载队列", notice());
		String url = FILE + "201_1.mp4";
		Map<String, Object> r = row(url);
		assertEquals("2", r.get("name"));
		assertEquals("201", r.get("video_id"));
		assertEquals(Download.MY_SPACE + "2.temp", r.get("path"));
		// The check waits for actual bytes on disk, not only a queued row.
		assertTrue(Host.until(() -> Long.parseLong("" + row(url).get("downloaded_size")) > 0));
		assertEquals(R.drawable.tv_series3, background(grid.getChildAt(1)));

		// Tapping a queued (grey) episode again deletes its task and row.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("该视频下载任务已删除", ShadowToast.getTextOfLatestToast());
		assertTrue(row(url).isEmpty());
		// The .temp file is removed after the row, so the file check waits 300 ms.
		Host.run(300);
		assertFalse(new File(Download.MY_SPACE + "2.temp").exists());
		assertEquals(R.drawable.tv_series1, background(grid.getChildAt(1)));
		// a second tap before the link's answer leaves the episode queued
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		assertTrue(Host.until(() -> "4加入下载队列".equals(notice())));
		assertEquals(R.drawable.tv_series3, background(grid.getChildAt(3)));

		// the full-screen player's download drawer
		ActivityController<PlayVideo> c = player();
		PlayVideo a = c.get();
		a.findViewById(R.id.player_overlay_size).performClick();
		// Asking for landscape does not change the configuration on the host. The display
		// rotation, the qualifiers and the configuration change are pushed here, as the system
		// would do.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		shadowOf(a.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		a.findViewById(R.id.select_download).performClick();
		Host.run(100);
		AbsListView drawer = (AbsListView) a.findViewById(R.id.gridview);
		assertTrue(Host.text(a).contains("1\n2\n3\n4\n5\n6"));
		drawer.performItemClick(drawer.getChildAt(2), 2, 0);
		// The drawer's notice names the video and episode ("山海人家_3"), while the row name is still
		// the episode number alone.
		assertTrue(Host.until(() -> "山海人家_3加入下载队列".equals(notice())));
		assertEquals("3", row(FILE + "201_2.mp4").get("name"));
		assertEquals(R.drawable.tv_series3, background(drawer.getChildAt(2)));
	}

	/** Job 2: the download runs into <name>.temp with its progress saved; at the end the 下载 tab posts 下载完成 and moves the row. */
	@Test
	public void runPostsCompleted() {
		RuntimeEnvironment.getApplication().onLowMemory(); // its shutdown leaves later downloads a pool
		main();
		queue(0);
		String url = FILE + "201_0.mp4";
		tab(true);
		// The count is read while the download is still running.
		assertTrue(Host.text(main).contains("正在下载(1)"));
		assertTrue(Host.until(() -> Long.parseLong("" + row(url).get("downloaded_size")) > 0));
		assertTrue(new File(Download.MY_SPACE + "1.temp").exists());
		assertTrue(Host.until(() -> "1下载完成".equals(notice())));
		// On completion the row moves from the 正在下载 count to the 已下载 count.
		assertTrue(Host.text(main).contains("已下载(1)\n正在下载(0)"));
		assertEquals("1", row(url).get("finished"));
	}

	/** Job 3: the 下载 tab: counts, the downloaded row, the downloading row's figures and state, the space figures. */
	@Test
	public void tabShowsRowsAndSpace() throws Exception {
		stored("1", 0, SIZE, true);
		stored("2", 1, SIZE / 4, false);
		tab(false);
		String text = Host.text(main);
		assertTrue(text, text.contains("已下载(1)\n正在下载(1)\n1\n0MB"));
		tap(R.id.downloading);
		// 76800 of 307200 bytes gives 0.07MB / 0.29MB and 25%. Rows from an earlier session start
		// paused.
		assertTrue(Host.text(main).contains("正在下载(1)\n2\n0.07MB\n/\n0.29MB\n25%\n已暂停"));
		ProgressBar bar = (ProgressBar) downloading(0).findViewById(R.id.progressBar1);
		assertEquals(SIZE, bar.getMax());
		assertEquals(SIZE / 4, bar.getProgress());

		// GB with two decimals (other = total - free - this app's folder); the disk is shared, so within 0.02
		File dir = new File(Download.MY_SPACE);
		// The two stored files (SIZE + SIZE / 4 = 384000 bytes) are the whole folder, so they are
		// taken from used space to get "other".
		double gb = 1024 * 1024 * 1024;
		assertEquals((dir.getTotalSpace() - dir.getUsableSpace() - SIZE - SIZE / 4) / gb, gb(R.id.other_space), 0.02);
		// The two files together are 0.0004 GB, which shows as 0.00 with two decimals.
		assertEquals("0.00", ((TextView) page.findViewById(R.id.lebo_space)).getText().toString());
		assertEquals(dir.getUsableSpace() / gb, gb(R.id.remain_space), 0.02);
	}

	/** Job 4: unticking a running row pauses it; ticking it again resumes, and the finished file is whole. */
	@Test
	public void pauseAndResume() throws Exception {
		main();
		queue(1);
		String url = FILE + "201_1.mp4";
		tab(true);
		assertTrue(Host.text(main).contains("下载中"));
		downloading(0).findViewById(R.id.is_download).performClick();
		assertTrue(Host.until(() -> "0".equals(row(url).get("running"))));
		// The size is taken once running is "0". The 500 ms wait after it shows that nothing more
		// is written while paused.
		String saved = "" + row(url).get("downloaded_size");
		Host.run(500);
		assertTrue(Host.text(main).contains("已暂停"));
		// The pause must come before the end, or the resume step would prove nothing.
		assertTrue(Long.parseLong(saved) < SIZE);
		assertEquals(saved, "" + row(url).get("downloaded_size"));

		downloading(0).findViewById(R.id.is_download).performClick();
		assertTrue(Host.until(() -> Host.text(main).contains("下载中")));
		assertTrue(Host.until(() -> "1".equals(row(url).get("running"))));
		assertTrue(Host.until(() -> "2下载完成".equals(notice())));
		// The finished file is compared byte for byte, so a resume that skips or repeats bytes
		// fails here.
		assertArrayEquals(content(201, 0, SIZE), Files.readAllBytes(new File(Download.MY_SPACE + "2.mp4").toPath()));
		// the paused task went on: no second task asked for the rest of the file
		assertEquals(1, ShadowLog.getLogsForTag("Range").size());
	}

	/** Rule: deleting a paused download ends its task (it does not wait on for a resume). */
	@Test
	public void deletingPausedDownloadEndsTask() {
		main();
		queue(1);
		String url = FILE + "201_1.mp4";
		tab(true);
		downloading(0).findViewById(R.id.is_download).performClick();
		assertTrue(Host.until(() -> "0".equals(row(url).get("running"))));
		// The listener is added after the pause, so seen holds only events caused by the delete.
		StringBuilder seen = listen();
		tap(R.id.edit_finish);
		downloading(0).findViewById(R.id.checkBox1).performClick();
		tap(R.id.del);
		assertTrue(Host.text(main).contains("正在下载(0)"));
		assertTrue(Host.until(() -> seen.toString().contains("stop " + url)));
	}

	/** Rule: a link the CMS refuses (file type web) is reported to the screens, and no download starts. */
	@Test
	public void refusedLinkStartsNoDownload() {
		// the CMS's interfaces, which the app fetches at its start (the getter asks again while they are missing)
		assertTrue(Host.until(() -> MyApplication.getAppContext().getN3_A_2_InterFace("n3_a_a") != null));
		StringBuilder seen = listen();
		DownloadManager.getInstance().getPlayVideoWithName(PlayVideoTest.homeItem("999", "2", "网页片"), 0, "1");
		assertTrue(Host.until(() -> seen.length() > 0));
		// The extra 500 ms lets any wrong start event arrive before the exact match below.
		Host.run(500);
		assertEquals("refused 999 web\n", seen.toString());
	}

	/** The manager's events from now on, one a line. */
	private static StringBuilder listen() {
		final StringBuilder seen = new StringBuilder();
		DownloadManager m = DownloadManager.getInstance();
		// Listeners go on the current singleton; the next test's newProcess drops them with it.
		m.addOnGetPlayLinkListener(new DownloadManager.OnGetPlayLinkListener() {
			public void onCompleted(String id, int index, String path, String name) { seen.append("link " + path + "\n"); }
			public void Error(String id, int index, String function) { seen.append("refused " + id + " " + function + "\n"); }
		});
		m.addOnDownloadListener(new DownloadManager.OnDownloadListener() {
			public void onStart(String url) { seen.append("start " + url + "\n"); }
			public void onCompleted(String url) { seen.append("completed " + url + "\n"); }
			public void onStop(String url, String message) { seen.append("stop " + url + "\n"); }
			public void onPause(String url) { seen.append("pause " + url + "\n"); }
			// Progress updates are left out so seen holds one line per state change.
			public void onUpdate(String url, long done, long total) { }
			public void Error(String url, String message) { seen.append("error " + url + " " + message + "\n"); }
		});
		return seen;
	}

	/** Rule: a row left at a saved size resumes with a Range from that size (206) and ends whole; without a network the tick is refused. */
	@Test
	public void resumesFromSavedSize() throws Exception {
		// With done = 100000, the resume must ask for "bytes=100000-307200".
		int done = 100000;
		stored("3", 2, done, false);
		tab(true);
		View box = downloading(0).findViewById(R.id.is_download);
		network(false);
		// When offline the tick is refused and the row stays 已暂停.
		box.performClick();
		assertTrue(Host.text(main).contains("已暂停"));
		network(true);
		box.performClick();
		assertTrue(Host.until(() -> "3下载完成".equals(notice())));
		boolean ranged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Range"))
			ranged |= item.msg.equals("bytes=" + done + "-" + SIZE);
		assertTrue(ranged);
		assertArrayEquals(content(201, 0, SIZE), Files.readAllBytes(new File(Download.MY_SPACE + "3.mp4").toPath()));
	}

	/** Rule: a finished download is renamed .mp4 and marked done, even with no 下载 tab open; the tab lists it after a restart. */
	@Test
	public void finishedFileRenamedAndMarkedDone() throws Exception {
		// No Main is built before this point, so completion is handled without the 下载 tab.
		queue(3);
		String url = FILE + "201_3.mp4";
		assertTrue(Host.until(() -> "1".equals(row(url).get("finished"))));
		assertEquals(Download.MY_SPACE + "4.mp4", row(url).get("path"));
		assertEquals("" + SIZE, "" + row(url).get("downloaded_size"));
		assertFalse(new File(Download.MY_SPACE + "4.temp").exists());
		assertEquals(SIZE, new File(Download.MY_SPACE + "4.mp4").length());
		// Main is built only now, so the list comes from the stored row, as it would after a
		// restart.
		tab(false);
		assertTrue(Host.text(main).contains("已下载(1)\n正在下载(0)\n4"));
	}

	/** Job 5: in edit mode 删除(n) removes the ticked downloads and 清空 all, in either tab (files and rows). */
	@Test
	public void deleteAndClear() throws Exception {
		stored("1", 0, SIZE, true);
		stored("2", 1, SIZE, true);
		// Two unfinished rows of 1000 and 2000 bytes, so both tabs have rows to delete.
		stored("3", 2, 1000, false);
		stored("4", 3, 2000, false);
		tab(false);
		tap(R.id.edit_finish);
		AbsListView list = (AbsListView) page.findViewById(R.id.downloaded_list);
		list.getChildAt(0).findViewById(R.id.checkBox1).performClick();
		assertEquals("删除(1)", ((TextView) page.findViewById(R.id.del)).getText().toString());
		tap(R.id.del);
		assertTrue(Host.text(main).contains("已下载(1)"));
		assertFalse(new File(Download.MY_SPACE + "1.mp4").exists());
		// 清空 in the 已下载 tab leaves the downloading rows alone, as the later counts show.
		tap(R.id.clear);
		assertFalse(new File(Download.MY_SPACE + "2.mp4").exists());

		tap(R.id.downloading);
		tap(R.id.edit_finish);
		// Row 1 of the downloading list is "4"; "3" must survive the single delete.
		downloading(1).findViewById(R.id.checkBox1).performClick();
		assertEquals("删除(1)", ((TextView) page.findViewById(R.id.del)).getText().toString());
		tap(R.id.del);
		assertTrue(Host.text(main).contains("正在下载(1)\n3"));
		assertFalse(new File(Download.MY_SPACE + "4.temp").exists());
		tap(R.id.clear);
		assertTrue(Host.text(main).contains("已下载(0)\n正在下载(0)"));
		assertFalse(new File(Download.MY_SPACE + "3.temp").exists());
		assertTrue(MySQLiteOpenHelper.getInstance().getDownloads().isEmpty());
	}

	/** Job 6: a downloaded video's play button opens FullScreenPlayer on the local file. */
	@Test
	public void watchDownloaded() throws Exception {
		stored("1", 0, SIZE, true);
		tab(false);
		AbsListView list = (AbsListView) page.findViewById(R.id.downloaded_list);
		list.getChildAt(0).findViewById(R.id.play).performClick();
		Activity player = Host.follow();
		assertTrue(player instanceof FullScreenPlayer);
		assertEquals(Download.MY_SPACE + "1.mp4", player.getIntent().getStringExtra("url"));
		assertEquals("1", ((TextView) player.findViewById(R.id.player_overlay_title)).getText().toString());
		assertTrue(Host.until(() -> ((VideoView) player.findViewById(R.id.player_surface)).isPlaying()));
	}
}
