/*
 * Builds the recommendation screen: an auto-scrolling banner pager that sits as a header above a
 * list of content categories. onCreate inflates the banner header once and runs a one-time version
 * check. onCreateView wires the title bar and attaches the header, shows any banner and category
 * data cached on the application object, then requests fresh data from the home endpoint. A
 * successful response or the built-in fallback content on error replaces both lists, rebuilds the
 * adapters and dot indicators, and writes the new data back to the application cache. History and
 * search buttons swap this fragment out for lazily created fragments on the back stack.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.HeadAdapter;
import cn.obrinex.lebo.adapter.RecommendListAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.customview.AutoScrollViewPager;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Recommend extends BaseFragment {

	/**
	 * Log tag used when a category request fails.
	 */
	private final String TAG = Recommend.class.getSimpleName();
	/**
	 * Application object that holds the cached banner and category lists across fragment
	 * instances.
	 */
	private MyApplication app;
	private View mContainer;

	// 导航栏
	private MyOnClickListener myListener;

	// ListView和ViewPager
	private ListView mListView;
	private FragmentManager mFragmentManager;
	private RecommendListAdapter mListViewAdapter;
	private HeadAdapter mPagerAdapter;
	private AutoScrollViewPager mViewPager;
	private LinearLayout layout_hints;
	private View overlayPager;
	private List<Map<String, Object>> mListViewList, mPagerList;

	/**
	 * isLoaded keeps update() to the first onCreate of this instance; the other two flags are set
	 * once a home or category response has been parsed.
	 */
	private boolean isLoaded, isLoaded1, isLoaded2;
	private final int SPACE_TIME = 4000; // 4秒切换一次ViewPager
	/**
	 * Home-page endpoint; getPagerData appends the client type query.
	 */
	private final String HOME_HOST = "http://203.0.113.10/clt/pages/clt/v1/index.jsp";
	/**
	 * Version-check endpoint; ends in "?" so update() can append parameters directly.
	 */
	private final String UPDATE_HOST = "http://203.0.113.10/clt/clt/update.msp?";
	/**
	 * Gate for the handler's timed page advance; when false, what == 1 messages do nothing.
	 */
	private boolean isAutoSmooth = true;

	/**
	 * Main-thread handler; message 1 advances the banner by one page, and loadingData also uses it
	 * to post delayed work.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 轮播条切换到下一页
				// Any of these being null means the views or data are not ready or the fragment is
				// detached, so the tick is dropped.
				if (mPagerList == null | mViewPager == null
						| mPagerAdapter == null | getMyActivity() == null) {
					break;
				}
				if (isAutoSmooth & mPagerList.size() != 0) {
					try {
						// Wraps at HeadAdapter.COUNT rather than at the banner size, so the pager
						// index stays inside the adapter's page range.
						mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % HeadAdapter.COUNT);
						mPagerAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needs the host activity, so this fragment must be attached before onCreate runs.
		app = (MyApplication) getMyActivity().getApplication();
		mFragmentManager = getFragmentManager();
		// The header is inflated here instead of in onCreateView, so the same view, pager and dot
		// row survive when the fragment's view is rebuilt.
		overlayPager = LayoutInflater.from(getMyActivity()).inflate(
				R.layout.head_recommend, null);
		mViewPager = (AutoScrollViewPager) overlayPager
				.findViewById(R.id.viewpager);
		layout_hints = (LinearLayout) overlayPager
				.findViewById(R.id.layout_hints);
		// Tag为0的是headView
		overlayPager.setTag(0);

		// Keeps the dot indicator in step with the page, and pauses auto-scroll while the user
		// drags so the timer does not fight the swipe.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeHint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mViewPager.stopAutoScroll();
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					mViewPager.startAutoScroll();
				}
			}
		});

		// Only the first onCreate of this instance triggers the version check.
		if (!isLoaded) {
			update();
		}
		isLoaded = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Header wiring runs before logics(), which overrides part of it.
		mContainer = inflater.inflate(R.layout.ui_recommend, null);
		findHeadView();
		logics();
		return mContainer;
	}

	/**
	 * Attaches the shared click listener to the title-bar buttons and hides the divider line.
	 */
	private void findHeadView() {
		myListener = new MyOnClickListener();
		mContainer.findViewById(R.id.back).setOnClickListener(myListener);
		mContainer.findViewById(R.id.history).setOnClickListener(myListener);
		mContainer.findViewById(R.id.v_line).setVisibility(View.GONE);
		mContainer.findViewById(R.id.function).setOnClickListener(myListener);
	}

	@Override
	public void logics() {

		// Removes the back listener set in findHeadView, so the back slot only shows the logo
		// image.
		mContainer.findViewById(R.id.back).setOnClickListener(null);
		mContainer.findViewById(R.id.back).setBackgroundResource(
				R.drawable.recommend_logo);
		mContainer.findViewById(R.id.title_layout).setBackgroundResource(
				R.drawable.title_background);
		((TextView) mContainer.findViewById(R.id.title))
				.setText(R.string.title_recommend);

		mListView = (ListView) mContainer.findViewById(R.id.listView1);

		// Needs mListView, so it must run after the list is looked up above.
		setViewPager();
	}

	private void setViewPager() {
		// Starts from cached data; getPagerData below replaces both lists when its request
		// completes.
		mPagerList = app.getBannerData();
		// Header views carry tag 0, so any header left from an earlier view is removed before
		// overlayPager is added, keeping one banner header on the list.
		View view = mListView.findViewWithTag(0);
		mListView.removeHeaderView(view);
		mListView.addHeaderView(overlayPager);

		// Auto-scroll turns pages every SPACE_TIME ms and wraps around at the end.
		mViewPager.setInterval(SPACE_TIME);
		mViewPager.setCycle(true);
		mViewPager.startAutoScroll();
		mViewPager.setSlideBorderMode(1);
		
		mListViewList = app.getGroupData();
		// Shows a progress dialog and fetches the banner and category data over the network.
		getPagerData();
	}

	/*
	 * 轮播条圆点及适配器加载
	 */
	private void loadingData() {
		// Adds one indicator dot per banner entry; changeHint later sets their images.
		for (int i = 0; i < mPagerList.size(); i++) {
			ImageView image = new ImageView(getMyActivity());
			layout_hints.addView(image);
		}
		mPagerAdapter = new HeadAdapter(getMyActivity(), null);
		// The adapter is attached after a 100 ms delay and is skipped if the fragment has been
		// detached by then.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (getMyActivity() == null) {
					return;
				}
				mViewPager.setAdapter(mPagerAdapter);
				// Starting at size * 50 puts the pager on a multiple of the banner size, so the
				// first dot is lit: with 4 entries the item is 200, and 200 % 4 = 0.
				mViewPager.setCurrentItem(mPagerList.size() * 50);
				changeHint(mPagerList.size() * 50);
			}
		}, 100);
	}

	/*
	 * 轮播条数据获取
	 */
	private void getPagerData() {
		// Requests the home page for client type 03; the dialog is dismissed first in both
		// callbacks, even when the fragment has since detached.
		String url = HOME_HOST + "?WD_CLIENT_TYPE=03";
		final Dialog dialog = MySystemManager.getProgressDialog(getMyActivity());
		dialog.show();
		MySystemManager.parseJson(getMyActivity(), url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						if(getMyActivity() == null){
							return;
						}
						if (response != null) {
							JSONArray recommendList = response
									.optJSONArray("recommendList");
							// Without a recommendList the response is dropped entirely, leaving
							// the banner, the list and the app cache unchanged.
							if(recommendList != null){
								// Remote banner entries store an image URL string under img_uri
								// and mark choice "0"; the error fallback stores drawable resource
								// ids with choice "1".
								mPagerList = new ArrayList<Map<String,Object>>();
								// Dots are rebuilt so their count equals the new banner size,
								// which changeHint relies on for its modulo.
								layout_hints.removeAllViews();
								for (int i = 0; i < recommendList.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject jsonObj = recommendList.optJSONObject(i);
									map.put("img_uri",
										jsonObj.optString("programPic", ""));
									map.put("video_id",
											jsonObj.optString("programID", ""));
									map.put("video_type", jsonObj.optString("programType", ""));
									map.put("video_Url", jsonObj.optString("programUrl", ""));
									map.put("nodeId", jsonObj.optString("nodeId", ""));
									map.put("choice", "0");
									mPagerList.add(map);
									
									if(getMyActivity() == null){
										return;
									}
									ImageView image = new ImageView(getMyActivity());
									layout_hints.addView(image);
								}
							}else{
								return;
							}
							
							JSONArray nodes = response.optJSONArray("nodes");
							if(nodes != null){
								// The list adapter is attached before the rows are parsed, and
								// each added row triggers a refresh.
								mListViewList = new ArrayList<Map<String,Object>>();
								mListViewAdapter = new RecommendListAdapter(getMyActivity(), mFragmentManager, mListViewList);
								mListView.setAdapter(mListViewAdapter);
								for(int i = 0; i < nodes.length(); i ++){
									JSONObject dataObj = nodes.optJSONObject(i);
									Map<String,Object> map = new HashMap<String, Object>();
									JSONArray content = dataObj.optJSONArray("contents");
									String name = dataObj.optString("name");
									// Nodes without a contents array add no row.
									if(content != null){
									Entities entities = new Entities();
									// Live nodes are typed "1" and also keep the stream base URL
									// and the channel URL as the EPG path; every other node's
									// items are typed "0" with only a play URL.
									if("直播".equals(name)){
										for(int j = 0; j < content.length(); j ++){
											JSONObject object = content.optJSONObject(j);
											VideoInfo video = new VideoInfo();
											video.setName(object.optString("programName", ""));
											video.setThumb(object.optString("programPic", ""));
											video.setId(object.optString("programID", ""));
											video.setKind(object.optString("nodeId", ""));
											video.setType("1");
											video.setUrlBase(object.optString("programUrl",""));
											video.setUrl(object.optString("programUrl", ""));
											video.setEpgPath(object.optString("channelUrl",""));
											entities.addEntity(video);
										}
									}else{
										for(int j = 0; j < content.length(); j ++){
											JSONObject object = content.optJSONObject(j);
											VideoInfo video = new VideoInfo();
											video.setName(object.optString("programName", ""));
											video.setThumb(object.optString("programPic", ""));
											video.setId(object.optString("programID", ""));
											video.setKind(object.optString("nodeId", ""));
											video.setType("0");
											video.setUrl(object.optString("programUrl", ""));
											entities.addEntity(video);
										}
									}
									// A node named 娱乐 is shown under the title 时尚; other nodes
									// keep their own name.
									if("娱乐".equals(dataObj.optString("name", ""))){
										map.put("title", "时尚");
									}else{
										map.put("title", dataObj.optString("name", ""));
									}
									// Both ids take the node id, so rows from this endpoint cannot
									// differ by packet and category.
									map.put("packet_id", dataObj.optString("nodeId", ""));
									map.put("category_id", dataObj.optString("nodeId", ""));
									map.put("videoinfos", entities);
									map.put("moreUrl", dataObj.optString("moreUrl", ""));
									mListViewList.add(map);
									mListViewAdapter.notifyDataSetChanged();
									}
								}
								isLoaded1 = true;
							}
							if(getMyActivity() == null){
								return;
							}
							// If nodes was missing, mListViewList still holds the list read from
							// the cache in setViewPager, and that list is written back.
							app.setBannerData(mPagerList);
							app.setGroupData(mListViewList);
							// A fresh banner adapter replaces any earlier one, and the pager is
							// re-centred on the first dot as in loadingData.
							mPagerAdapter = new HeadAdapter(getMyActivity(), null);
							mViewPager.setAdapter(mPagerAdapter);
							mPagerAdapter.setDatas(mPagerList);
							mViewPager.setCurrentItem(mPagerList.size() * 50);
							changeHint(mPagerList.size() * 50);
							
						}else{
							return;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						if(getMyActivity() == null){
							return;
						}
						// Fallback when the request fails: four built-in banner images and four
						// built-in categories, so the screen is never empty.
						mPagerList = new ArrayList<Map<String,Object>>();
						layout_hints.removeAllViews();
						mListViewList = new ArrayList<Map<String,Object>>();
						mListViewAdapter = new RecommendListAdapter(getMyActivity(), mFragmentManager, mListViewList);
						mListView.setAdapter(mListViewAdapter);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("img_uri", R.drawable.mlqjr);
						map.put("choice", "1");
						mPagerList.add(map);
						map = new HashMap<String, Object>();
						map.put("img_uri", R.drawable.msyc);
						map.put("choice", "1");
						mPagerList.add(map);
						map = new HashMap<String, Object>();
						map.put("img_uri", R.drawable.wdbz);
						map.put("choice", "1");
						mPagerList.add(map);
						map = new HashMap<String, Object>();
						map.put("img_uri", R.drawable.xxtrq);
						map.put("choice", "1");
						mPagerList.add(map);
						// One dot per fallback banner, four in all.
						for (int i = 0; i < mPagerList.size(); i++) {
							ImageView image = new ImageView(getMyActivity());
							layout_hints.addView(image);
						}
						mPagerAdapter = new HeadAdapter(getMyActivity(), null);
						mPagerAdapter.setDatas(mPagerList);
						mViewPager.setAdapter(mPagerAdapter);
						// The fallback starts at item 0, not mid-range, so changeHint(0) lights
						// the first dot.
						mViewPager.setCurrentItem(0);
						changeHint(0);
						mListView.setAdapter(mListViewAdapter);
						// Live category: three channel entries typed "1" with local images in
						// place of thumbnail URLs.
						Map<String, Object> map1 = new HashMap<String, Object>();
						Entities entities = new Entities();
						VideoInfo video = new VideoInfo();
						video.setName("CCTV-1");
						video.setThumb("");
						video.setType("1");
						video.setImg(R.drawable.cctv_1);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("CCTV-2");
						video.setThumb("");
						video.setType("1");
						video.setImg(R.drawable.cctv_2);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("CCTV-8");
						video.setThumb("");
						video.setType("1");
						video.setImg(R.drawable.cctv_8);
						entities.addEntity(video);
						map1.put("title", "直播");
						map1.put("category_id", "1");
						map1.put("videoinfos", entities);
						mListViewList.add(map1);
						// The remaining three categories hold items typed "0", each with three
						// local images.
						map1 = new HashMap<String, Object>();
						entities = new Entities();
						video = new VideoInfo();
						video.setName("csrj");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.csrj);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("lh");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.lh);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("xgdd");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.xgdd);
						entities.addEntity(video);
						map1.put("title", "电视剧");
						map1.put("category_id", "0");
						map1.put("videoinfos", entities);
						mListViewList.add(map1);
						map1 = new HashMap<String, Object>();
						entities = new Entities();
						video = new VideoInfo();
						video.setName("sygwx");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.sygwx);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("tvbz");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.tvbz);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("yyda");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.yyda);
						entities.addEntity(video);
						map1.put("title", "电影");
						map1.put("category_id", "0");
						map1.put("videoinfos", entities);
						mListViewList.add(map1);
						map1 = new HashMap<String, Object>();
						entities = new Entities();
						video = new VideoInfo();
						video.setName("xgdd");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.xgdd);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("xlh");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.xlh);
						entities.addEntity(video);
						video = new VideoInfo();
						video.setName("zghsy");
						video.setThumb("");
						video.setType("0");
						video.setImg(R.drawable.zghsy);
						entities.addEntity(video);
						map1.put("title", "动漫");
						map1.put("category_id", "1");
						map1.put("videoinfos", entities);
						mListViewList.add(map1);
						// The fallback is cached too, so the next setViewPager starts from it
						// until a request succeeds.
						app.setBannerData(mPagerList);
						app.setGroupData(mListViewList);
						mListViewAdapter.notifyDataSetChanged();
					}
				});
	}

	/* 获取ListView列表中每个小列表的列表数据 */
	private void getListData(String... params) {
		// params[0] is the base URL; each following argument is a "key=value" pair appended as
		// "&key=value".
		if (params != null) {
			StringBuffer url = new StringBuffer(params[0]);
			for (int i = 1; i < params.length; i++) {
				// A pair with no "=" or a blank side is skipped: for ("base", "a=1", "b= ", "c",
				// "d=") the result is "base&a=1", because "d=" splits to a single part and " "
				// trims to empty.
				String[] temp = params[i].trim().split("=");
				if ((temp.length >= 2)
						&& !(temp[0].trim().equals("") | temp[1].trim()
								.equals(""))) {
					url.append("&");
					url.append(temp[0].trim());
					url.append("=");
					// Only the value's blank check is trimmed; the value is appended as given.
					url.append(temp[1]);
				}
			}
			String u = url.toString();
			final Dialog dialog = MySystemManager.getProgressDialog(getMyActivity());
			dialog.show();
			MySystemManager.parseJsonArray(getMyActivity(), u, new Response.Listener<JSONArray>() {

				@Override
				public void onResponse(JSONArray response) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					if (response != null) {
							// A successful response replaces every category row with a new list
							// and adapter.
							mListViewList = new ArrayList<Map<String, Object>>();
							mListViewAdapter = new RecommendListAdapter(
									getMyActivity(),
									mFragmentManager, mListViewList);
							mListView.setAdapter(mListViewAdapter);
							for (int i = 0; i < response.length(); i++) {
								JSONObject jsonData = response.optJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								// Entries without a "data" array are skipped and add no row.
								JSONArray data = jsonData
										.optJSONArray("data");
								if (data != null) {
									Entities entities = new Entities();
									for (int j = 0; j < data.length(); j++) {
										JSONObject dataObj = data
												.optJSONObject(j);
										VideoInfo video = new VideoInfo();
										video.setName(dataObj.optString("name",
												""));
										video.setThumb(dataObj.optString(
												"img1", ""));
										video.setId(dataObj.optString(
												"video_id", ""));
										video.setType(dataObj.optString(
												"video_type", ""));
										// An empty video_index counts as 0; a missing key also
										// gives 0 through the default "0".
										if (dataObj.optString("video_index",
												"0").equals("")) {
											video.setIndex(0);
										} else {
											video.setIndex(Integer.parseInt(dataObj.optString("video_index", "0")));
										}
										entities.addEntity(video);
									}
									temp.put("title",
											jsonData.optString("name", ""));
									temp.put("packet_type",
											jsonData.optString("packet_type",
													""));
									temp.put("category_type", jsonData
											.optString("category_type", ""));
									temp.put("packet_id", jsonData
											.optString("packet_id", ""));
									temp.put("category_id", jsonData
											.optString("category_id", ""));
									temp.put("videoinfos", entities);
									mListViewList.add(temp);
									mListViewAdapter.notifyDataSetChanged();
								} else {
									continue;
								}
							}
							// Only the category cache is updated here; the banner data is left as
							// it was.
							app.setGroupData(mListViewList);
							isLoaded2 = true;
						}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					// String.valueOf turns a null message into the text "null" so the log call
					// always gets a string.
					MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
				}
			});
		}
	}

	/*
	 * 改变banner圆点目标图标
	 */
	private void changeHint(int position) {
		// Lights the dot at position modulo the dot count, so large pager indexes map back onto
		// the dots; with no dots the loop does nothing.
		if (layout_hints != null) {
			for (int i = 0; i < layout_hints.getChildCount(); i++) {
				if (i == (position % layout_hints.getChildCount())) {
					((ImageView) layout_hints.getChildAt(i))
							.setImageResource(R.drawable.hint_selected);
				} else {
					((ImageView) layout_hints.getChildAt(i))
							.setImageResource(R.drawable.hint_unselected);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Auto-scroll is stopped while the fragment is paused and restarted on resume.
		mViewPager.stopAutoScroll();
		super.onPause();
	}

	@Override
	public void onResume() {
		mViewPager.startAutoScroll();
		super.onResume();
	}

	/**
	 * Handles title-bar clicks for back, history and search.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			FragmentTransaction ft;
			switch (v.getId()) {
			case R.id.back:
				getMyActivity().onBackPressed();
				break;
			case R.id.history:
				// The history and search fragments are created on first use and reused afterwards;
				// each replaces the content container and goes on the back stack under its tag, so
				// Back returns here.
				if (record == null) {
					record = new Record();
				}
				ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content, record, "record").addToBackStack(
						"record").commit();
				break;
			case R.id.function:
				if (search == null) {
					search = new Search();
				}
				ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.content, search, "search").addToBackStack(
						"search").commit();
				break;
			}
		}
	}

	/**
	 * Lazily created by MyOnClickListener and kept for reuse.
	 */
	private Fragment record;
	private Fragment search;

	// 获取版本号
	private void update() {
		// The query carries the app version, the device address from MyApplication, the client
		// name, a fixed channel and client type 03.
		String url = UPDATE_HOST + "version=" + MyApplication.APK_VERSION
				+ "&WD_UUID=" + MyApplication.MAC_ADDRESS + "&clientName="
				+ MyApplication.APK_NAME + "&WD_CHANNEL=CJMOBILETV&WD_CLIENT_TYPE=03";
		MySystemManager.parseJson(getMyActivity(), url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// flag 0 means up to date and shows nothing; a missing flag also reads as
						// 0 through optInt.
						int flag = response.optInt("flag");
						final String url = response.optString("downloadUrl", "");
						String desc = response.optString("desc", "");

						// Values are read before this check, but no dialog is built once the
						// fragment has detached.
						if(getMyActivity() == null){
							return;
						}
						// The dialog is built for every response, but only flags 1 and 2 set its
						// content and show it; other values leave it unused.
						final Dialog dialog = new Dialog(getMyActivity(), R.style.dialog);
						LayoutInflater inflater = (LayoutInflater) getMyActivity()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View view = inflater
								.inflate(R.layout.dialog_update, null);
						((TextView) view.findViewById(R.id.textView1))
								.setText("有新版本，请检查更新");

						switch (flag) {
						case 0:// 已经是最新版本，不更新

							break;
						case 1:// 不是最新版本，是否更新
							((TextView) view.findViewById(R.id.textView2))
									.setText("你使用的版本不是最新版本，是否更新");
							((TextView) view.findViewById(R.id.btn_update))
									.setText("确认");
							// Confirm opens the download URL through an ACTION_VIEW intent and
							// then closes the dialog.
							view.findViewById(R.id.btn_update)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent i = new Intent(
															Intent.ACTION_VIEW);
													i.setData(Uri.parse(url));
													getMyActivity()
															.startActivity(i);
													dialog.dismiss();
												}
											});
							view.findViewById(R.id.btn_close)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();

												}
											});
							dialog.setContentView(view);
							dialog.show();
							break;
						// Same dialog as flag 1; only the message differs, warning that normal use
						// will be affected without the update.
						case 2:// 不是最新版本，不更新的话将会影响正常使用
							((TextView) view.findViewById(R.id.textView2))
									.setText("你使用的版本不是最新版本，如果不更新将会影响正常使用，是否更新");
							((TextView) view.findViewById(R.id.btn_update))
									.setText("确认");
							view.findViewById(R.id.btn_update)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													Intent i = new Intent(
															Intent.ACTION_VIEW);
													i.setData(Uri.parse(url));
													getMyActivity()
															.startActivity(i);
													dialog.dismiss();
												}
											});
							view.findViewById(R.id.btn_close)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													dialog.dismiss();
												}
											});
							dialog.setContentView(view);
							dialog.show();
							break;
						}
					}
				}, new Response.ErrorListener() {

					// A failed version check is ignored and shows nothing to the user.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}
}
