/*
 * Feeds a grid with one cell per custom channel map, inflating item_livegridview only when no
 * recycled cell is passed in and writing the map's "name" entry into tv_Name. The list is held by
 * reference, so a caller changes it and then calls notifyDataSetChanged for the grid to redraw.
 * Item ids are simply positions.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 自定义频道宫格适配器: one item_livegridview cell per custom channel ({name, url}), showing its name.
 */
public class CustomAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, Object>> data;

	public CustomAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_livegridview, null);
		}
		TextView tv_Name = (TextView) convertView.findViewById(R.id.tv_Name);
		// Concatenating with "" turns a missing name into the text "null" instead of throwing.
		tv_Name.setText(data.get(position).get("name") + "");
		return convertView;
	}
}
