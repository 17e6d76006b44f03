package cn.obrinex.lebo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.Search;
import cn.obrinex.lebo.ui.SearchResult;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test builds its own Main and reads the search records straight from the app's database.
 */
public class SearchTest extends AppOnHost {

	/** Opens Main's home page and taps its search button; waits for the hot keywords. */
	private static FragmentActivity openSearch() {
		final FragmentActivity main = Robolectric.buildActivity(Main.class).setup().get();
		// This gives Main's home page time to load before its search button is tapped.
		Host.run(500);
		main.findViewById(R.id.function).performClick();
		// The hot keywords come from the network, and a non-empty grid shows they have arrived.
		assertTrue(Host.until(() -> ((GridView) main.findViewById(R.id.search_gridView)).getCount() > 0));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Search);
		return main;
	}

	/** Types into the search box as the keyboard does. */
	private static MultiAutoCompleteTextView type(Activity main, String text) {
		MultiAutoCompleteTextView box = (MultiAutoCompleteTextView) main.findViewById(R.id.search_edit);
		box.requestFocus();
		// Committing through the input connection reaches the box as keyboard input does; cursor
		// position 1 puts the cursor after the text.
		box.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		return box;
	}

	/** Waits for SearchResult's list and returns its row names. */
	private static ArrayList<String> results(final FragmentActivity main) {
		assertTrue(Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof SearchResult
				&& ((ListView) main.findViewById(R.id.search_all_list)).getCount() > 0));
		// The wait lets the rows lay out; getChildAt sees only laid-out rows, so names holds the
		// visible rows, not every result.
		Host.run(200);
		ListView list = (ListView) main.findViewById(R.id.search_all_list);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.search_name)).getText().toString());
		}
		return names;
	}

	/** The search records, oldest first. */
	private static ArrayList<String> history() {
		ArrayList<String> rows = new ArrayList<String>();
		Cursor c = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication())
				.select(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[0], null, null, null);
		while (c.moveToNext()) {
			// Cursor column 1 holds the stored word.
			rows.add(c.getString(1));
		}
		c.close();
		return rows;
	}

	/** Job: the home page's search button opens Search with the hot keywords; tapping one searches it. */
	@Test
	public void hotKeywordSearchesIt() {
		FragmentActivity main = openSearch();
		assertTrue(Host.text(main).contains("热门搜索\n山海人家\n刑侦密档"));
		GridView grid = (GridView) main.findViewById(R.id.search_gridView);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Only the hot word is searched, so exactly one row comes back.
		assertEquals("[山海人家]", results(main).toString());
	}

	/** Job: a typed word searched with the button is stored in the history; its results show name, director, actors and poster. */
	@Test
	public void typedWordIsStoredAndShown() {
		FragmentActivity main = openSearch();
		type(main, "海");
		main.findViewById(R.id.search_do).performClick();
		ArrayList<String> names = results(main);
		assertTrue(names.toString(), names.contains("山海人家") && names.contains("星海迷航"));
		for (String name : names) {
			assertTrue(name, name.contains("海"));
		}
		View row = ((ListView) main.findViewById(R.id.search_all_list)).getChildAt(names.indexOf("山海人家"));
		assertEquals("赵一帆", ((TextView) row.findViewById(R.id.search_director)).getText().toString());
		assertEquals("孙立 周琪", ((TextView) row.findViewById(R.id.search_actor)).getText().toString());
		// The poster checked is row 0's, whichever row holds the named video.
		final ImageView poster = (ImageView) ((ListView) main.findViewById(R.id.search_all_list)).getChildAt(0)
				.findViewById(R.id.search_imge);
		// the stand-in's posters are 3:2, the loading placeholder is square
		assertTrue(Host.until(() -> poster.getDrawable().getIntrinsicWidth() > poster.getDrawable().getIntrinsicHeight()));
		// The searched word is stored exactly once.
		assertEquals("[海]", history().toString());
	}

	/** The keyboard's search action: a blank box is refused and not stored; a word with no match gives the apology. */
	@Test
	public void keyboardSearchBlankAndNoMatch() {
		FragmentActivity main = openSearch();
		type(main, "   ").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能未空", ShadowToast.getTextOfLatestToast());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof Search);
		assertTrue(history().isEmpty());

		type(main, "无此片名").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(Host.until(() -> "很抱歉，没有找到您想要的视频内容".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((ListView) main.findViewById(R.id.search_all_list)).getCount());
		// The word is stored as typed: the three spaces were still in the box, and the new text
		// was appended after them.
		assertEquals("[   无此片名]", history().toString());
	}

	/** Job: typing suggests the earlier searches containing the text, each row its own, also when retyped; picking one puts its text in the box, and it is searched. */
	@Test
	public void historySuggestions() {
		MySQLiteOpenHelper db = new MySQLiteOpenHelper(RuntimeEnvironment.getApplication());
		for (String word : new String[] { "山海人家", "熊猫", "星海迷航", "交响" }) {
			ContentValues cv = new ContentValues();
			// Only the word column is filled; the other columns keep their defaults.
			cv.put(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[2], word);
			db.insert(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[0], null, cv);
		}
		FragmentActivity main = openSearch();
		// the window is shown and focused, as on a device, so that the suggestion list may open
		Object root = main.getWindow().getDecorView().getParent();
		// handleAppVisibility is not public, so it is called reflectively.
		ReflectionHelpers.callInstanceMethod(root, "handleAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
		final MultiAutoCompleteTextView box = type(main, "海");
		assertTrue(Host.until(() -> "山海人家 星海迷航".equals(suggestions(box))));
		// selectAll makes the next commit replace the whole text instead of appending to it.
		box.selectAll();
		type(main, "交");
		assertTrue(Host.until(() -> "交响".equals(suggestions(box))));
		box.selectAll();
		type(main, "海");
		// Typing "海" again must give the same two rows, without duplicates or a stale list.
		assertTrue(Host.until(() -> "山海人家 星海迷航".equals(suggestions(box))));
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		// The box appends a comma and a space after the chosen word; the search below still finds
		// only that one video.
		assertEquals("星海迷航, ", box.getText().toString());
		main.findViewById(R.id.search_do).performClick();
		assertEquals("[星海迷航]", results(main).toString());
	}

	/** Results come a page at a time: a stop at the bottom of the list asks for the next (totalPages stayed 0, so it never did). */
	@Test
	public void bottomOfResultsLoadsNextPage() {
		FragmentActivity main = openSearch();
		// The comma-separated words match 6 rows on the first page, and the next page brings 2
		// more, 8 in all.
		type(main, "星,城,夜,日");
		main.findViewById(R.id.search_do).performClick();
		results(main);
		final ListView list = (ListView) main.findViewById(R.id.search_all_list);
		assertEquals(6, list.getCount());
		Host.drag(list, 100);
		// The failure message carries the last toast and the count, so a missing request can be
		// told from an error answer.
		assertTrue(ShadowToast.getTextOfLatestToast() + " " + list.getCount(), Host.until(() -> list.getCount() == 8));
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// getView with a null convertView builds each row, because not all rows are laid out
			// as children.
			all.append(i == 0 ? "" : " ").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.search_name)).getText());
		}
		assertEquals("长河落日 城市追光者 星海迷航 午夜列车 夏日微风 好声音之夜 星际少年 交响之夜", all.toString());
	}

	/** The rows the suggestion list shows, once it has shown them. */
	private static String suggestions(MultiAutoCompleteTextView box) {
		// The popup is read by reflection; while it is closed the result is "".
		ListView list = box.isPopupShowing() ? ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView() : null;
		StringBuilder rows = new StringBuilder();
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			rows.append(i == 0 ? "" : " ").append(((TextView) list.getChildAt(i)).getText());
		}
		return rows.toString();
	}

	/** Job: a result's row (its click was never listened to) and its play button open PlayVideo for that video. */
	@Test
	public void rowAndPlayButtonOpenThatVideo() {
		FragmentActivity main = openSearch();
		type(main, "海");
		main.findViewById(R.id.search_do).performClick();
		ArrayList<String> names = results(main);
		final String first = names.get(0), name = names.get(1);
		ListView list = (ListView) main.findViewById(R.id.search_all_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Host.follow returns the activity started by the latest intent.
		final Activity row = Host.follow();
		assertTrue(row instanceof PlayVideo);
		assertTrue(Host.until(() -> Host.text(row).startsWith("返回\n" + first + "\n")));
		// The play button is taken from row 1, so it must open a different video from the row tap.
		list.getChildAt(1).findViewById(R.id.search_play).performClick();
		final Activity play = Host.follow();
		assertTrue(play instanceof PlayVideo);
		assertEquals(name, ((VideoInfo) play.getIntent().getParcelableExtra("video")).getName());
		assertTrue(Host.until(() -> Host.text(play).startsWith("返回\n" + name + "\n")));
	}
}
