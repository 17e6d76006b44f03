/*
 * Renders the full-screen player's episode list using the selection kept by
 * BaseVideoSeriesAdapter: the row at curIndex gets the player_selected background, the rest none.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 全屏时的选集适配器
 */
public class FullPlayerAdapter extends BaseVideoSeriesAdapter {

    public FullPlayerAdapter(Context context,
            ArrayList<HashMap<String,Object>> data) {
    	// The base constructor selects the last episode by default.
    	super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_series_list, null);
        }
        TextView txt_tv_series = (TextView) convertView.findViewById(R.id.name);
        
        // A missing name shows as the text null, since the value is concatenated with an empty
        // string.
        Map<String, Object> itemData = data.get(position);
        txt_tv_series.setText(itemData.get("name") + "");
        txt_tv_series.setSelected(true);
        // 当前被选中的按钮
        if (position == curIndex) {
             txt_tv_series.setBackgroundResource(R.drawable.player_selected);
             txt_tv_series.setTextColor(Color.WHITE);
             txt_tv_series.setPadding(15, 10, 5, 10);
        }else{
             txt_tv_series.setBackgroundResource(0);
             txt_tv_series.setTextColor(Color.WHITE);
             // the same padding as the selected row, which a recycled view may have been
             txt_tv_series.setPadding(15, 10, 5, 10);
        }
        return convertView;
    }
}
