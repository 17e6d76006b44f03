/*
 * Shows live TV stations in four tabs fed from a JSON service, plus a fifth tab of user-added
 * channels, and switches tabs by radio buttons or horizontal swipes. Each tab change calls
 * getChannelList with a station type, and its JSON answer rebuilds the four station adapters and
 * fills the list for that type. Custom channels come from the SQLite helper into a grid, and they
 * are added or deleted through dialogs that change the database first and the in-memory list only
 * on success. The checked-change listener keeps the radio group, the ViewFlipper page and the
 * sliding indicator image in step, and swipes drive it by checking another button. A tap opens a
 * player activity with either the custom name and URL or the chosen station's VideoInfo.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.CustomAdapter;
import cn.obrinex.lebo.adapter.LiveAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 直播Fragment
 */
public class Live extends BaseFragment implements AdapterView.OnItemClickListener {
	private static final String TAG = Live.class.getSimpleName();
	/**
	 * One instance is shared by the four station lists and the grid, so a swipe on any page
	 * reaches mDetector.
	 */
	private MyOnTouchListener mOnTouchListener;
	private GestureDetector mDetector;
	private ListView mCCTVListView;// 中央电视台
	private LiveAdapter mCCTVAdapter;
	private ListView mProvincialListView;// 省级卫视台
	private LiveAdapter mProvinceAdapter;
	private ListView mLocalCNListView;// 本地华语台
	private LiveAdapter mLocalCNAdapter;
	private ListView mLocalCLListView;// 国际华语台
	private LiveAdapter mLocalCLAdapter;
	/**
	 * Children 0 to 4 are the CCTV, provincial, local, international and custom pages, in the
	 * order that setDisplayedChild uses in the checked-change listener.
	 */
	private ViewFlipper mViewFlipper;// 界面切换
	private RadioGroup radioGroup;
	private ImageView img_slide;// 选中的RadioButton的索引图片
	private TextView title;

	private GridView mGridView;
	/**
	 * Rows added here carry "name" and "url" keys and share their index with the grid positions,
	 * so delete and click look them up by index.
	 */
	private ArrayList<HashMap<String, Object>> mGridData;
	private CustomAdapter mGridAdapter;

	private MySQLiteOpenHelper mSQLHelper;
	/**
	 * These four containers are replaced on every accepted channel response.
	 */
	private Entities mCCTVData;
	private Entities mProvinceData;
	private Entities mLocalCNData;
	private Entities mLocalCLData;
	private ImageButton tv_add;
	/**
	 * Set at the end of the first logics pass; later passes skip the view lookups and only
	 * reposition the indicator.
	 */
	private boolean isLoaded;

	/**
	 * The station type id is appended to this prefix, and getChannelList then adds the client-type
	 * parameter.
	 */
	private static final String HOST_HOME = "http://203.0.113.10/clt/pages/clt/v1/livings.jsp?stationType=";
	/**
	 * Holds the station type of the latest request.
	 */
	String categoryId = "";

	/**
	 * Reassigned to a new object for each parsed station.
	 */
	VideoInfo video = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mOnGestureListener is a field initializer, so it is already set when onCreate runs.
		mDetector = new GestureDetector(getActivity(), mOnGestureListener);

