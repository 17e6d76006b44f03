/*
 * Shows a fixed list of video categories in a ListView whose SimpleAdapter is backed by mData, and
 * opens a VideoList fragment for the tapped row. A radio group switches the rows by copying either
 * the category list or the topic list into mData and notifying the adapter. onCreate fills the
 * data, and logics wires the views once. isLoaded and curId let a returning instance skip setup
 * and restore the chosen tab.
 */
package cn.obrinex.lebo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.tools.MyLogs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoClassified extends BaseFragment implements AdapterView.OnItemClickListener {
	private final String TAG = VideoClassified.class.getSimpleName();
	private Fragment videoList;
	private ListView listview;
	SimpleAdapter adapter;
	private RadioGroup classified_group;
	private RadioButton radio_classified, radio_special_topic;
	private TextView title;
	/**
	 * mData is the list the adapter holds; list and specialList are the sources copied into it
	 * when the tab changes.
	 */
	private List<Map<String, Object>> mData, specialList, list;
	/**
	 * Set at the end of logics, so on a reused instance neither onCreate nor logics rebuilds the
	 * adapter or its listeners.
	 */
	private boolean isLoaded;
	/**
	 * -1 means no tab was chosen yet; otherwise it holds the last checked radio id, which logics
	 * re-checks.
	 */
	private int curId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isLoaded) {
			mData = new ArrayList<>();
			specialList = new ArrayList<>();
			list = new ArrayList<>();
			// Each row binds the map values under "txt_classified1" and "img_classified" to the
			// matching view ids in item_classified.
			adapter = new SimpleAdapter(getActivity(), mData,
					R.layout.item_classified, new String[] { "txt_classified1",
							 "img_classified" }, new int[] {R.id.txt_classified1,
							R.id.img_classified });
			getData();
		} else {
			// Only an empty mData triggers a reload on a reused instance.
			if (mData.size() == 0) {
				getData();
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_videoclassified);
	}

	@Override
	public void logics() {
		if (!isLoaded) {
			findViewById(R.id.back).setVisibility(View.GONE);
			listview = (ListView) findViewById(R.id.lVi_classified);
			listview.setAdapter(adapter);
			radio_classified = (RadioButton) findViewById(R.id.radio_classified);
			radio_special_topic = (RadioButton) findViewById(R.id.radio_special_topic);
			classified_group = (RadioGroup) findViewById(R.id.classified_group);
			classified_group
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Stored so that logics can re-check the same tab.
							curId = checkedId; // 记录ID
							switch (checkedId) {
							case R.id.radio_classified:
								radio_classified.setTextColor(getResources()
										.getColor(R.color.red));
								radio_special_topic
										.setTextColor(getResources().getColor(
												R.color.light_gray));
								// The list is cleared and refilled in place because the adapter
								// keeps this exact list object; assigning a new list would leave
								// the adapter showing stale rows.
								mData.clear();
								mData.addAll(list);
								adapter.notifyDataSetChanged();
								break;
							case R.id.radio_special_topic:
								radio_special_topic.setTextColor(getResources()
										.getColor(R.color.red));
								radio_classified.setTextColor(getResources()
										.getColor(R.color.light_gray));
								mData.clear();
								mData.addAll(specialList);
								adapter.notifyDataSetChanged();
								break;

							default:
								break;
							}

						}

					});
			// check() fires the listener above, so mData is refilled for the saved tab.
			if (curId != -1) {
				classified_group.check(curId);
			}
			title = (TextView) findViewById(R.id.title);
			title.setText("点播");
			listview.setOnItemClickListener(this);
			isLoaded = true;
		}
	}

	/**
	 * Appends seven entries, each with a label and a string id (1, 2, 4, 5, 6, 7, 8), to list,
	 * then mirrors list into mData.
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<>();
		map.put("txt_classified1", "电影");
		map.put("id", "1");
		list.add(map);

		Map<String, Object> map1 = new HashMap<>();
		map1.put("txt_classified1", "电视剧");
		map1.put("id", "2");
		list.add(map1);

		Map<String, Object> map2 = new HashMap<>();
		map2.put("txt_classified1", "综艺");
		map2.put("id", "4");
		list.add(map2);

		Map<String, Object> map3 = new HashMap<>();
		map3.put("txt_classified1", "时尚");
		map3.put("id", "5");
		list.add(map3);

		Map<String, Object> map4 = new HashMap<>();
		map4.put("txt_classified1", "动漫");
		map4.put("id", "6");
		list.add(map4);

		Map<String, Object> map5 = new HashMap<>();
		map5.put("txt_classified1", "音乐");
		map5.put("id", "7");
		list.add(map5);

		Map<String, Object> map6 = new HashMap<>();
		map6.put("txt_classified1", "纪录片");
		map6.put("id", "8");
		list.add(map6);

		mData.clear();
		mData.addAll(list);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Concatenating with "" turns the Object value into a String, giving "null" if the key is
		// missing.
		String title = mData.get(position).get("txt_classified1") + "";
		String cid = mData.get(position).get("id") + "";
		bundle.putString("title", title + "");
		bundle.putString("cid", cid + "");
		MyLogs.e("id = ", cid + "");

		// One VideoList instance is reused across clicks, and its arguments are replaced each
		// time.
		if (videoList == null) {
			videoList = new VideoList();
		}
		videoList.setArguments(bundle);
		// Replaces the R.id.content container and adds the change to the back stack, so Back
		// returns to this list.
		getFragmentManager().beginTransaction()
				.replace(R.id.content, videoList, "videoList")
				.addToBackStack("videoList").commit();

	}

}
