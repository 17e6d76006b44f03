/*
 * Shows the user's play history as a list that is fetched from the server on every resume and
 * parsed into maps for RecordAdapter to display. The list object is created once in logics, handed
 * to the adapter, and then cleared and refilled in place by getData. The parity of m_ClickNum
 * holds the edit mode: even means normal and odd means edit, which shows the delete and clear bar
 * and switches the adapter to editing. Deleting rows is left to the adapter.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.RecordAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 播放记录界面
 * 
 */
public class Record extends BaseFragment implements OnClickListener {
	private final static String HOME_HOST = "http://203.0.113.10/clt/clt/myHistory.msp?WD_UUID=";

	private final String TAG = Record.class.getSimpleName();
	private RecordAdapter myAdapter;
	private ListView mListView;
	private Button record_del, record_clear;
	private TextView title;
	/**
	 * Counts taps on the edit toggle. Only its parity matters, and getData reads it to reapply the
	 * mode after each refill.
	 */
	private int m_ClickNum;
	private View edit_finish;
	private List<Map<String, Object>> data;
	private LinearLayout recordLy;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_record);
		MyLogs.e(TAG, "onCreate");

	}

	@Override
	public void logics() {
		
		recordLy = (LinearLayout) findViewById(R.id.record_layout);
		recordLy.setVisibility(View.GONE);
		
		View function = findViewById(R.id.function);
		function.setVisibility(View.GONE);

		View history = findViewById(R.id.history);
		history.setVisibility(View.GONE);

		View v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.GONE);

		mListView = (ListView) findViewById(R.id.record_listView);

		record_del = (Button) findViewById(R.id.record_del);
		record_del.setOnClickListener(this);

		data = new ArrayList<Map<String, Object>>();
		// The adapter is given the same list instance that getData refills, and it also gets
		// the delete button.
		myAdapter = new RecordAdapter(getActivity(), record_del, data);
		mListView.setAdapter(myAdapter);

		record_clear = (Button) findViewById(R.id.record_clear);
		record_clear.setOnClickListener(this);

		edit_finish = findViewById(R.id.edit_finish);

		edit_finish.setVisibility(View.VISIBLE);

		edit_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, the first tap makes the count 1, which is odd, so edit mode turns
				// on; the second tap makes it 2 and edit mode turns off.
				m_ClickNum++;
				if (m_ClickNum % 2 == 0) {
					myAdapter.Hide();
					recordLy.setVisibility(View.GONE);
					((TextView) findViewById(R.id.edit_finish)).setText(R.string.edit_finish);
				} else {
					myAdapter.Edit();
					recordLy.setVisibility(View.VISIBLE);
					((TextView) findViewById(R.id.edit_finish)).setText(R.string.finish_edit);
				}
			}
		});
		// The field outlives this method, so if the view is rebuilt while the count is odd, the
		// count is bumped to even and normal mode is restored; a count of 3 becomes 4.
		if (m_ClickNum % 2 != 0) {
			m_ClickNum++;
			myAdapter.Hide();
			recordLy.setVisibility(View.GONE);
			((TextView) findViewById(R.id.edit_finish)).setText(R.string.edit_finish);
		}
		title = (TextView) findViewById(R.id.title);
		title.setText("播放记录");
	}

	@Override
	public void onResume() {
		// Reloads the history on every resume, so returning to the screen always refetches it.
		getData();
		super.onResume();
	}

	private void getData() {
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();
		// The request carries the device MAC address from MyApplication, the stored user name and
		// a fixed client-type value as query parameters.
		String url = HOME_HOST + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(getActivity()).getUserName() + "&WD_CLIENT_TYPE=03";

		MySystemManager.parseJson(getActivity(), url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (response != null) {
							MyLogs.i(TAG, response.toString());
							// Old rows are removed only once a non-null response arrives. A
							// missing playHistorys array leaves the list empty, while a failed
							// request keeps the previous rows.
							data.clear();
							JSONArray array = response.optJSONArray("playHistorys");
							for (int i = 0; array != null && i < array.length(); i++) {

								JSONObject object = array.optJSONObject(i);

								Map<String, Object> map = new HashMap<String, Object>();

								map.put("record_image",
										object.optString("image", ""));
								map.put("id",object.optString("id", ""));
								map.put("video_id",object.optString("contId", ""));
								map.put("video_name", MySystemManager.urlDecode(object.optString("contName","")));

								// played_time and ts_begin both come from currTime, defaulting to
								// "0" and to an empty string respectively.
								map.put("played_time",object.optString("currTime", "0"));
								map.put("ts_begin",object.optString("currTime", ""));
								map.put("ts_day",object.optString("ts_day", ""));

								map.put("collect_time",object.optString("updateTime", "2013-11-11 13:40:19"));
								map.put("delete",object.optString("delUrl", ""));
								map.put("record_url", object.optString("playUrl", ""));
								map.put("record_play",R.drawable.btn_player);  
								map.put("record_check", false);
								// deleteAll and nodeId are read from the top-level response, so
								// every row carries the same two values.
								map.put("deleteAll",response.optString("delUrl", ""));
								map.put("nodeId",response.optString("nodeId", ""));
								data.add(map);
							}
							// Reapplies the current mode after the refill so the new rows match
							// the toggle state.
							if (m_ClickNum % 2 == 0) {
								myAdapter.Hide();
							} else {
								myAdapter.Edit();
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						MyLogs.e(TAG, error.getLocalizedMessage() + "");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deleting the selected rows, and clearing all of them, are done inside the adapter, which
		// holds the same list.
		case R.id.record_del:
			myAdapter.delete();
			break;
		case R.id.record_clear:
			myAdapter.deleteAll();
			break;
		}

	}
}
