/*
 * Draws a text list of episodes from maps that hold "name", "index" and, in download mode,
 * "downloaded". isName chooses between the name and the index shown from 1. The inherited
 * isDownload flag chooses between colouring rows by download state and highlighting the row at
 * curIndex. One LayoutParams object is shared by all rows and set on each label.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoSeriesListAdapter extends BaseVideoSeriesAdapter {
	private final String TAG = VideoSeriesListAdapter.class.getSimpleName();

	/**
	 * Left false, rows show numbers instead of names.
	 */
	private boolean isName;

	/** 调整显示文字布局的参数 */
	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);

	public VideoSeriesListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super(context, data);
	}

	public void setIsName(boolean isName) {
		this.isName = isName;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_series_list, null);
		}
		TextView txt_tv_series = (TextView) convertView
				.findViewById(R.id.name);
		Map<String, Object> map = data.get(position);
		if (isName) {
			params.gravity = Gravity.LEFT;
			txt_tv_series.setLayoutParams(params);
			txt_tv_series.setPadding(15, 10, 5, 10);
			// A blank name falls back to the number. The int addition happens before the text
			// join, so index "4" shows "5", not "41".
			if (("" + map.get("name")).trim().equals("")) {
				txt_tv_series.setText(Integer.parseInt(map.get("index") + "")
						+ 1 + "");
			} else {
				txt_tv_series.setText(map.get("name") + "");
			}
		} else {
			// the same gravity and padding as the current row, which a recycled view may have been
			params.gravity = Gravity.LEFT;
			txt_tv_series.setLayoutParams(params);
			txt_tv_series.setPadding(15, 10, 5, 10);
			txt_tv_series.setText(Integer.parseInt(map.get("index") + "") + 1
					+ "");
		}

		if (isDownload) {
			boolean downloaded = (Boolean) map.get("downloaded");
			if (downloaded) {
				txt_tv_series.setBackgroundColor(Color.GRAY);
				txt_tv_series.setTextColor(Color.WHITE);
			} else {
				// Resource id 0 removes the background, clearing a grey or highlighted look left
				// on a recycled view.
				txt_tv_series.setBackgroundResource(0x00000000);
				txt_tv_series.setTextColor(Color.WHITE);
			}
		} else {
			if (position == curIndex) {
				txt_tv_series.setBackgroundResource(R.drawable.player_selected);
				txt_tv_series.setTextColor(Color.WHITE);
				// The selected row gets the same gravity and padding that were already set above.
				params.gravity = Gravity.LEFT;
				txt_tv_series.setLayoutParams(params);
				txt_tv_series.setPadding(15, 10, 5, 10);
			} else {
				txt_tv_series.setBackgroundResource(0x00000000);
				txt_tv_series.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}
}
