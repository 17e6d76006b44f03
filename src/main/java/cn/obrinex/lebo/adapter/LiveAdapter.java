/*
 * Binds each VideoInfo in an Entities list to an item_livelist row showing its name, thumbnail,
 * current programme and next programme. getView inflates or reuses the row, looks up its four
 * child views through a ViewHolder, and loads the thumbnail asynchronously through the shared
 * ImageLoader. It blanks either programme line when its value is null or the literal text "null".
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

public class LiveAdapter extends BaseAdapter {
	Context context;
	/**
	 * getCount and getItem read this list directly, and getView casts each of its elements to
	 * VideoInfo.
	 */
	Entities data;
	
	public LiveAdapter(Context context, Entities data) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
								R.layout.item_livelist, null);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.image = (ImageView) convertView
					.findViewById(R.id.tV_imageView);
			holder.txt_summary = (TextView) convertView
					.findViewById(R.id.tv_summary);
			holder.txt_willSummary = (TextView) convertView
					.findViewById(R.id.tv_will_summary);
		}
		VideoInfo video = (VideoInfo) data.get(position);
		// Appending an empty string turns a null name into the text "null" instead of passing null
		// to setText.
		holder.txt_title.setText(video.getName() + "");
		ImageLoader.getInstance().displayImage(video.getThumb(), holder.image);
		// Both checks are evaluated, so a missing value and the string "null" both clear the line;
		// always setting some text keeps a reused row from showing the previous video's programme.
		if(video.getPlaying() == null | "null".equals(video.getPlaying())){
			holder.txt_summary.setText("");			
		}else{
			holder.txt_summary.setText(video.getPlaying());
		}
		if(video.getUpcoming() == null | "null".equals(video.getUpcoming())){
			holder.txt_willSummary.setText("");			
		}else{
			holder.txt_willSummary.setText(video.getUpcoming());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView txt_title;
		TextView txt_summary;
		TextView txt_willSummary;
		ImageView image;
	}
}
