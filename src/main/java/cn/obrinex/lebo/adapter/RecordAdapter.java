/*
 * Binds viewing-history rows, each a map keyed by strings such as "video_name", "played_time" and
 * "record_check", to list items, and lets the user tick rows and remove them both locally and on
 * the server. Edit() and Hide() switch each row between showing a checkbox and showing a play
 * icon. The checkbox listener writes the tick back into the row map and relabels the shared delete
 * button with the current count. delete() and deleteAll() shrink the caller's own list, send
 * removal requests through deleteRecord, and reset the label to zero. Tapping the play icon builds
 * a VideoInfo from the row and opens PlayVideo at the saved position.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.ui.PlayVideo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RecordAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	/**
	 * The list passed in is stored by reference, so every removal below changes the caller's list
	 * as well.
	 */
	List<Map<String, Object>> data;
	private TextView text;
	boolean isEdit;
	Button delete;
	private String deleteUrl;

	/**
	 * The label starts at the resource text plus "(0)" because no row is ticked yet.
	 */
	public RecordAdapter(Context context, Button delete, List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		this.delete = delete;
		delete.setText(context.getResources().getString(R.string.record_del)
				+ "(0)");
	}

	/**
	 * 根据所选择的进行删除
	 */
	public void delete() {
		// After a removal, i-- makes the row that shifted into slot i get checked too. For
		// example, with rows 0..2 where rows 1 and 2 are ticked: at i=1 row 1 is removed, i drops
		// to 0, and the next pass checks the former row 2 at index 1. Every row needs a non-null
		// Boolean under "record_check", or the unboxing throws.
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = data.get(i);
			if ((Boolean) map.get("record_check")) {
				data.remove(i);
				// The removed map is still held in a local variable, so its "delete" URL can be
				// read after data.remove. One request is sent per ticked row.
				deleteUrl = (String) map.get("delete");
				deleteRecord(deleteUrl);
				i--;
			}
		}
		notifyDataSetChanged();
		delete.setText(context.getResources().getString(R.string.record_del)
				+ "(0)");
	}

	/**
	 * 计算所选择的数量
	 */
	public int countDelete() {
		// Counts ticked rows by scanning the whole list; the checkbox listener uses this count for
		// the button label.
		int num = 0;
		for (int i = 0; i < data.size(); i++) {
			if ((Boolean) data.get(i).get("record_check")) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 全部删除
	 */
	public void deleteAll() {
		// One request asks the server to remove the whole history. The local rows are cleared
		// right after it, without waiting for the reply.
		deleteUrl = "http://203.0.113.10/clt/clt/removeHistory.msp?"
				+ "isAll=1&WD_CLIENT_TYPE=03";
		deleteRecord(deleteUrl);
		// i goes 0, then -1 after i--, then back to 0 after i++, so index 0 is removed each pass
		// until the list is empty.
		for (int i = 0; data.size() > 0; i++) {
			data.remove(i);
			i--;
		}
		notifyDataSetChanged();
		delete.setText(context.getResources().getString(R.string.record_del)
				+ "(0)");
	}

	/**
	 * 关闭编辑后的Item状态
	 */
	public void Hide() {
		// notifyDataSetChanged redraws every visible row so getView can hide the checkboxes again.
		isEdit = false;
		notifyDataSetChanged();
	}

	/**
	 * 开启编辑后的Item状态
	 */
	public void Edit() {
		isEdit = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * getItem and getItemId carry no data, so callers must read rows from the list itself.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row view keeps the previous row's state, so every child below is reset on
		// each call.
		if (null == convertView)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_recordlist, null);
		text = (TextView) convertView.findViewById(R.id.record_name);
		TextView time = (TextView) convertView.findViewById(R.id.record_time);
		TextView see_time = (TextView) convertView
				.findViewById(R.id.record_see_time);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.record_image);
		ImageView play = (ImageView) convertView.findViewById(R.id.record_play);
		// The position is stored as the tag so the single shared onClick can find the row.
		play.setTag(position);
		play.setOnClickListener(this);
		CheckBox check = (CheckBox) convertView
				.findViewById(R.id.record_check);
		if (isEdit) {
			check.setVisibility(View.VISIBLE);
			play.setVisibility(View.GONE);
		} else {
			check.setVisibility(View.GONE);
			play.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = data.get(position);
		text.setText("" + map.get("video_name"));
		// played_time is a count of seconds. For 3725: hour=1, minute=(3725-3600)/60=2,
		// second=3725-3600-120=5, which shows as "01:02:05". A non-numeric value makes parseInt
		// throw.
		int playTime = Integer.parseInt("" + map.get("played_time"));
		int hour = playTime / 3600;
		int minute = (playTime - 3600 * hour) / 60;
		int second = playTime - 3600 * hour - 60 * minute;
		String t = "";
		if (hour < 10) {
			t += "0";
		}
		t += hour + ":";
		if (minute < 10) {
			t += "0";
		}
		t += minute + ":";
		if (second < 10) {
			t += "0";
		}
		t += second;
		time.setText("上次观看至" + t);
		see_time.setText("" + map.get("collect_time"));
		ImageLoader.getInstance().displayImage("" + map.get("record_image"),
				image);
		// "record_play" must hold an Integer drawable resource id.
		play.setImageResource((Integer) map.get("record_play"));
		// The tag is set before setChecked. If that call fires the listener left from an earlier
		// binding of this recycled view, the listener writes the row's own value back into the
		// same row.
		check.setTag(position);
		check.setChecked((Boolean) map.get("record_check"));
		check.setOnCheckedChangeListener(new RecordCheckListener());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView gives the row index.
		int p = (Integer) v.getTag();
		Map<String, Object> map = data.get(p);
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.setName(""+map.get("video_name"));
		videoInfo.setUrlBase(""+map.get("record_url"));
		videoInfo.setId(""+map.get("video_id"));
		videoInfo.setKind(""+map.get("nodeId"));
		Intent intent = new Intent();
		intent.putExtra("video", videoInfo);
		// The saved position is passed in milliseconds; for example, 90 seconds becomes 90000.
		intent.putExtra("time",
				Integer.parseInt("" + map.get("played_time")) * 1000);
		intent.setClass(context, PlayVideo.class);
		context.startActivity(intent);
	}

	/** 判断是否被选择的监听,并更新删除按钮上的数量 */
	private class RecordCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tick is stored in the row found by the checkbox tag, then the whole list is
			// recounted for the label.
			data.get((Integer) buttonView.getTag()).put("record_check",
					isChecked);
			delete.setText(context.getResources().getString(
					R.string.record_del)
					+ "(" + countDelete() + ")");
		}
	}

	/**
	 * 请求服务器,删除播放记录
	 */
	private void deleteRecord(String deleteUrl) {
		// Parameters are added with '&', so the URL passed in must already contain a query part.
		StringBuilder builder = new StringBuilder();
		builder.append(deleteUrl).append("&uuid=")
				.append(MyApplication.MAC_ADDRESS).append("&loginName=")
				.append(OperateSharePreferences.getInstance(context)
						.getUserName());
		// Only resultCode "1" shows a toast. Other codes, a null response and errors produce no
		// feedback, and the local rows have already been removed.
		MySystemManager.parseJson(context, builder.toString(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (null != response) {
							String resultCode = response.optString(
									"resultCode", "");
							if (resultCode.equals("1")) {
								Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
}
