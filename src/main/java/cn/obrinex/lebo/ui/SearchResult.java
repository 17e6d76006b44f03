/*
 * Shows paged search results for the key in the fragment's arguments, loading more pages as the
 * list is scrolled to its end. getData requests the page in index and fills mAllListData, which
 * SearchResultAdapter renders. The scroll listener raises index and sets isAdd before asking for
 * the next page. index, totalPages and isAdd are shared by the listener and the network callbacks,
 * and a null or failed response steps index back so the same page can be asked for again. Tapping
 * a row opens PlayVideo with that row's VideoInfo.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.SearchResultAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends BaseFragment implements AdapterView.OnItemClickListener {
	private final String TAG = "SearchResult";
	private final String HOME_HOST = "http://203.0.113.10/clt/clt/search.msp?k=";
	private Button back;
	private TextView title;
	private ListView mAllListView;
	private TextView search_all_num, search_tv_num, search_entertain_num,
			search_variety_num;
	private Entities mAllListData;
	private SearchResultAdapter myAdapter;
	boolean isAdd; // 是否是加载更多而来的数据
	/**
	 * index is the page last requested, counting from 0; totalPages is the page count the server
	 * answers (totalPage).
	 */
	int index = 0;
	/**
	 * Overwritten from every response; more pages are fetched only while index stays below it.
	 */
	int totalPages = 0;
	String key = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_search_result);
		index = 0;
	}

	@Override
	public void logics() {
		// 隐藏 一些不需要的标题和 功能
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);

		search_all_num = (TextView) findViewById(R.id.search_all_num);
		search_tv_num = (TextView) findViewById(R.id.search_tv_num);
		search_entertain_num = (TextView) findViewById(R.id.search_entertain_num);
		search_variety_num = (TextView) findViewById(R.id.search_variety_num);
		mAllListView = (ListView) findViewById(R.id.search_all_list);

		mAllListData = new Entities();
		myAdapter = new SearchResultAdapter(getActivity(), mAllListData);
		mAllListView.setAdapter(myAdapter); // set all data View
		mAllListView.setOnItemClickListener(this);
		mAllListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Set in onScroll and read when scrolling stops.
			private int visibleLastIndex = 0; // 最后的可视项索引
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling has stopped with the last row in view. Example:
				// with 20 rows, first visible 14 and 6 visible, visibleLastIndex is 19 >= 19, so
				// the next page is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex >= myAdapter.getCount() - 1) {
					isAdd = true;
					index++;
					// With totalPages 3, pages 1 and 2 are fetched; the next attempt raises index
					// to 3, fails this test, shows a toast and restores index to 2.
					if (index < totalPages) {
						getData();
					} else {
						Toast.makeText(MyApplication.getAppContext(),
								"没有更多信息了", Toast.LENGTH_SHORT).show();
						index--;
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// The caller must have set "key" in the arguments before this runs.
		key = getArguments().getString("key");
		getData();
		// 标题
		title = (TextView) findViewById(R.id.title);
		title.setText("搜索结果");
	}

	private void getData() {
		// Dismissed in both the success and error callbacks.
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();
		// The page asked for is index.
		String url = HOME_HOST + MySystemManager.urlEncode(key)
				+ "&currentPage=" + index + "&pf=keywords";
		MySystemManager.parseJson(getActivity(),
				url + "&WD_CLIENT_TYPE=03", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						if (response == null) {
							// Undoing the increment lets the next scroll to the end ask for the
							// same page again.
							index--;
							return;
						}
						MyLogs.i(TAG, response.toString());
						totalPages = response.optInt("totalPage");
						VideoInfo res = null;
						// A first load replaces the list; a load-more appends to it.
						if (!isAdd) {
							mAllListData.clear();
						}
						JSONArray resultAll = response.optJSONArray("searchResult");
						if (resultAll != null) {
							for (int i = 0; i < resultAll.length(); i++) {
								JSONObject mJson = resultAll.optJSONObject(i);
								res = new VideoInfo();
								res.setName(mJson.optString("contentName", ""));
								res.setThumb(mJson.optString("imgUrl", ""));
								res.setId(mJson.optString("contentId", ""));
								res.setType(mJson.optString("type", ""));
								res.setUrl(mJson.optString("contentUrl", ""));
								res.setCategoryId(mJson.optString(
										"category_id", ""));
								res.setDirector(mJson.optString("director", ""));
								res.setRoleName(mJson.optString("actor", ""));

								mAllListData.addEntity(res);
							}

							// Checks the whole list, so the toast appears only when no results
							// exist at all.
							if (mAllListData.size() == 0) {
								Toast.makeText(getActivity(), "很抱歉，没有找到您想要的视频内容",
										Toast.LENGTH_LONG).show();
							}
							myAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyApplication.getAppContext(),
									"很抱歉，没有找到您想要的视频内容", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						index--;
						MyLogs.e(TAG, error.getLocalizedMessage() + "");
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The title comes from the tapped row's search_name view, and the video from the list
		// entry at the same position.
		intent.putExtra("title",
				((TextView) view.findViewById(R.id.search_name)).getText()
						.toString());
		intent.putExtra("video", (VideoInfo) mAllListData.get(position));
		intent.setClass(getActivity(), PlayVideo.class);
		getActivity().startActivity(intent);
	}

}
