/*
 * Lists play-mode or share choices, each row a map with "content" text and an optional Boolean
 * "had". isEnabled both tells the list which rows accept clicks and picks the gray colour in
 * getView, so the two always agree. The selection is an index kept here: changeSelectedPosition
 * stores it and redraws, getSelectedMode reads it back, and -1 means none. Colour precedence is
 * disabled gray, then selected red, then white.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 播放模式/分享列表适配器: rows of {content, had}. A row without "had" counts as enabled; had=false
 * rows are gray and not enabled. The selected row is red.
 */
public class ModelAndShareAdapter extends BaseAdapter {
	Context context;
	ArrayList<HashMap<String, Object>> data;
	/** -1: no row selected */
	private int selectedIndex = -1;

	public ModelAndShareAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	public void changeSelectedPosition(int position) {
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	public int getSelectedMode() {
		return this.selectedIndex;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only a Boolean FALSE disables a row; a missing key, null, Boolean TRUE or even the
		// string "false" all leave it enabled.
		return !Boolean.FALSE.equals(data.get(position).get("had"));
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
					R.layout.item_model, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		Map<String, Object> map = data.get(position);
		text.setText(map.get("content") + "");
		// Checking disabled first keeps a disabled row gray even when its index is the selected
		// one, e.g. selectedIndex 2 with had=false on row 2.
		if (!isEnabled(position)) {
			text.setTextColor(context.getResources().getColor(R.color.gray));
		} else if (position == selectedIndex) {
			text.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			text.setTextColor(Color.WHITE);
		}
		return convertView;
	}
}
