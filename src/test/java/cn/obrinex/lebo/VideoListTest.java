package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.VideoList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: the 点播 tab's categories, the video lists, their paging, sorting and filter popup. */
public class VideoListTest extends AppOnHost {

	/**
	 * 电影 page 1 in 最热 order: six names. Page 2 adds two more, making the 8 the tests wait for.
	 */
	private static final String HOT = "星海迷航 城市追光者 笑傲人生 极地救援 长河落日 夏日微风";
	/**
	 * Created once per test by open() and kept, so onBackPressed returns to its category list.
	 */
	private FragmentActivity main;
	private GridView grid;

	/** Job 1: the 点播 tab lists the seven categories; a tapped row opens its VideoList titled with it. */
	@Test
	public void categoryRowOpensItsList() {
		open(null);
		// The 分类 and 专题 headings come before the first category rows.
		assertTrue(Host.text(main).contains("分类\n专题\n电影\n电视剧\n"));
		assertEquals("电影 电视剧 综艺 时尚 动漫 音乐 纪录片",
				join(((ListView) main.findViewById(R.id.lVi_classified)).getAdapter(), "txt_classified1"));
		tapCategory("电视剧");
		assertEquals("电视剧", title());
		assertEquals("刑侦密档 山海人家 青春那些年 宫墙柳", names());
		main.onBackPressed();
		open("电影");
		assertEquals("电影", title());
		assertEquals(HOT, names());
	}

	/** Job 2: the grid is sorted by the tab (最热 plays, 最新 date, 好评 score); the end appends page 2, then 没有更多信息了. */
	@Test
	public void listSortsAndPages() {
		open("电影");
		assertEquals(HOT, names());
		// 8 is the six names of page 1 plus the two of page 2.
		scrollToEnd(8);
		assertEquals(HOT + " 午夜列车 老街记忆", names());
		scrollToEnd(8);
		// The next page is empty, so a toast appears and the count stays at 8.
		assertTrue(Host.until(() -> "没有更多信息了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(8, grid.getCount());
		// A sort reloads from page 1, so only six names remain.
		tab(R.id.radio_new, "极地救援 星海迷航 长河落日 夏日微风 城市追光者 笑傲人生");
		tab(R.id.radio_good, "老街记忆 长河落日 星海迷航 城市追光者 笑傲人生 午夜列车");
	}

	/** Slip: the list is reused with its tabs, so a reopened list kept 好评 ticked but came in 最热 order. */
	@Test
	public void reopenedListFollowsTickedTab() {
		open("动漫");
		tab(R.id.radio_good, "森林物语 熊猫小侠 星际少年");
		main.onBackPressed();
		open("综艺");
		// The reopened list must come in the ticked 好评 order, not the 最热 order.
		assertEquals("美食之旅 好声音之夜 欢乐周末", names());
		tab(R.id.radio_hot, "好声音之夜 欢乐周末 美食之旅");
	}

	/** Job 3: the popup has one row per server filter; a value reloads page 1 filtered by it. */
	@Test
	public void filterValueReloadsFiltered() {
		open("电影");
		List<String> rows = popupRows();
		// Four rows, each led by 全部. Their count and order follow the server's filters.
		assertEquals("[全部 科幻 动作 喜剧 剧情 爱情 悬疑, 全部 内地 香港 欧美 台湾, 全部 成人, 全部 2024 2023 2022 2021 2020]",
				rows.toString());
		pick("内地", "星海迷航 长河落日 夏日微风 老街记忆");
		// Only main's window remains, so a pick also closes the popup.
		assertEquals(1, WindowManagerGlobal.getInstance().getWindowViews().size());
	}

	/** Rule: values of several rows combine and survive a sort; 全部 widens again, and page 2 still appends. */
	@Test
	public void filtersNarrowCombineAndPage() {
		open("电影");
		// 动作 narrows six names to two. The sort below must keep the filter.
		pick("动作", "城市追光者 极地救援");
		tab(R.id.radio_new, "极地救援 城市追光者");
		pick("成人", "极地救援 城市追光者");
		// pick taps the first row holding 全部, so only the genre row widens again.
		pick("全部", "极地救援 星海迷航 长河落日 夏日微风 城市追光者 笑傲人生");
		scrollToEnd(8);
		assertEquals("极地救援 星海迷航 长河落日 夏日微风 城市追光者 笑傲人生 午夜列车 老街记忆", names());
	}

	/** Slip: every answer (page, sort, filter) appended the filter values again, so the rows repeated them. */
	@Test
	public void popupRowsDoNotRepeat() {
		open("电影");
		List<String> first = popupRows();
		dismissPopup();
		scrollToEnd(8);
		tab(R.id.radio_new, "极地救援 星海迷航 长河落日 夏日微风 城市追光者 笑傲人生");
		pick("香港", "城市追光者 笑傲人生");
		// Rows must be equal after a page, a sort and a filter have each answered.
		assertEquals(first, popupRows());
	}

	/** Rule: one page at a time; a stop at the bottom while a sort's first page is on its way asked page 2 and appended both to the old list. */
	@Test
	public void bottomWhileLoadingAsksNothing() {
		open("电影");
		((RadioButton) main.findViewById(R.id.radio_new)).performClick();
		// Drags before the 最新 page 1 has arrived, so the bottom is reached while a load is
		// running.
		drag();
		final String newest = "极地救援 星海迷航 长河落日 夏日微风 城市追光者 笑傲人生";
		Host.until(() -> newest.equals(names()));
		// Gives any extra page time to arrive. Eight names here would mean page 2 was asked too.
		Host.run(500);
		assertEquals(newest, names());
	}

	/** Job 4: tapping a poster opens PlayVideo for that video. */
	@Test
	public void posterOpensPlayVideo() {
		open("电影");
		// Child 1 is position 1 only while the grid is at its top: HOT's second name.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(PlayVideo.class.getName(), intent.getComponent().getClassName());
		VideoInfo video = intent.getParcelableExtra("video");
		assertEquals("城市追光者", video.getName());
		assertTrue(video.getUrl().contains("c=102"));
		assertEquals("1", intent.getStringExtra("cid"));
		final android.app.Activity player = Robolectric.buildActivity(PlayVideo.class, intent).setup().get();
		assertTrue(Host.until(() -> Host.text(player).contains("城市追光者")));
	}

	/** Opens Main (first time), taps the 点播 tab and, given a category, its row. */
	private void open(String category) {
		if (main == null) {
			main = Robolectric.buildActivity(Main.class).setup().get();
			((RadioButton) main.findViewById(R.id.radio_on_demand)).performClick();
		}
		// tapCategory walks laid-out children, so at least one row must exist first.
		Host.until(() -> ((ListView) main.findViewById(R.id.lVi_classified)).getChildCount() > 0);
		if (category != null) {
			tapCategory(category);
		}
	}

	private void tapCategory(String category) {
		ListView rows = (ListView) main.findViewById(R.id.lVi_classified);
		// Only laid-out rows are searched, and every matching row is tapped. A category scrolled
		// off screen is never tapped, and the wait below fails.
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (category.equals(((TextView) rows.getChildAt(i).findViewById(R.id.txt_classified1)).getText())) {
				rows.performItemClick(rows.getChildAt(i), i, i);
			}
		}
		// Waits until the content fragment's grid exists and holds at least one video.
		assertTrue(Host.until(() -> list().findViewById(R.id.gV_hot) != null
				&& ((GridView) list().findViewById(R.id.gV_hot)).getCount() > 0));
		grid = (GridView) list().findViewById(R.id.gV_hot);
	}

	private VideoList list() {
		return (VideoList) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private String title() {
		return ((TextView) list().findViewById(R.id.title)).getText().toString();
	}

	/** The names the grid shows, in order. */
	private String names() {
		return join(grid.getAdapter(), "");
	}

	/**
	 * Items that are VideoInfo give their name; any other item must be a Map read by key. Example:
	 * "电影 电视剧".
	 */
	private static String join(Adapter adapter, String key) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			out.append(i == 0 ? "" : " ").append(item instanceof VideoInfo ? ((VideoInfo) item).getName() : ((Map<?, ?>) item).get(key));
		}
		return out.toString();
	}

