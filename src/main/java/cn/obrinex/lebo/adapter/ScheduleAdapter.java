/*
 * Binds scheduled-program rows, maps keyed by "playTime", "programName", "channelName" and
 * "schedule_check", to list items, and deletes ticked rows from the list and from a local SQLite
 * table through MySQLiteOpenHelper. Edit and Hide show or hide the checkboxes. Each checkbox
 * change is written into its row map, and getCheckedCount relabels the delete button. The delete
 * methods remove the database record before the list entry, then reset the label to zero.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public class ScheduleAdapter extends BaseAdapter {
	private final String TAG = ScheduleAdapter.class.getSimpleName();
	Context context;
	List<Map<String, Object>> data;
	private Button schedule_del;
	MySQLiteOpenHelper sqlHelper;
	boolean isEdit;

	public ScheduleAdapter(Context context, Button schedule_del,
			List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
		this.schedule_del = schedule_del;
		// Each adapter opens its own helper, and both delete paths use it.
		sqlHelper = new MySQLiteOpenHelper(context);
		schedule_del.setText("删除(0)");
	}

	public void delete() {
		// Uses the same i-- step after removal as a forward scan, so the row that shifts into slot
		// i is examined too. Each ticked row causes one database delete.
		for (int i = 0; i < data.size(); i++) {
			Map<String, Object> map = data.get(i);
			if ((Boolean) map.get("schedule_check")) {
				deleteSchedule(map);
				data.remove(i);
				i--;
			}
		}
		schedule_del.setText("删除(0)");
		notifyDataSetChanged();
	}

	public void deleteAll() {
		// Always removes index 0, as i returns to 0 each pass, and issues one database delete per
		// row until the list is empty.
		for (int i = 0; data.size() > 0; i++) {
			Map<String, Object> map = data.get(i);
			deleteSchedule(map);
			data.remove(i);
			i--;
		}
		schedule_del.setText("删除(0)");
		notifyDataSetChanged();
	}

	public void Hide() {
		isEdit = false;
		notifyDataSetChanged();
	}

	public void Edit() {
		isEdit = true;
		notifyDataSetChanged();
	}

	/**
	 * Besides returning the count, this updates the button label, so calling it is how the label
	 * gets refreshed.
	 */
	public int getCheckedCount() {
		int checkedCount = 0;
		for (int i = 0; i < data.size(); i++) {
			if ((Boolean) data.get(i).get("schedule_check")) {
				checkedCount++;
			}
		}
		schedule_del.setText("删除(" + checkedCount + ")");
		return checkedCount;
	}

	private void deleteSchedule(Map<String, Object> map) {
		// Element 0 of the array is used as the table name and elements 2 and 5 as column names.
		// Those same names are also the keys read from the row map. A record is deleted only where
		// both columns match. String.valueOf turns a missing value into the text "null".
		String table_schedule[] = MySQLiteOpenHelper.TABLE_SCHEDULE;
		sqlHelper.delete(table_schedule[0], table_schedule[2] + "=? and "
				+ table_schedule[5] + "=?", new String[] {
				String.valueOf(map.get(table_schedule[2])),
				String.valueOf(map.get(table_schedule[5])) });
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_schedule, null);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_show = (TextView) convertView.findViewById(R.id.tv_show);
		TextView tv_tv = (TextView) convertView.findViewById(R.id.tv_tv);
		CheckBox schedule_check = (CheckBox) convertView
				.findViewById(R.id.schedule_check);
		if (isEdit) {
			schedule_check.setVisibility(View.VISIBLE);
		} else {
			schedule_check.setVisibility(View.GONE);
		}
		Map<String, Object> map = data.get(position);
		// playTime needs at least four characters; for example, "203000" shows as "20:30:00". The
		// last part takes everything from index 4 onward, and a shorter value throws.
		String playTime = map.get("playTime") + "";
		String hour = playTime.substring(0, 2);
		String minute = playTime.substring(2, 4);
		String second = playTime.substring(4);
		tv_time.setText(hour + ":" + minute + ":" + second);
		tv_show.setText(map.get("programName") + "");
		tv_tv.setText(map.get("channelName") + "");
		// The tag is set before setChecked, so a listener left on a recycled view writes the row's
		// own value back into the same row.
		schedule_check.setTag(position);
		schedule_check.setChecked((Boolean) map.get("schedule_check"));
		schedule_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						data.get((Integer) buttonView.getTag()).put(
								"schedule_check", isChecked);
						getCheckedCount();
					}
				});
		return convertView;
	}
}
