/*
 * Shows one content node as a paged grid of videos, loaded as JSON, with three sort tabs and a
 * popup of filter rows. logics() sets up the grid, scroll paging and the sort tabs, then calls
 * sort() when arguments are present. sort() builds its URL from the shared fields nodeType,
 * contId, the four filter strings and index, so every listener sets those fields before calling
 * it. The response handler replaces or appends grid items according to isAdd, fills the filter
 * option lists once and rebuilds the popup through initPopWindow(). Tapping a video starts
 * PlayVideo with that VideoInfo and the node id.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.FilterAdapter;
import cn.obrinex.lebo.adapter.VideoListAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.customview.FilterLinearLayout;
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

/**
 * Acts as its own click listener for the back and filter buttons and as the item listener of the
 * video grid.
 */
public class VideoList extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private final String TAG = "VideoList";
	/**
	 * Base request URL ending in "nodeType=", so sort() appends the node id directly after it.
	 */
	private String HOME_HOST = "";
	private GridView gv_type, gv_hot, gv_area, gv_year, gv_age;
	/**
	 * Current filter values, where an empty string means no filter, plus contId, which is sent as
	 * the "type" parameter: the sort tabs set "3", "2" or "1".
	 */
	String type = "", area = "", year = "",contId="",age="";
	private Button btn_back, radio_hot, radio_new, radio_good, filter;
	/**
	 * One-based page number sent as "page"; a new sort or filter resets it to 1, and scroll paging
	 * raises it by one.
	 */
	int index = 1;
	private Entities items;
	private VideoListAdapter adapter_hot;
	private PopupWindow popupWindow;
	private TextView title;
	/**
	 * nodeType is the "cid" argument; it is used in every request URL and passed on to PlayVideo.
	 */
	String nodeType = "",nextUrl = "";
	private RadioGroup videolist_group;
	FilterAdapter type_adapter, area_adapter, year_adapter,age_adapter;
	/**
	 * Each option is a map with a single "name" key; the matching FilterAdapter wraps the same
	 * list, so filling the list and then notifying the adapter updates its grid.
	 */
	List<Map<String, Object>> type_list, area_list, year_list,age_list;
	/**
	 * True when the request in flight is a further page to append; false makes the response
	 * replace the grid contents.
	 */
	boolean isAdd;
	boolean isLoading; // a request of sort() is on its way
	/**
	 * Filter popup content, inflated again by each initPopWindow() call and set into the popup
	 * when the filter button is tapped.
	 */
	private ViewGroup contentView;
	/**
	 * Filled from the "urls" array of a response by matching each entry's "name".
	 */
	private String newestUrl,otherUrl,topScoredUrl;
	/**
	 * Sets the layout and resets the query state to page-replace mode with no filters. popupWindow
	 * starts null, so the filter button does nothing until a response has built the popup.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_videolist);
		HOME_HOST = "http://203.0.113.10/clt/pages/clt/v1/contentList.jsp?nodeType=";
		isAdd = false;
		contId = "3";
		type = "";
		area = "";
		year = "";
		age = "";
		popupWindow = null;
		
	}

	/**
	 * Creates the list data and adapters, wires the video grid, scroll paging and sort tabs, and
	 * starts the first request when the fragment has arguments.
	 */
	@Override
	public void logics() {
		index = 1;

		filter = (Button) findViewById(R.id.filter);
		filter.setOnClickListener(this);

		// Fresh lists and adapters on each call, so the isFilled check in sort() finds empty lists
		// and takes the filter options from the next response.
		labelTypes = new ArrayList<Map<String, Object>>();
		year_list = new ArrayList<Map<String, Object>>();
		type_list = new ArrayList<Map<String, Object>>();
		area_list = new ArrayList<Map<String, Object>>();
		age_list = new ArrayList<Map<String, Object>>();
		type_adapter = new FilterAdapter(getActivity(), type_list);
		area_adapter = new FilterAdapter(getActivity(), area_list);
		year_adapter = new FilterAdapter(getActivity(), year_list);
		age_adapter = new FilterAdapter(getActivity(), age_list);
		
		// items backs adapter_hot; the response handlers change items and then notify this
		// adapter.
		items = new Entities();
		adapter_hot = new VideoListAdapter(getActivity(), items);
		gv_hot = (GridView) findViewById(R.id.gV_hot);
		gv_hot.setAdapter(adapter_hot);
		gv_hot.setOnItemClickListener(this);
		// Infinite scroll: onScroll records the last visible position, and onScrollStateChanged
		// uses it once scrolling stops.
		gv_hot.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Position of the last visible grid cell, refreshed on every scroll event.
			private int visibleLastIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the last item
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex >= adapter_hot.getCount() - 1 && !isLoading) {
					isAdd = true;
					// One request at a time; a page that fails or comes back empty is taken back
					// from index, so the next stop at the bottom asks for it again.
					index++;
					
					sort();
				
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 10 with 6 visible gives 15; with 16 items getCount() - 1
				// is 15, so the next idle state requests the following page.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// Back and filter buttons both route to onClick(View).
		btn_back = (Button) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		radio_hot = (Button) findViewById(R.id.radio_hot);
		radio_new = (Button) findViewById(R.id.radio_new);
		radio_good = (Button) findViewById(R.id.radio_good);
		videolist_group = (RadioGroup) findViewById(R.id.videolist_group);
		// 复用的列表保留上次勾选的排序, 请求跟随勾选的排序
		contId = (String) findViewById(videolist_group.getCheckedRadioButtonId()).getTag();
		videolist_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case colours the chosen tab red and the other two light gray,
						// switches to replace mode on page 1, sets that tab's contId and reloads.
						switch (checkedId) {
						case R.id.radio_hot:
							radio_hot.setTextColor(getResources().getColor(
									R.color.red));
							radio_new.setTextColor(getResources().getColor(
									R.color.light_gray));
							radio_good.setTextColor(getResources().getColor(
									R.color.light_gray));
							isAdd = false;
							index = 1;
							contId = "3";
							sort();
							break;
						case R.id.radio_new:
							radio_new.setTextColor(getResources().getColor(
									R.color.red));
							radio_hot.setTextColor(getResources().getColor(
									R.color.light_gray));
							radio_good.setTextColor(getResources().getColor(
									R.color.light_gray));
							isAdd = false;
							index = 1;
							contId = "2";
							sort();
							break;
						case R.id.radio_good:
							radio_good.setTextColor(getResources().getColor(
									R.color.red));
							radio_new.setTextColor(getResources().getColor(
									R.color.light_gray));
							radio_hot.setTextColor(getResources().getColor(
									R.color.light_gray));
							isAdd = false;
							index = 1;
							contId = "1";
							sort();
							break;

						default:
							break;
						}
					}
				});
		title = (TextView) findViewById(R.id.title);
		// "title" falls back to the default text when absent, and "cid" becomes nodeType; without
		// arguments no request is sent.
		Bundle bundle = getArguments();
		if (bundle != null) {
			title.setText(bundle.getString("title") == null ? "本地推荐"
					: bundle.getString("title"));
			nodeType = bundle.getString("cid");
			sort();
		}

	}

	

	/**
	 * Sends one list request for the current node, sort, filters and page, and merges the JSON
	 * answer into the grid and filter lists. The progress dialog and isLoading span the request,
	 * and both callbacks clear them.
	 */
	private void sort() {
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();
		// Raised before the request so the scroll listener cannot start a second page while this
		// one is pending.
		isLoading = true;

		// Every filter value is URL-encoded, so an empty filter goes out as an empty parameter.
		String requestUrl=HOME_HOST
				+ nodeType +"&type="+ contId + "&category="
				+ MySystemManager.urlEncode(type) + "&year="
				+ MySystemManager.urlEncode(year) + "&area="
				+ MySystemManager.urlEncode(area) + "&age="
				+ MySystemManager.urlEncode(age) + "&page=" + index+"&WD_CLIENT_TYPE=03";
		MySystemManager.parseJson(getActivity(), requestUrl, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The dialog is closed whether or not the answer holds data.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				isLoading = false;
				if (response != null) {
					findViewById(R.id.no_video).setVisibility(View.GONE);
					// Replace mode clears the grid before new entries are added; append mode keeps
					// the earlier pages.
					if (!isAdd) {
						items.clear();
					}
					
						JSONArray contents = response
								.optJSONArray("contents");
						// A missing "contents" array ends the handler here, after the grid is told
						// of the cleared items.
						if(contents==null){
							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();
							adapter_hot.notifyDataSetChanged();
							// Undoes the scroll listener's increment so the same page is asked for
							// again.
							if (isAdd) index--;
							return;
						}
						if (contents.length() != 0) {
							nextUrl = response.optString("nextUrl");
							// Each content object becomes a VideoInfo; any missing key is stored
							// as an empty string.
							for (int i = 0; i < contents.length(); i++) {
								JSONObject item = contents.optJSONObject(i);
								VideoInfo video = new VideoInfo();
								video.setName(item.optString("name", ""));
								video.setThumb(item.optString("image", ""));
								video.setUrl(item.optString("contUrl", ""));
								video.setType(item.optString("contentType", ""));
								items.addEntity(video);
							}
							
							JSONArray jsonArray = response.optJSONArray("urls");
							// optJSONArray returns null when "urls" is absent, so this loop
							// assumes the server always sends it. Any name other than the two
							// matched ones overwrites otherUrl, so the last unmatched entry
							// wins.
							for(int i=0;i<jsonArray.length();i++){
								JSONObject urlsObject = jsonArray.optJSONObject(i);
								if(urlsObject.optString("name").equals("得分最高")){
									topScoredUrl = urlsObject.optString("url");
								}else if(urlsObject.optString("name").equals("最新")){
									newestUrl= urlsObject.optString("url");
								}else{
									otherUrl = urlsObject.optString("url");
								}
							}
							
							// Four filter groups are recognised by filtersName; a group with any
							// other name is ignored.
							JSONArray filters = response.optJSONArray("filters");
							
							// The filter lists are filled from the first answer only: later answers
							// (pages, sorts, filters) send the same values again, which must not repeat.
							boolean isFilled = !(type_list.isEmpty() && area_list.isEmpty() && year_list.isEmpty() && age_list.isEmpty());
							// The loop only runs while isFilled is false, so once any list holds
							// options the whole "filters" array is skipped.
							for(int i=0;!isFilled&&i<filters.length();i++){
								JSONObject filtersObj=filters.optJSONObject(i);
								String filterName = filtersObj.optString("filtersName", "");
								if (filterName.equals("类型")) {
									// Type
									JSONArray type = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < type.length(); j++) {
										Map<String, Object> typeMap = new HashMap<String, Object>();
										typeMap.put("name", type.optJSONObject(j)
												.optString("value", ""));
										type_list.add(typeMap);
									}
								}else if(filterName.equals("地区")){
									//Area
									JSONArray area = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < area.length(); j++) {
										Map<String, Object> areaMap = new HashMap<String, Object>();
										areaMap.put("name", area.optJSONObject(j)
												.optString("value", ""));
										area_list.add(areaMap);
									}
								}else if(filterName.equals("上映")){
									//Year
									JSONArray year = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < year.length(); j++) {
										Map<String, Object> yearMap = new HashMap<String, Object>();
										yearMap.put("name", year.optJSONObject(j)
												.optString("value", ""));
										year_list.add(yearMap);
									}
								}else if(filterName.equals("年龄")){
									//Age
									JSONArray age = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < age.length(); j++) {
										Map<String, Object> ageMap = new HashMap<String, Object>();
										ageMap.put("name", age.optJSONObject(j)
												.optString("value", ""));
										age_list.add(ageMap);
									}
								}
							}
								

							// The UI is only updated while the fragment is attached to an
							// activity; when detached, the parsed items stay in items without a
							// redraw.
							if (getActivity() != null) {
								adapter_hot.notifyDataSetChanged();
								type_adapter.notifyDataSetChanged();
								area_adapter.notifyDataSetChanged();
								year_adapter.notifyDataSetChanged();
								age_adapter.notifyDataSetChanged();
								// The popup is rebuilt after each non-empty page, so its rows
								// follow the current option lists.
								initPopWindow();
								if (items.size() == 0) {
									Toast.makeText(
											MyApplication.getAppContext(),
											"很抱歉，没有找到您想要的视频内容", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// An empty page shows a no-more-content message; in append mode index
							// steps back so that page can be asked for again.
							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();
							if (isAdd) index--;
							adapter_hot.notifyDataSetChanged();
							type_adapter.notifyDataSetChanged();
							area_adapter.notifyDataSetChanged();
							year_adapter.notifyDataSetChanged();
							age_adapter.notifyDataSetChanged();

						}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Failure clears the loading flag, undoes a paging increment, logs the message and
				// shows the no_video view.
				isLoading = false;
				if (isAdd) index--;
				MyLogs.e("VideoList", error.getLocalizedMessage() + "");
				findViewById(R.id.no_video)
						.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Same parsing as sort(), but the URL carries only nodeType, index and isLoading are left
	 * unchanged, and only the type, area and year lists are filled and notified.
	 */
	private void sortRecommend() {
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();

		String requestUrl=HOME_HOST
				+ nodeType;
		MySystemManager.parseJson(getActivity(), requestUrl, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response != null) {
					if (!isAdd) {
						items.clear();
					}
					
						JSONArray contents = response
								.optJSONArray("contents");
						// Unlike sort(), a missing "contents" array returns without notifying the
						// grid adapter.
						if(contents==null){
							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();
							return;
						}
						if (contents.length() != 0) {
							nextUrl = response.optString("nextUrl");
							for (int i = 0; i < contents.length(); i++) {
								JSONObject item = contents.optJSONObject(i);
								VideoInfo video = new VideoInfo();
								video.setName(item.optString("name", ""));
								video.setThumb(item.optString("image", ""));
								video.setUrl(item.optString("contUrl", ""));
								video.setType(item.optString("contentType", ""));
								items.addEntity(video);
							}
							
							JSONArray jsonArray = response.optJSONArray("urls");
							for(int i=0;i<jsonArray.length();i++){
								JSONObject urlsObject = jsonArray.optJSONObject(i);
								if(urlsObject.optString("name").equals("得分最高")){
									topScoredUrl = urlsObject.optString("url");
								}else if(urlsObject.optString("name").equals("最新")){
									newestUrl= urlsObject.optString("url");
								}else{
									otherUrl = urlsObject.optString("url");
								}
							}
							
							JSONArray filters = response.optJSONArray("filters");
							
							// Filled from the first answer only, as in sort()
							boolean isFilled = !(type_list.isEmpty() && area_list.isEmpty() && year_list.isEmpty());
							for(int i=0;!isFilled&&i<filters.length();i++){
								JSONObject filtersObj=filters.optJSONObject(i);
								String filterName = filtersObj.optString("filtersName", "");
								if (filterName.equals("类型")) {
									// Type
									JSONArray type = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < type.length(); j++) {
										Map<String, Object> typeMap = new HashMap<String, Object>();
										typeMap.put("name", type.optJSONObject(j)
												.optString("value", ""));
										type_list.add(typeMap);
									}
								}else if(filterName.equals("地区")){
									//Area
									JSONArray area = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < area.length(); j++) {
										Map<String, Object> areaMap = new HashMap<String, Object>();
										areaMap.put("name", area.optJSONObject(j)
												.optString("value", ""));
										area_list.add(areaMap);
									}
								}else if(filterName.equals("上映")){
									//Year
									JSONArray year = filtersObj
											.optJSONArray("filtersValues");
									for (int j = 0; j < year.length(); j++) {
										Map<String, Object> yearMap = new HashMap<String, Object>();
										yearMap.put("name", year.optJSONObject(j)
												.optString("value", ""));
										year_list.add(yearMap);
									}
								}
							}
								

							if (getActivity() != null) {
								adapter_hot.notifyDataSetChanged();
								type_adapter.notifyDataSetChanged();
								area_adapter.notifyDataSetChanged();
								year_adapter.notifyDataSetChanged();
								initPopWindow();
								if (items.size() == 0) {
									Toast.makeText(
											MyApplication.getAppContext(),
											"很抱歉，没有找到您想要的视频内容", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();

						}

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// On failure only the dialog is closed and the error is logged; the no_video view
				// is left as it is.
				MyLogs.e("VideoList", error.getLocalizedMessage() + "");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			getActivity().onBackPressed();
			break;

		case R.id.filter:
			if (popupWindow != null) {
				// The content view is set again on each show, because initPopWindow() replaces
				// contentView after every loaded page.
				popupWindow.setContentView(contentView);
				popupWindow.showAsDropDown(findViewById(R.id.filter));
				
			}
			break;
		}
	}

	/**
	 * position indexes items directly, since adapter_hot is built on the same Entities object.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PlayVideo.class);
		// If PlayVideo is already in the task, CLEAR_TOP closes the activities above it and sends
		// this intent to that instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("video", (VideoInfo) items.get(position));
		intent.putExtra("cid", nodeType);
		startActivity(intent);
	}

	/**
	 * Label maps read by initPopWindow() at indices 0, 1 and 2 under "type_name"; a row's label is
	 * set only when the list is long enough.
	 */
	List<Map<String, Object>> labelTypes;
	/**
	 * The year row keeps its total width and density in fields rather than in locals.
	 */
	int year_allWidth;
	float year_density;

	/**
	 * Inflates new popup content and builds four single-row horizontal option grids. It adds the
	 * type, area, age and year rows in that order, each only when its adapter has items. One
	 * PopupWindow is reused across calls.
	 */
	private void initPopWindow() {
			contentView = (ViewGroup) LayoutInflater.from(getActivity())
					.inflate(R.layout.popup_filter, null);
		// Created only once; later calls just reconfigure it and rely on onClick to set the new
		// content.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(getActivity());
		}
		popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside-touchable lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// New GridViews on every call, because the previous ones belong to the discarded content
		// view.
		gv_type = new GridView(getActivity());
		gv_type.setSelector(android.R.color.transparent);
		
		gv_area = new GridView(getActivity());
		gv_area.setSelector(android.R.color.transparent);
		
		gv_year = new GridView(getActivity());
		gv_year.setSelector(android.R.color.transparent);

		gv_age = new GridView(getActivity());
		gv_age.setSelector(android.R.color.transparent);
		
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Type
		gv_type.setAdapter(type_adapter);
		int size = type_list.size();
		 float density = dm.density;
		 // Total width is 65 dp per option, so every option sits in one row. For example, 4
		 // options at density 2.0 give 520 px, and the spacing of -15 dp becomes -30 px, which
		 // overlaps the columns.
		 int allWidth = (int) (65*size*density);//GridView的宽度
		 int itemWidth = (int) (getResources().getInteger(R.integer.horizontal_gridview_item)*density); //每项的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_type.setLayoutParams(params);
		gv_type.setColumnWidth(itemWidth); // 设置列表项宽
		gv_type.setHorizontalSpacing((int) (-15 * density)); // 设置列表项水平间距
		gv_type.setStretchMode(GridView.NO_STRETCH);
		gv_type.setNumColumns(size); // 设置列数量=列表集合数
		gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Marks only the tapped option, stores its name as the filter, restarts at page 1
				// in replace mode, reloads and closes the popup.
				type_adapter.checkedOnly(position);
				type = type_list.get(position).get("name") + "";
				isAdd = false;
				index = 1;
				sort();
				popupWindow.dismiss();
			}
		});
		FilterLinearLayout filterType = new FilterLinearLayout(getActivity());
		filterType.setSubView(gv_type);
		if(labelTypes.size()>0 && labelTypes.get(0)!=null){
			filterType.setTextView(""+labelTypes.get(0).get("type_name"));
		}
		
		// A filter missing from the response leaves its list empty, so its row is not added to the
		// popup.
		if (type_adapter.getCount()!=0) {
			contentView.addView(filterType);
		}
		
		// Area
		gv_area.setAdapter(area_adapter);
		size = area_list.size();
		density = dm.density;
		allWidth = (int) (65*size*density);
		itemWidth = (int) (getResources().getInteger(R.integer.horizontal_gridview_item)*density);
		params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_area.setLayoutParams(params);
		gv_area.setColumnWidth(itemWidth);
		gv_area.setHorizontalSpacing((int) (-15 * density));
		gv_area.setStretchMode(GridView.NO_STRETCH);
		gv_area.setNumColumns(size);
		gv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as the type row, but for the area filter.
				area_adapter.checkedOnly(position);
				area = area_list.get(position).get("name") + "";
				isAdd = false;
				index = 1;
				sort();
				popupWindow.dismiss();
			}
		});
		FilterLinearLayout filterArea = new FilterLinearLayout(getActivity());
		filterArea.setSubView(gv_area);
		if(labelTypes.size()>1 && labelTypes.get(1)!=null){
			filterArea.setTextView(""+labelTypes.get(1).get("type_name"));
		}
		
		if (area_adapter.getCount() != 0) {
			contentView.addView(filterArea);
		}
		
		// Age
		gv_age.setAdapter(age_adapter);
		// Age row, sized the same way as the type row.
		size = age_list.size();
		density = dm.density;
		allWidth = (int) (65*size*density);
		itemWidth = (int) (getResources().getInteger(R.integer.horizontal_gridview_item)*density);
		params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_age.setLayoutParams(params);
		gv_age.setColumnWidth(itemWidth);
		gv_age.setHorizontalSpacing((int) (-15 * density));
		gv_age.setStretchMode(GridView.NO_STRETCH);
		gv_age.setNumColumns(size);
		gv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as the type row, but for the age filter.
				age_adapter.checkedOnly(position);
				age = age_list.get(position).get("name") + "";
				isAdd = false;
				index = 1;
				sort();
				popupWindow.dismiss();
			}
		});
		FilterLinearLayout filterAge = new FilterLinearLayout(getActivity());
		filterAge.setSubView(gv_age);
		if(labelTypes.size()>0 && labelTypes.get(0)!=null){
			filterType.setTextView(""+labelTypes.get(0).get("type_name"));
		}
		if (age_adapter.getCount() != 0) {
			contentView.addView(filterAge);
		}
		// Year
		gv_year.setAdapter(year_adapter);
		size = year_list.size();
		// Year row, sized like the others but with width and density stored in fields.
		year_density = dm.density;
		year_allWidth = (int) (65*size*year_density);
		itemWidth = (int) (getResources().getInteger(R.integer.horizontal_gridview_item)*year_density);
		params = new LinearLayout.LayoutParams(year_allWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_year.setLayoutParams(params);
		gv_year.setColumnWidth(itemWidth);
		gv_year.setHorizontalSpacing((int) (-15 * year_density));
		gv_year.setStretchMode(GridView.NO_STRETCH);
		gv_year.setNumColumns(size);
		gv_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same flow as the type row, but for the year filter.
				year_adapter.checkedOnly(position);
				year = year_list.get(position).get("name") + "";
				isAdd = false;
				index = 1;
				sort();
				popupWindow.dismiss();
			}
		});
		FilterLinearLayout filterYear = new FilterLinearLayout(getActivity());
		filterYear.setSubView(gv_year);
		if(labelTypes.size()>2 && labelTypes.get(2)!=null){
			filterYear.setTextView(""+labelTypes.get(2).get("type_name"));
		}
		if (year_adapter.getCount() !=0) {			
			contentView.addView(filterYear);
		}
	}

}