	private void tab(int id, final String expected) {
		((RadioButton) main.findViewById(id)).performClick();
		// On timeout the message shows the expected names against the actual ones.
		assertTrue(expected + " <> " + names(), Host.until(() -> expected.equals(names())));
	}

	/** Drags the grid up by a finger and waits for it to hold count videos. */
	private void scrollToEnd(final int count) {
		drag();
		assertTrue(Host.until(() -> grid.getCount() == count));
	}

	private void drag() {
		Host.drag(grid, 25);
	}

	/** Taps 筛选 and answers the popup's rows (their value grids). */
	private List<GridView> popup() {
		main.findViewById(R.id.filter).performClick();
		Host.run(100);
		// The popup is the newest window, so it is last in the list.
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		List<GridView> rows = new ArrayList<GridView>();
		// Collected depth first, so rows come in layout order.
		grids(windows.get(windows.size() - 1), rows);
		return rows;
	}

	private static void grids(View view, List<GridView> out) {
		if (view instanceof GridView) {
			out.add((GridView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				grids(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private List<String> popupRows() {
		List<String> rows = new ArrayList<String>();
		for (GridView row : popup()) {
			rows.add(join(row.getAdapter(), "name"));
		}
		return rows;
	}

	private void dismissPopup() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		// A back key on the popup's own window closes it.
		windows.get(windows.size() - 1).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
				android.view.KeyEvent.KEYCODE_BACK));
		Host.run(100);
	}

	/** Opens the popup, taps the first row holding value and waits for the grid to show expected. */
	private void pick(String value, final String expected) {
		for (GridView row : popup()) {
			// Splits on spaces, so a value holding a space would never match.
			List<String> values = java.util.Arrays.asList(join(row.getAdapter(), "name").split(" "));
			if (values.contains(value)) {
				int i = values.indexOf(value);
				// Assumes value i is laid out as child i, with the row not scrolled.
				row.performItemClick(row.getChildAt(i), i, i);
				// Only the first row holding the value is tapped. 全部 is in every row and so always
				// hits the first.
				break;
			}
		}
		assertTrue(expected, Host.until(() -> expected.equals(names())));
	}
}
