/*
 * Shows the signed-in user's favorites in a list, with an edit mode for deleting entries. logics()
 * hides unused header views, binds the list, the adapter and the delete buttons, then calls
 * getData(). getData() requests the favorites over the network while a progress dialog shows. On
 * success it flattens the reply into the same map list the adapter holds and refreshes the
 * adapter.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.FavoriteAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavorite extends BaseFragment {
	/**
	 * 收藏列表接口地址
	 */
	private static final String HOME_HOST = "http://203.0.113.10/clt//clt/getFavoriteList.msp?";
	private final String TAG = MyFavorite.class.getSimpleName();
	private ListView mListView;
	private TextView title;
	private LinearLayout favoriteLy;
	private Button favorite_del;
	private Button favorite_clear;
	private List<Map<String, Object>> data;
	private FavoriteAdapter myAdapter;
	/**
	 * Tap counter for the edit button, starting at 0: odd means edit mode is on, even means it is
	 * off.
	 */
	private int m_ClickNum;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_my_favorite);
	}

	@Override
	public void logics() {
		// The shared header layout has function, history and divider views that this screen does
		// not use.
		View function = findViewById(R.id.function);
		function.setVisibility(View.GONE);
		View history = findViewById(R.id.history);
		history.setVisibility(View.GONE);
		View v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.GONE);
		final View edit_finish = findViewById(R.id.edit_finish);
		edit_finish.setVisibility(View.VISIBLE);
		edit_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the mode by parity. The first tap makes 1 (odd) and enters edit
				// mode; the second makes 2 (even) and leaves it.
				m_ClickNum += 1;
				if (m_ClickNum % 2 == 0) {
					myAdapter.Hide();
					favoriteLy = (LinearLayout) findViewById(R.id.favorite_layout);
					favoriteLy.setVisibility(View.GONE);
					edit_finish.setBackgroundResource(R.drawable.add_schedule_up);
				} else {
					myAdapter.Edit();
					favoriteLy = (LinearLayout) findViewById(R.id.favorite_layout);
					favoriteLy.setVisibility(View.VISIBLE);
					edit_finish.setBackgroundResource(R.drawable.add_schedule_down);
				}
			}
		});
		favoriteLy = (LinearLayout) findViewById(R.id.favorite_layout);
		favoriteLy.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.favorite_listView);
		// The adapter keeps this list instance and getData() appends to it, so it must not be
		// replaced by a new list afterwards.
		data = new ArrayList<Map<String, Object>>();
		favorite_del = (Button) findViewById(R.id.favorite_del);
		myAdapter = new FavoriteAdapter(getActivity(), favorite_del, data);
		mListView.setAdapter(myAdapter);
		favorite_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAdapter.delete();
				// The toast shows on every tap, whatever delete() actually removed.
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
		favorite_clear = (Button) findViewById(R.id.favorite_clear);
		favorite_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like the delete button, the confirmation toast here is not tied to the result of
				// deleteAll().
				myAdapter.deleteAll();
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("收藏");
		getData();
	}

	// 对查询参数进行 URL 编码
	private static String encode(String value) {
		// A null value goes into the query as the literal text "null".
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is reported as unsupported, the raw value is sent unencoded.
			return value;
		}
	}

	private void getData() {
		// 显示加载对话框
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();

		// HOME_HOST already ends in "?", so the query begins "?&loginName=...". Only the login
		// name is URL-encoded; MAC_ADDRESS is appended as is.
		String url = HOME_HOST + "&loginName=" + encode(OperateSharePreferences.getInstance(getActivity()).getUserName()) + "&WD_UUID=" + MyApplication.MAC_ADDRESS + "&WD_CLIENT_TYPE=03";
		MySystemManager.parseJson(getActivity(), url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both callbacks dismiss the dialog, so it closes on success and on failure alike.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response != null) {
					MyLogs.i(TAG, response.toString());
					JSONArray dataList = response.optJSONArray("dataList");
					// A missing "dataList" or "favoritesList" skips that loop, so the list is left
					// unchanged rather than failing.
					for (int i = 0; dataList != null && i < dataList.length(); i++) {
						JSONArray favorites = dataList.optJSONObject(i).optJSONArray("favoritesList");
						for (int j = 0; favorites != null && j < favorites.length(); j++) {
							JSONObject favorite = favorites.optJSONObject(j);
							Map<String, Object> items = new HashMap<String, Object>();
							items.put("id", favorite.optString("favoritesid", ""));
							items.put("video_id", favorite.optString("contentId", ""));
							// A missing createTime defaults to "0"; the other text fields default
							// to an empty string.
							items.put("played_time", favorite.optString("createTime", "0"));
							items.put("video_name", favorite.optString("name", ""));
							items.put("video_del", favorite.optString("delUrl", ""));
							items.put("video_play", favorite.optString("playUrl", ""));
							items.put("favorite_image", favorite.optString("image", ""));
							items.put("favorite_play", R.drawable.btn_player);
							items.put("favorite_check", false);
							// nodeId is read from the top-level response, so every item gets the
							// same value.
							items.put("nodeId", response.optString("nodeId", ""));
							data.add(items);
						}
					}
					// The adapter is notified once, after all items are added. A null response
					// adds nothing and skips the refresh.
					myAdapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Appending "" turns a null message into the text "null" before it is logged.
				MyLogs.e(TAG, error.getLocalizedMessage() + "");
			}
		});
	}
}
