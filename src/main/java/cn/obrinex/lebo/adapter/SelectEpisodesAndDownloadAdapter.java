/*
 * Draws episode buttons from maps that hold "name" and, in download mode, "downloaded". It has two
 * modes. With isDownload set, each item's look follows its own downloaded flag. Otherwise only the
 * item at selectedIndex is highlighted. changeSelectedPosition and setIsDownload both trigger a
 * redraw. setIsName only stores its flag.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectEpisodesAndDownloadAdapter extends BaseAdapter {
	private final String TAG = SelectEpisodesAndDownloadAdapter.class
			.getSimpleName();

	private Context context;

	/**
	 * -1 matches no position, so nothing is highlighted until changeSelectedPosition is called.
	 */
	private int selectedIndex = -1;

	private ArrayList<HashMap<String, Object>> data;

	private boolean isName;

	public SelectEpisodesAndDownloadAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	public void changeSelectedPosition(int position) {
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	public void setIsName(boolean isName) {
		this.isName = isName;
	}

	private boolean isDownload;

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
		notifyDataSetChanged();
	}

	public boolean isDownload() {
		return isDownload;
	}

	/**
	 * Returns the index last given to changeSelectedPosition, or -1 before that.
	 */
	public int getSelectedId() {
		return this.selectedIndex;
	}

	public int getSelectedMode() {
		return this.selectedIndex;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tv_series, null);
		}
		Button bt_tv_series = (Button) convertView
				.findViewById(R.id.bt_tv_series);
		TextView txt_tv_series = (TextView) convertView
				.findViewById(R.id.txt_tv_series);
		Map<String, Object> map = data.get(position);
		txt_tv_series.setSelected(true);// 设置启动跑马灯效果
		txt_tv_series.setText(map.get("name") + "");

		// In download mode selectedIndex is ignored; each row needs a non-null Boolean under
		// "downloaded".
		if (isDownload) {
			boolean downloaded = (Boolean) map.get("downloaded");
			if (downloaded) {
				bt_tv_series.setBackgroundResource(R.drawable.tv_series3);
				txt_tv_series.setTextColor(Color.BLACK);
			} else {
				bt_tv_series.setBackgroundResource(R.drawable.tv_series1);
				txt_tv_series.setTextColor(Color.WHITE);
			}
		} else {
			// Each branch sets both the background and the text colour, so a recycled view loses
			// the previous row's look.
			if (position == selectedIndex) {
				bt_tv_series.setBackgroundResource(R.drawable.tv_series2);
				txt_tv_series.setTextColor(Color.BLACK);
			} else {
				bt_tv_series.setBackgroundResource(R.drawable.tv_series1);
				txt_tv_series.setTextColor(Color.WHITE);
			}
		}

		return convertView;
	}
}
