/*
 * Shows the stations of the full-screen live view, each row a VideoInfo from a shared Entities
 * list with its name and current programme. The selected station index lives here:
 * changeSelectedPosition stores it and redraws, getSelectedMode returns it, and -1 means none.
 * Text and colour are set on every call because recycled rows still carry what their previous
 * position showed.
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
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;

/**
 * 全屏直播选台列表适配器: one item_textview row per station (VideoInfo), with its name and the
 * programme playing, if any. The selected station is red.
 */
public class SelectChannelAdapter extends BaseAdapter {
	Context context;
	Entities data;
	/** -1: no station selected */
	private int selectedIndex = -1;

	public SelectChannelAdapter(Context context, Entities data) {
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
					R.layout.item_textview, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView playing = (TextView) convertView.findViewById(R.id.playing);
		// The cast assumes every entity in the list is a VideoInfo; any other Entity subtype
		// throws ClassCastException here.
		VideoInfo video = (VideoInfo) data.get(position);
		name.setText(video.getName() + "");
		// A missing programme comes as null or as the text "null".
		if (video.getPlaying() == null || "null".equals(video.getPlaying())) {
			// Clearing the text matters for recycled rows, which would otherwise keep the
			// programme of the station they showed before.
			playing.setText("");
		} else {
			playing.setText(video.getPlaying());
		}
		// The white branch resets a recycled row that last showed the selected station; without it
		// that row would stay red.
		if (position == selectedIndex) {
			name.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			name.setTextColor(Color.WHITE);
		}
		return convertView;
	}
}
