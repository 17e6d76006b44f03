/*
 * Builds one page of an ad carousel from a HashMap passed through the argument bundle, so the
 * fragment manager can recreate the page with the same data. onCreateView shows "img_uri" as a
 * drawable resource when it is an Integer, or loads any other non-null value as a string address
 * through Universal Image Loader; null leaves the image empty. Click handling goes to the hosting
 * activity only if it implements View.OnClickListener.
 */
package cn.obrinex.lebo.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obrinex.lebo.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 广告轮播中的一页: 显示map中"img_uri"的图片(网址或图片资源)。
 * 点击时交给实现了View.OnClickListener的Activity处理, View的tag为该map。
 */
public class ImageFragment extends Fragment {

	private static final String EXTRA_MAP = "map";

	public static Fragment newInstance(HashMap<String, Object> map) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_MAP, map);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		// The map comes back from getSerializable typed as Serializable, hence the unchecked cast.
		HashMap<String, Object> map = (HashMap<String, Object>) getArguments()
				.getSerializable(EXTRA_MAP);
		Object image = map.get("img_uri");
		if (image instanceof Integer) {
			imageView.setImageResource((Integer) image);
		} else if (image != null) {
			ImageLoader.getInstance().displayImage(image.toString(), imageView);
		}
		if (getActivity() instanceof View.OnClickListener) {
			// Putting the map in the tag lets one activity listener tell which page was clicked.
			imageView.setTag(map);
			imageView.setOnClickListener((View.OnClickListener) getActivity());
		}
		return view;
	}
}
