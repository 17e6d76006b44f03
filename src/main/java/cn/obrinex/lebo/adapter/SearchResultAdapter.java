/*
 * Shows search results held in an Entities collection, casting each element to VideoInfo and
 * filling in the name, director, roles and a thumbnail loaded by ImageLoader. The play icon on
 * each row starts PlayVideo with that row's VideoInfo passed as the "video" extra.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.PlayVideo;

import com.nostra13.universalimageloader.core.ImageLoader;

public class SearchResultAdapter extends BaseAdapter {
	private final String TAG = SearchResultAdapter.class.getSimpleName();
	Context context;
	Entities data;
	private TextView search_name;

	public SearchResultAdapter(Context context, Entities data) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_resultlist, null);
		search_name = (TextView) convertView.findViewById(R.id.search_name);
		TextView search_director = (TextView) convertView.findViewById(R.id.search_director);
		TextView search_actor = (TextView) convertView.findViewById(R.id.search_actor);
		ImageView search_imge = (ImageView) convertView.findViewById(R.id.search_imge);
		ImageView search_play = (ImageView) convertView.findViewById(R.id.search_play);
		RatingBar search_ratingBar = (RatingBar) convertView.findViewById(R.id.search_ratingBar);

		// Every element of data must be a VideoInfo, or the cast throws.
		VideoInfo video = (VideoInfo) data.get(position);
		search_name.setText(video.getName());
		// Appending "" turns a null director or role into the text "null" instead of leaving the
		// field empty.
		search_director.setText(video.getDirector()+"");
		search_actor.setText(video.getRoleName()+"");

		ImageLoader.getInstance().displayImage(video.getThumb(), search_imge);

		// A new listener is made on each bind, and it reads the row back from the tag rather than
		// from a captured position.
		search_play.setTag(position);
		search_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				Intent intent = new Intent();
				intent.putExtra("video", (VideoInfo) data.get(p));
				intent.setClass(context, PlayVideo.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