		mSQLHelper = new MySQLiteOpenHelper(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_live);
	}

	@Override
	public void logics() {
		mGridView = (GridView) findViewById(R.id.tvGridView);
		// The grid setup runs on every logics call, so it re-reads the custom channels from the
		// database each time.
		mGridData = mSQLHelper.getCustomList();
		mGridView.setAdapter(mGridAdapter = new CustomAdapter(getActivity(),
				mGridData));
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					final int index, long id) {
				final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_del_gridview, null);

				view.findViewById(R.id.btn_channel_del).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// index is the grid position captured when the long press
								// happened.
								Map<String, Object> map = mGridData.get(index);
								MyLogs.e("url", map.get("url") + "");
								// The row is matched by its url, and the return value is read as
								// the count of deleted rows; on zero the in-memory list is left
								// alone and a toast is shown.
								int del = mSQLHelper.deleteCustom(map.get("url") + "");
								if (del != 0) {
									mGridData.remove(index);
									mGridAdapter.notifyDataSetChanged();
									dialog.dismiss();
								} else {
									Toast.makeText(getActivity(), "删除失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						});

				view.findViewById(R.id.btn_channel_close).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

				dialog.setContentView(view);
				dialog.show();
				// Returning true consumes the long press, so the grid does not also report a click
				// for it.
				return true;
			}
		});
		tv_add = (ImageButton) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_add_channel, null);
				final EditText edtTxt_channelName = (EditText) view
						.findViewById(R.id.channel_name);
				final EditText edtTxt_channelAddress = (EditText) view
						.findViewById(R.id.channel_address);
				view.findViewById(R.id.close).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				view.findViewById(R.id.confirm).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The empty check, the URL check and the stored values all use
								// the trimmed text.
								if (!"".equals(edtTxt_channelName.getText()
										.toString().trim())
										&& !"".equals(edtTxt_channelAddress
												.getText().toString().trim())) {

									// The trimmed address must pass URLUtil's format check before
									// anything is stored.
									if (!URLUtil.isValidUrl(edtTxt_channelAddress
											.getText().toString().trim())) {
										Toast.makeText(getActivity(), "非法链接",
												Toast.LENGTH_SHORT).show();
									} else {
										String channelName = edtTxt_channelName
												.getText().toString()
												.trim();
										String channelAddress = edtTxt_channelAddress
												.getText().toString()
												.trim();
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("name", channelName);
										map.put("url", channelAddress);
										// A -1 result is reported to the user as a duplicate link;
										// the row reaches mGridData only after the insert
										// succeeds, so the grid and the table stay in step.
										if (mSQLHelper.addToCustom(map) != -1) {
											mGridData.add(map);
											mGridAdapter.notifyDataSetChanged();
											dialog.dismiss();

										} else {

											Toast.makeText(getActivity(),
													"添加频道失败，该频道链接已存在",
													Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(getActivity(),
											"请填写频道名称及视频流地址",
											Toast.LENGTH_SHORT).show();
								}

							}
						});
				dialog.setContentView(view);
				dialog.show();
			}
		});

		// On a repeat pass radioGroup is still held from the first pass, so only the indicator is
		// moved back under the checked button.
		if (isLoaded) {
			scrollSlide(radioGroup.getCheckedRadioButtonId());
		} else {
			findViewById(R.id.back).setVisibility(View.GONE);
			mCCTVListView = (ListView) findViewById(R.id.cctvList);
			mProvincialListView = (ListView) findViewById(R.id.provincialList);
			mLocalCNListView = (ListView) findViewById(R.id.localCnList);
			mLocalCLListView = (ListView) findViewById(R.id.localCLList);

			mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
			// This must come after the four list views and mGridView are looked up, because
			// setOnTouchEvent attaches the listener to each of them.
			setOnTouchEvent();

			radioGroup = (RadioGroup) findViewById(R.id.liveGroup);
			img_slide = (ImageView) findViewById(R.id.slide);
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Clearing the animations lets a tap on a tab switch pages without a
							// slide animation left over from an earlier fling.
							mViewFlipper.setInAnimation(null);
							mViewFlipper.setOutAnimation(null);
							changeTextColor(checkedId);// 切换RadioButton的文字颜色
							scrollSlide(checkedId);// 底部红色的索引图片
							// Each station case shows its page, requests station type 1 to 4, and
							// leaves only its own list visible; the custom case requests nothing
							// because its grid comes from the database.
							switch (checkedId) {
							case R.id.cctv_channel:
								mViewFlipper.setDisplayedChild(0);
								getChannelList("1");
								mCCTVListView.setVisibility(View.VISIBLE);
								mProvincialListView.setVisibility(View.GONE);
								mLocalCNListView.setVisibility(View.GONE);
								mLocalCLListView.setVisibility(View.GONE);
								break;
							case R.id.provincial_channel:
								mViewFlipper.setDisplayedChild(1);
								getChannelList("2");
								mCCTVListView.setVisibility(View.GONE);
								mProvincialListView.setVisibility(View.VISIBLE);
								mLocalCNListView.setVisibility(View.GONE);
								mLocalCLListView.setVisibility(View.GONE);
								break;
							case R.id.local_cn_channel:
								mViewFlipper.setDisplayedChild(2);
								getChannelList("3");
								mCCTVListView.setVisibility(View.GONE);
								mProvincialListView.setVisibility(View.GONE);
								mLocalCNListView.setVisibility(View.VISIBLE);
								mLocalCLListView.setVisibility(View.GONE);
								break;
							case R.id.local_china_lang_channel:
								mViewFlipper.setDisplayedChild(3);
								getChannelList("4");
								mCCTVListView.setVisibility(View.GONE);
								mProvincialListView.setVisibility(View.GONE);
								mLocalCNListView.setVisibility(View.GONE);
								mLocalCLListView.setVisibility(View.VISIBLE);
								break;
							case R.id.custom_channel:
								mViewFlipper.setDisplayedChild(4);
								break;
							}
						}

						// 切换文字颜色
						private void changeTextColor(int checkedId) {
							// 切换RadioButton的文字颜色
							for (int i = 0; i < radioGroup.getChildCount(); i++) {
								// The cast requires every child of the group to be a RadioButton.
								RadioButton radio = (RadioButton) radioGroup
										.getChildAt(i);
								if (radio.getId() == checkedId) {
									radio.setTextColor(getResources().getColor(
											R.color.red));
								} else {
									radio.setTextColor(getResources().getColor(
											R.color.gray));
								}
							}
						}
					});

			title = (TextView) findViewById(R.id.title);
			title.setText("直播");
			// The first load always opens the CCTV page and requests type "1".
			mViewFlipper.setDisplayedChild(0);
			getChannelList("1");

			isLoaded = true;
		}

	}

	/**
	 * The window x where the indicator last ended, used as the start of the next animation; it
	 * begins at 0.
	 */
	private int slideX;
	// 底部图片滑动

	private void scrollSlide(int checkedId) {
		// The animation runs from slideX to the checked button's window x. For example, with
		// slideX at 0 and a button at x=180 it moves 0 to 180 and stores 180, and the next move to
		// a button at 360 runs 180 to 360.
		int[] location = new int[2];
		View radio = radioGroup.findViewById(checkedId);
		// 根据选中的id获得radioButton位置，计算x轴上位移的距离
		radio.getLocationInWindow(location);

		// location2 is never filled, so both y values are 0 and the movement is horizontal only.
		int[] location2 = new int[2];

		TranslateAnimation trans = new TranslateAnimation(slideX, location[0],
				location2[1], location2[1]);
		slideX = location[0];
		trans.setDuration(200);
		// Fill-after keeps the image drawn at the end point, while its layout position stays put;
		// that is why the start comes from slideX rather than from the view.
		trans.setFillAfter(true);
		img_slide.startAnimation(trans);
	}

	/**
	 * 直播频道列表
	 */
	private void getChannelList(final String channelId) {
		// Stored for onResponse, which keeps only the answer for the latest type asked.
		categoryId = channelId;
		// One progress dialog per request, dismissed by whichever listener answers.
		final Dialog dialog = MySystemManager.getProgressDialog(getActivity());
		dialog.show();

		MyLogs.i(TAG, HOST_HOME + channelId);
		// For type "2" the requested URL is HOST_HOME followed by "2&WD_CLIENT_TYPE=03".
		MySystemManager.parseJson(getActivity(), HOST_HOME + channelId
				+ "&WD_CLIENT_TYPE=03", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response == null) {
					return;
				}
				// An answer for a station type that is no longer the latest asked is dropped, so
				// its stations never reach the list of the type asked since.
				if (!channelId.equals(categoryId)) {
					return;
				}
				// Every accepted answer builds fresh containers and adapters for all four lists,
				// so stations shown in other tabs are cleared and only the requested type's list
				// gets filled.
				mCCTVData = new Entities();
				mProvinceData = new Entities();
				mLocalCLData = new Entities();
				mLocalCNData = new Entities();
				mCCTVAdapter = new LiveAdapter(getActivity(), mCCTVData);
				mProvinceAdapter = new LiveAdapter(getActivity(), mProvinceData);
				mLocalCLAdapter = new LiveAdapter(getActivity(), mLocalCLData);
				mLocalCNAdapter = new LiveAdapter(getActivity(), mLocalCNData);
				mCCTVListView.setAdapter(mCCTVAdapter);
				mCCTVListView.setOnItemClickListener(Live.this);
				mProvincialListView.setAdapter(mProvinceAdapter);
				mProvincialListView.setOnItemClickListener(Live.this);
				mLocalCLListView.setAdapter(mLocalCLAdapter);
				mLocalCLListView.setOnItemClickListener(Live.this);
				mLocalCNListView.setAdapter(mLocalCNAdapter);
				mLocalCNListView.setOnItemClickListener(Live.this);
				

				MyLogs.i(TAG,response.toString());
				// If stationList is absent, the loop does not run and every list stays empty.
				JSONArray array = response.optJSONArray("stationList");
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					// For type "5" each entry goes into the custom grid data under "tv_Name" and
					// "tV_ImageView" keys instead of a station list.
					if (categoryId.equals("5")) {

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("tv_Name",
								object.optString("name", ""));
						map.put("tV_ImageView",
								object.optString("img_normal", ""));
						mGridData.add(map);
					} else {
						// optString falls back to "" for any missing field, so no setter receives
						// null from a missing key.
						video = new VideoInfo();
						video.setName(object.optString("stationName", ""));
						video.setThumb(object.optString("image", ""));
						video.setId(object.optString("livingContId", ""));
						video.setKind(object.optString("nodeId", ""));
						video.setUrl(object.optString("livingUrl", ""));
						video.setEpgPath(object.optString("channelUrl",""));
						video.setPlaying(object.optString("livingName", ""));
						video.setUpcoming(object.optString("willLivingName",""));
						

						// The station goes into the container of the requested type; any other
						// type value adds it nowhere.
						if (categoryId.equals("1")) {
							mCCTVData.addEntity(video);

						} else if (categoryId.equals("2")) {
							mProvinceData.addEntity(video);

						} else if (categoryId.equals("3")) {
							mLocalCNData.addEntity(video);

						} else if (categoryId.equals("4")) {
							mLocalCLData.addEntity(video);
						}
					}

					// All four adapters are notified after each entry, so a list redraws as it
					// fills.
					mCCTVAdapter.notifyDataSetChanged();
					mProvinceAdapter.notifyDataSetChanged();
					mLocalCNAdapter.notifyDataSetChanged();
					mLocalCLAdapter.notifyDataSetChanged();
				}

				if (categoryId.equals("1")) {
					if (mCCTVData == null) {
						isLoaded = false;
					}

				} else if (categoryId.equals("2")) {
					if (mProvinceData == null) {
						isLoaded = false;
					}

				} else if (categoryId.equals("3")) {
					if (mLocalCNData == null) {
						isLoaded = false;
					}

				} else if (categoryId.equals("4")) {
					if (mLocalCLData == null) {
						isLoaded = false;
					}
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A failed request is only logged; the lists keep whatever adapters they had.
				MyLogs.e(TAG, error.getLocalizedMessage() + "");
			}
		});
	}

	// 添加TouchListener

	private void setOnTouchEvent() {
		mOnTouchListener = new MyOnTouchListener();
		mCCTVListView.setOnTouchListener(mOnTouchListener);
		mProvincialListView.setOnTouchListener(mOnTouchListener);
		mLocalCNListView.setOnTouchListener(mOnTouchListener);
		mLocalCLListView.setOnTouchListener(mOnTouchListener);
		mGridView.setOnTouchListener(mOnTouchListener);
	}

	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The detector reports true only for a fling it handled, so ordinary scrolling and
			// item clicks still reach the list or grid.
			return mDetector != null ? mDetector.onTouchEvent(event) : false;
		}
	}

	private GestureDetector.OnGestureListener mOnGestureListener = new GestureDetector.OnGestureListener() {
		// 滑动的距离
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// 从右向左滑动（左出右入）
			if (e1.getX() > e2.getX() && e1.getX() - e2.getX() > 400) {
				// A leftward fling longer than 400 pixels, for example from x=700 to x=250 (450),
				// shows the next page.
				mViewFlipper.setInAnimation(getActivity(),
						R.anim.push_right_in);
				mViewFlipper.setOutAnimation(getActivity(),
						R.anim.push_left_out);
				mViewFlipper.showNext();

				// Finds the checked button and checks the one after it; the modulo wraps, so with
				// five buttons index 4 goes to index 0.
				for (int i = 0; i < radioGroup.getChildCount(); i++) {

					if (radioGroup.getChildAt(i).getId() == radioGroup
							.getCheckedRadioButtonId()) {
						// check fires onCheckedChanged, which also sets the page, the indicator
						// and the text colours for the new tab.
						radioGroup.check(radioGroup.getChildAt(
								(i + 1) % radioGroup.getChildCount()).getId());
						
						if(radioGroup.getCheckedRadioButtonId() == R.id.cctv_channel){
							getChannelList("1");
						}else if ( radioGroup.getCheckedRadioButtonId() == R.id.provincial_channel){
							getChannelList("2");
						}else if (radioGroup.getCheckedRadioButtonId() == R.id.local_cn_channel){
							getChannelList("3");
						}else if (radioGroup.getCheckedRadioButtonId() == R.id.local_china_lang_channel){
							getChannelList("4");
						}

						break;
					}

				}

				return true;
			}
			// 从左向右滑动（右出左入）
			else if (e1.getX() < e2.getX() && e1.getX() - e2.getX() < -400) {
				// A rightward fling longer than 400 pixels shows the previous page; the channel
				// list is then requested by the checked-change listener.
				mViewFlipper.setInAnimation(getActivity(),
						R.anim.push_left_in);
				mViewFlipper.setOutAnimation(getActivity(),
						R.anim.push_right_out);
				mViewFlipper.showPrevious();

				for (int i = 0; i < radioGroup.getChildCount(); i++) {

					if (radioGroup.getChildAt(i).getId() == radioGroup
							.getCheckedRadioButtonId()) {
						
						// From the first button the selection wraps to the custom tab; otherwise
						// it moves to i-1, where the modulo has no effect because i is at least 1.
						if(i==0){
							
							radioGroup.check(R.id.custom_channel);
							
						}else{
							radioGroup.check(radioGroup.getChildAt(
									(i - 1) % radioGroup.getChildCount()).getId());
						}
						break;
					}

				}

				return true;
			}

			// Flings of 400 pixels or less, or ones with no horizontal direction, are not handled.
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning false here keeps the detector from claiming the down event, so the views
			// still handle the touch.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The parent's id tells the custom grid apart from the four station lists.
		if (parent.getId() == R.id.tvGridView) {
			Map<String, Object> map = mGridData.get(position);
			// A custom channel plays from its stored name and url, flagged with isCustom.
			startActivity(
							new Intent(getActivity(), FullScreenPlayer.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtra("name", map.get("name") + "")
									.putExtra("url", map.get("url") + "")
									.putExtra("isCustom", true));

		} else {
			VideoInfo info = null;
			switch (parent.getId()) {
			case R.id.cctvList:
				// The item comes from the adapter created by the latest accepted response.
				info = (VideoInfo) mCCTVAdapter.getItem(position);
				break;
			case R.id.provincialList:
				info = (VideoInfo) mProvinceAdapter.getItem(position);
				break;
			case R.id.localCnList:
				info = (VideoInfo) mLocalCNAdapter.getItem(position);
				break;
			case R.id.localCLList:
				info = (VideoInfo) mLocalCLAdapter.getItem(position);
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("live", info);
			// The player receives the URL prefix without a station type.
			intent.putExtra("cid", HOST_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getActivity(), PlayLive.class);
			getActivity().startActivity(intent);
		}
	}
}
