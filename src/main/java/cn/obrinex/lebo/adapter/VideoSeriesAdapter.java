/*
 * Draws one episode button per map in the inherited data list, showing its "name" in a scrolling
 * label. Only the row at the inherited curIndex gets the highlighted background and black text;
 * every other row is drawn plain with white text.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoSeriesAdapter extends BaseVideoSeriesAdapter {
	private final String TAG = VideoSeriesAdapter.class.getSimpleName();

	public VideoSeriesAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		super(context, data);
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
		// Both branches set the background and the colour because convertView may carry another
		// row's state.
		if (position == curIndex) {
			bt_tv_series.setBackgroundResource(R.drawable.tv_series2);
			txt_tv_series.setTextColor(Color.BLACK);
		} else {
			bt_tv_series.setBackgroundResource(R.drawable.tv_series1);
			txt_tv_series.setTextColor(Color.WHITE);
		}

		return convertView;
	}
}
