/*
 * Fills a grid with one poster cell per VideoInfo from a shared Entities list, setting the name
 * text and handing the thumb address to the Universal Image Loader singleton, which loads the
 * image into the ImageView asynchronously. That singleton has to be initialised with a
 * configuration before getView first runs.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 影片列表宫格适配器: one item_videolist cell per VideoInfo, with its poster and name.
 */
public class VideoListAdapter extends BaseAdapter {
	Context context;
	Entities data;

	public VideoListAdapter(Context context, Entities data) {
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
					R.layout.item_videolist, null);
		}
		ImageView imgView_movieList = (ImageView) convertView
				.findViewById(R.id.imgView_movieList);
		TextView txt_movieList = (TextView) convertView
				.findViewById(R.id.txt_movieList);
		// The cast assumes each entity is a VideoInfo; any other Entity subtype throws
		// ClassCastException.
		VideoInfo video = (VideoInfo) data.get(position);
		txt_movieList.setText(video.getName() + "");
		// Called on every bind, so a recycled cell is given the poster of its new position instead
		// of keeping the old one.
		ImageLoader.getInstance().displayImage(video.getThumb(),
				imgView_movieList);
		return convertView;
	}
}
