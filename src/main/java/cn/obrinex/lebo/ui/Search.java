/*
 * Offers a search box with drop-down suggestions from the local search-record table, a grid of hot
 * keywords fetched from the server, and a search action that records the query and opens
 * SearchResult. onActivityCreated sets the layout and opens the database helper. logics then wires
 * the box, clear button, keyword grid and search button, and starts the keyword request. The
 * search button, the keyboard's search key and a grid tap all lead to actionSearch, which needs
 * both DBhelper and the views found in logics.
 */
package cn.obrinex.lebo.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Search extends BaseFragment implements TextView.OnEditorActionListener,
		AdapterView.OnItemClickListener {
	/**
	 * Opened in onActivityCreated and closed in onDestroy; the suggestion adapter also queries it
	 * from the filter's worker thread.
	 */
	private MySQLiteOpenHelper DBhelper;
	private MultiAutoCompleteTextView edtTxt_condition;
	private Button btn_clearEditText;
	private CursorAdapter mRecordAdapter;
	private Cursor mCursor;
	private Button search;
	private TextView title;
	/**
	 * Created on the first search and reused afterwards, so later searches only replace its
	 * arguments.
	 */
	private Fragment searchResult;
	private GridView mGridView;
	private final String HOME_HOST = "http://203.0.113.10/clt/pages/clt/v1/keywords.jsp";
	/**
	 * Backs mGridAdapter; each entry maps search_Name to a keyword and search_ImageView to a
	 * drawable id, the two keys the adapter binds.
	 */
	private List<Map<String, Object>> mGridData;
	private SimpleAdapter mGridAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_search);
		DBhelper = new MySQLiteOpenHelper(getActivity());

	}

	@Override
	public void logics() {
		// 隐藏之前的排行 和 功能
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);

		// 输入框 联动 开始
		edtTxt_condition = (MultiAutoCompleteTextView) findViewById(R.id.search_edit);
		// Starts the adapter on every stored record, unfiltered; typed text later swaps in a
		// filtered cursor.
		mCursor = DBhelper.select(
				MySQLiteOpenHelper.TABLE_SEARCH_RECORD[0].toString(),
				new String[] { "*" }, null, null);

		mRecordAdapter = new CursorAdapter(getActivity(), mCursor) {

			@Override
			public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
				Cursor cursor = null;
				// An empty constraint yields a null cursor; any other text matches records that
				// contain it anywhere, so typing ab matches abc and xaby.
				if (!constraint.equals("")) {
					// 转义单引号，避免拼接出错误的 SQL
					cursor = DBhelper
							.select(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[0]
									.toString(), new String[] { "*" },
									"content LIKE '%" + constraint.toString().replace("'", "''") + "%'", null);
				}
				return cursor;
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {

				// Rows are plain TextViews, which bindView relies on when it casts the view back.
				return getView(context, cursor);
			}

			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				((TextView) view).setText(cursor.getString(1));

			}

			// Builds one suggestion row from the cursor's current row, reading column 1 as the text.
			private View getView(Context context, Cursor cursor) {
				TextView text = new TextView(context);
				text.setPadding(5, 5, 5, 5);
				text.setText(cursor.getString(1));
				return text;
			}

			// A picked suggestion puts its text in the box.
			@Override
			public CharSequence convertToString(Cursor cursor) {
				return cursor.getString(1);
			}
		};
		edtTxt_condition.setAdapter(mRecordAdapter);
		edtTxt_condition.setOnItemClickListener(this);
		edtTxt_condition.setOnEditorActionListener(this);
		// With the comma tokenizer, filtering acts only on the text after the last comma, and a
		// picked suggestion replaces that piece, followed by a comma and space.
		edtTxt_condition.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		edtTxt_condition.setThreshold(1);

		btn_clearEditText = (Button) findViewById(R.id.search_del);
		btn_clearEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtTxt_condition.setText("");
			}
		});

		// 输入框 end

		mGridView = (GridView) findViewById(R.id.search_gridView);
		mGridData = new ArrayList<Map<String, Object>>();

		mGridAdapter = new SimpleAdapter(getActivity(), mGridData,
				R.layout.item_search_gridview, new String[] { "search_Name",
						"search_ImageView" }, new int[] { R.id.search_Name,
						R.id.search_ImageView });
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The box is filled first because actionSearch reads its query from the box, so a
				// grid tap is recorded and searched like typed text.
				edtTxt_condition
						.setText(""
								+ mGridData.get(position).get("search_Name"));
				actionSearch();
			}
		});

		// 搜索按钮
		search = (Button) findViewById(R.id.search_do);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSearch();
			}
		});

		// 标题
		title = (TextView) findViewById(R.id.title);
		title.setText("搜索");

		getData();
	}

	/**
	 * On success, appends one grid entry per element of the keywords array, each showing the same
	 * search_tv icon; a failed request leaves the grid unchanged.
	 */
	private void getData() {
		MySystemManager.parseJson(
				getActivity(),
				HOME_HOST + "?WD_CLIENT_TYPE=03",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null response, or one without a keywords array, adds nothing.
						if (response != null) {
							JSONArray keywords = response.optJSONArray("keywords");
							for (int i = 0; keywords != null && i < keywords.length(); i++) {
								JSONObject mJson = keywords.optJSONObject(i);
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("search_Name",
										mJson.optString("keyword", ""));
								map.put("search_ImageView",
										R.drawable.search_tv);
								mGridData.add(map);
							}
							mGridAdapter.notifyDataSetChanged();
						} else {
							return;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}

	/**
	 * Whitespace-only input just shows a toast. Otherwise the untrimmed text is stored as a record
	 * and the trimmed text goes to SearchResult as key: input " tv " stores " tv " but searches
	 * for "tv".
	 */
	private void actionSearch() {
		if (edtTxt_condition.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "搜索内容不能未空", Toast.LENGTH_SHORT).show();
		} else {
			ContentValues cv = new ContentValues();
			cv.put(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[2],
					edtTxt_condition.getText().toString());
			DBhelper.insert(MySQLiteOpenHelper.TABLE_SEARCH_RECORD[0], null, cv);
			if (searchResult == null) {
				searchResult = new SearchResult();
			}
			Bundle bundle = new Bundle();
			bundle.putString("key", edtTxt_condition.getText().toString()
					.trim());
			bundle.putString("url", "");
			searchResult.setArguments(bundle);

			// The back stack entry lets Back return to this search screen.
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.content, searchResult, "SearchResult")
					.addToBackStack("SearchResult").commit();
			// The keyboard is hidden only while some view holds focus, because its window token is
			// needed.
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getActivity().getCurrentFocus() != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed; any other action returns false so the
		// text view keeps its default handling.
		boolean isConsumed = false;
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:
			actionSearch();
			isConsumed = true;
			break;
		}
		return isConsumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onDestroy() {
		if (DBhelper != null) {
			DBhelper.close();
		}
		super.onDestroy();
	}

}
