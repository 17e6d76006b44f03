/*
 * Renders a feedback conversation as rows, each showing exactly one of two text views chosen by
 * the row's "mindex" value. A recycled row may arrive with either view visible from its earlier
 * position, so getView sets both visibilities on every call. The list is held by reference, and
 * item ids are positions.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.List;
import java.util.Map;

/**
 * 意见反馈对话列表适配器: rows of {txt_my, mindex}; mindex 0 is the user's own message, shown on the
 * right (txt_my); any other row is a reply shown on the left (txt_lebo).
 */
public class FeedbackAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> data;

	public FeedbackAdapter(Context context, List<Map<String, Object>> data) {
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
					R.layout.item_feedback, null);
		}
		TextView txt_lebo = (TextView) convertView.findViewById(R.id.txt_lebo);
		TextView txt_my = (TextView) convertView.findViewById(R.id.txt_my);
		Map<String, Object> map = data.get(position);
		// Integer.valueOf(0).equals matches only an Integer 0, so a missing key, a Long 0 or the
		// string "0" all take the reply branch.
		if (Integer.valueOf(0).equals(map.get("mindex"))) {
			txt_my.setVisibility(View.VISIBLE);
			txt_my.setText(map.get("txt_my") + "");
			txt_lebo.setVisibility(View.GONE);
		} else {
			// Both branches set the other view to GONE; dropping that would let a recycled row
			// show two messages at once.
			txt_lebo.setVisibility(View.VISIBLE);
			txt_lebo.setText(map.get("txt_lebo") + "");
			txt_my.setVisibility(View.GONE);
		}
		return convertView;
	}
}
