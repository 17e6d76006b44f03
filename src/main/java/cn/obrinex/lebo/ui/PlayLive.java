/*
 * Plays a live TV channel, or a replay of a past programme, in a small portrait player that can
 * switch to full-screen landscape. The page also holds a schedule list, three days of replay
 * lists, and drawers for picture quality and channel choice. Start-up builds the views, requests
 * the four station lists and the schedule, then asks mNetHandler to resolve a playable address. A
 * successful resolution checks login and permission, records the per-quality addresses, sets mPath
 * and posts CHANGE_VIDEO to mHandler, which calls load and setVideoPath. mHandler also hides the
 * controls after a timeout, refreshes progress each second, fades hint text and restores sensor
 * rotation. The isGet flag records whether an address request has ended, and it gates the back key
 * in portrait.
 */
package cn.obrinex.lebo.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.ModelAndShareAdapter;
import cn.obrinex.lebo.adapter.PlayLiveEPGListAdapter;
import cn.obrinex.lebo.adapter.SelectChannelAdapter;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.customview.SlidingDrawer;
import cn.obrinex.lebo.entity.EPGInfo;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.CommonUtils;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.tools.PlayLiveDurTool;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;
import org.videolan.vlc.interfaces.IPlayerControl;
import org.videolan.vlc.interfaces.OnPlayerControlListener;
import org.videolan.vlc.widget.PlayerControlClassic;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 播放直播的Activity
 */
public class PlayLive extends Activity implements OnCheckedChangeListener,
		OnClickListener {
	private static final String TAG = PlayLive.class.getSimpleName();
	/** 显示缓冲的Layout */
	private View mOverlayBuffer;

	/**
	 * Portrait-only page parts (title bar and schedule content), plus the player container and the
	 * volume bar. onConfigurationChanged and hideOverlay switch their visibility between the two
	 * orientations.
	 */
	private View mOverlayTitle;
	private View mOverlayContent;
	private View mOverlayPlayer;
	private View mOverlayVolume;
	/** 用户内容权限的地址 */
	private static final String HOME_COMP = "http://203.0.113.10/clt/clt/userContentPermission.msp?";
	/** 当前播放列表数据 */
	private Entities localCnEntity;
	/**
	 * Station lists filled by the four stationType requests: 1 fills cctvEntity, 2 proEntity, 3
	 * localCnEntity and 4 localLauEntity. drawerAction merges them, in that order, into lives.
	 */
	private Entities localLauEntity;
	private Entities cctvEntity;
	private Entities proEntity;
	/** 节目单列表数据 */
	private Entities epgData;
	/** 频道列表数据 */
	private Entities lives;

	/**
	 * Both radio groups use this activity's onCheckedChanged. One swaps the schedule pane with the
	 * replay pane; the other picks which of three replay days is listed.
	 */
	private RadioGroup rdoGrp_epgList;
	private RadioGroup rdoGrp_lookbackList;

	private ListView lVi_epgList;
	private ListView lVi_lookbackList;
	private View layout_lookbackLayout;
	private PlayLiveEPGListAdapter mEPGListAdapter;
	private PlayLiveEPGListAdapter mLookbackListAdapter;
	/**
	 * One map per entry of the schedule response's days array from index 4 on. Each map has a day
	 * key and, except the entry for index 7, an item key holding that day's Entities. Entries 0 to
	 * 2 back the three replay buttons.
	 */
	private List<Map<String, Object>> listLookback;

	private TextView title;
	/**
	 * Index in epgData of the programme whose canPlay is "1". setEPG scrolls the schedule list to
	 * it.
	 */
	private int livePosition = 0;

	/**
	 * Per-quality play addresses from the qualitys array of the last successful response:
	 * qualityName 高清 goes to urlSTD, 标清 to urlLOW and any other name to urlHD. Each stays null
	 * until a response supplies it, and the quality click skips a null one.
	 */
	private String urlSTD;
	private String urlHD;
	private String urlLOW;

	private Button btn_back;

	/**
	 * Set once a response with a qualitys array has been handled, so onResume reloads the stream
	 * from then on. The subscribe dialog clears it before leaving.
	 */
	private boolean isLoaded;

	/** 当前清晰度模式 */
	private String mModel;
	/** 默认的列表数据 */
	private ArrayList<HashMap<String, Object>> mModeData;
	/** 列表模式 */
	private ModelAndShareAdapter mModelAdapter;
	private ModelAndShareAdapter mShareAdapter;
	private SelectChannelAdapter mSelectChannelAdapter;
	/** 默认视频url */
	private String mPath = "";
	/** 回看的起始播放时间 */
	private long playTime;
	/** 当前频道信息 */
	private VideoInfo mLiveInfo;

	/**
	 * Handler message codes and drawer checkbox tags share small numbers: FADE_OUT_INFO and
	 * DOWNLOAD are both 4, SHOW_PROGRESS and SHARE both 2, MODEL and FADE_OUT both 1. They never
	 * clash, because tags only reach drawerAction and changeData, while message codes only reach
	 * the two handlers.
	 */
	private static final int REQUESTED_SENSOR = 5;
	private static final int FADE_OUT_INFO = 4;
	private static final int DOWNLOAD = 4;
	private static final int SHOW_PROGRESS = 2;
	private static final int SHARE = 2;
	private static final int EPISODES = 3;
	private static final int MODEL = 1;
	private static final int FADE_OUT = 1;
	private static final int CHANGE_VIDEO = 6;
	/** 当前播放位置 */
	private long mCurTime = 0;
	/** 视频的时长 */
	private int mDuration;
	/**
	 * Milliseconds that showOverlay keeps the controls before FADE_OUT hides them. The default is
	 * 15 seconds; the one-hour value is used while a wheel turn or seek-bar drag is in progress.
	 */
	private static final int OVERLAY_TIMEOUT = 15000;
	private static final int OVERLAY_INFINITE = 3600000; // 60 minutes
	/**
	 * Music-stream volume state. mAudioMax is the top step, read once in initPlayer. mVol is the
	 * level at the start of the current touch, and vertical swipes are measured from it.
	 */
	private AudioManager mAudioManager;
	private int mAudioMax;
	/**
	 * Swipe distance that counts as a full range for volume and brightness. It is set on the first
	 * touch to the smaller screen dimension.
	 */
	private int mSurfaceYDisplayRange;
	/**
	 * Raw position of the last ACTION_DOWN. Move and up events are measured from this point, not
	 * from the previous move.
	 */
	private float mTouchX, mTouchY;
	private float mVol;

	/** 系统UI的可见状态 */
	private int mUiVisibility = -1;
	/** 请求的屏幕方向 */
	private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
	/**
	 * When true, the length label shows the time left as a minus value. mRemainingTimeListener
	 * toggles it.
	 */
	public boolean mDisplayRemainingTime = false;
	/**
	 * Set by the lock button and cleared by REQUESTED_SENSOR. While it is set, an automatic hide
	 * skips its fade animation.
	 */
	private boolean mIsLocked = false;
	/** 为了在更改亮度的时候进来一次 */
	private boolean mIsFirstBrightnessGesture = true;
	/** 判断是否添加音量改变的操作（音量或者亮度） */
	private boolean mIsAudioOrBrightnessChanged;
	/** * 控件是否显示 */
	private boolean mShowing;

	/** 地址请求是否已结束，结束后才允许返回 */
	private boolean isGet;
	/**
	 * 直播的URL
	 */
	private String liveUrl = "";
	/**
	 * 回播的参数
	 */
	String date = "";
	/**
	 * Replay parameters. The quality click copies date and beginTime into its request bundle next
	 * to playUrl. playUrl keeps the last address requested through a bundle by mNetHandler.
	 */
	String beginTime = "";
	String timeLen = "";
	String videoId = "";
	String playUrl = "";
	/** 控制View的显示和隐藏 */
	private int open = 0;
	/** 切换模式对应的值 */
	String quality = "";

	/**
	 * In landscape, the back key only returns to portrait and hides the controls; 2 seconds later
	 * REQUESTED_SENSOR clears the lock and restores sensor rotation. In portrait it leaves only
	 * once isGet is set, so the user cannot exit while an address request is still open; until
	 * then a wait toast shows.
	 */
	@Override
	public void onBackPressed() {
		switch (getScreenRotation()) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			hideOverlay(true);
			Message msg = mHandler.obtainMessage(REQUESTED_SENSOR);
			mHandler.sendMessageDelayed(msg, 2000);
			break;
		default:
			if (!isGet)
				Toast.makeText(getApplicationContext(), "请稍后", Toast.LENGTH_SHORT)
						.show();
			else
				super.onBackPressed();
			break;
		}
	}

	/**
	 * Reads the channel and its cid extra, builds the quality list and restores the saved quality
	 * choice. It then sets up the player, station lists and schedule before the first address is
	 * resolved.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyLogs.e(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_play_live);
		mLiveInfo = (VideoInfo) getIntent().getParcelableExtra("live");
		liveUrl = getIntent().getStringExtra("cid");
		logics();

		MyLogs.e(TAG, "onCreate");
		// Each quality entry has a content label and a had flag. The 超清模式 entry gets had false, so
		// the item click ignores that row.
		mModeData = new ArrayList<HashMap<String, Object>>();
		String[] models = getResources().getStringArray(R.array.models);

		for (int i = 0; i < models.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("content", models[i]);
			map.put("had", true);
			if (models[i].equals("超清模式")) {
				map.put("had", false);
			}
			mModeData.add(map);
		}

		mModelAdapter = new ModelAndShareAdapter(this, mModeData);
		String model = OperateSharePreferences.getInstance(this)
				.getPlayLiveModel();
		// The saved choice sets the quality query value and the selected row. 超清模式 and 高清模式 both
		// send "2" and select row 1 (mModel HD or STD); anything else sends "3" and selects row 2
		// (mModel LOW).
		if (model.trim().equals("超清模式")) {
			quality = "2";
			mModelAdapter.changeSelectedPosition(1);
			mModel = "HD";
		} else if (model.trim().equals("高清模式")) {
			quality = "2";
			mModelAdapter.changeSelectedPosition(1);
			mModel = "STD";
		} else {
			quality = "3";
			mModelAdapter.changeSelectedPosition(2);
			mModel = "LOW";
		}
		// initPlayer must run before getStationLists and setEPG. It creates the station Entities through
		// setDrawerData and sets mTitle, and both methods use these.
		initPlayer();
		getStationLists();
		// The schedule is requested only when the channel carries a schedule path. setEPG also
		// sets the three title views, so the titles stay empty without one.
		if (mLiveInfo.getEpgPath() != null)
			setEPG();

		// 没有播放地址时先去获取地址
		if (mLiveInfo.getUrl() != null)
			mNetHandler.sendEmptyMessage(SHOW_PROGRESS);
		else
			getUrl();

	}

	/**
	 * 获取支持的频道的类型，去获取相应的频道列表
	 */
	private void getStationLists() {
		// Runs only while cctvEntity is still empty, so a call after stations have arrived sends
		// nothing. Each of the four station types is requested separately, and its stations are
		// appended to the matching list in response order. A failed request is only logged, which
		// leaves that list empty.
		if (cctvEntity.size() == 0)
			for (int i = 1; i <= 4; i++) {
				// Kept as a final string so each callback, which runs after the loop has ended,
				// still knows which list to fill.
				final String stationType = i + "";
				String liveHost = "http://203.0.113.10/clt/pages/clt/v1/livings.jsp?stationType=";
				MySystemManager.parseJson(this, liveHost + stationType
						+ "&WD_CLIENT_TYPE=03", new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (null != response) {
							MyLogs.i(TAG, response.toString());
							JSONArray array = response
									.optJSONArray("stationList");
							// A response without stationList adds nothing. Missing station fields
							// default to empty strings.
							for (int i = 0; array != null && i < array.length(); i++) {
								JSONObject object = array.optJSONObject(i);
								VideoInfo video = new VideoInfo();
								video.setName(object.optString("stationName",
										""));
								video.setThumb(object.optString("image", ""));
								video.setId(object.optString("livingContId",
										""));
								video.setKind(object.optString("nodeId", ""));
								video.setUrl(object.optString("livingUrl", ""));
								video.setEpgPath(object.optString(
										"channelUrl", ""));
								video.setPlaying(object.optString(
										"livingName", ""));
								if (stationType.equals("1"))
									cctvEntity.addEntity(video);
								else if (stationType.equals("2"))
									proEntity.addEntity(video);
								else if (stationType.equals("3"))
									localCnEntity.addEntity(video);
								else if (stationType.equals("4"))
									localLauEntity.addEntity(video);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						MyLogs.e(TAG,
								error.getLocalizedMessage() + "");
					}
				});
			}
	}

	/**
	 * 设置节目单信息
	 */
	private void setEPG() {
		// Shows the channel name in the overlay title, the page title and the buffering layer.
		// When the channel has a non-empty schedule path, it then replaces the schedule and replay
		// data from the response.
		mTitle.setText(mLiveInfo.getName() + "");
		title.setText(mLiveInfo.getName() + "");
		((TextView) mOverlayBuffer.findViewById(R.id.upcoming_title))
				.setText(mLiveInfo.getName() + "");
		if (mLiveInfo.getEpgPath() != null && !mLiveInfo.getEpgPath().equals(""))
			MySystemManager.parseJson(this, mLiveInfo.getEpgPath()
					+ "&WD_CLIENT_TYPE=03", new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (null != response) {
						MyLogs.i(TAG, response.toString());

						JSONArray array = response.optJSONArray("days");
						// epgData is the object mEPGListAdapter was built with in setEPGData. It
						// is therefore emptied and refilled in place rather than replaced.
						listLookback.clear();
						epgData.clear();
						// Days before index 4 are skipped. With an 8-entry days array, indices 4,
						// 5 and 6 become replay entries 0, 1 and 2, each with its own item list.
						// Index 7 goes into epgData, and its map keeps only the day.
						for (int i = 4; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							String date = object.optString("day", "");
							map.put("day", date);
							JSONArray epgArray = object
									.optJSONArray("contents");
							Entities items = new Entities();
							for (int j = 0; j < epgArray.length(); j++) {
								JSONObject epgObject = epgArray
										.optJSONObject(j);
								EPGInfo epg = new EPGInfo();
								epg.setDate(date);
								epg.setChannelId(epgObject
										.optString("nodeId", ""));
								// Missing start times default to "0000"; missing play addresses
								// and canPlay values default to "0".
								epg.setBroadcastTime(epgObject.optString(
										"startTime", "0000"));
								epg.setChannel(mLiveInfo.getName());
								epg.setLink("");
								epg.setName(epgObject.optString("name", ""));
								epg.setEpgId(epgObject.optString("contId", ""));
								epg.setState("播放");
								epg.setPlayUrl(epgObject.optString(
										"reqPlayUrl", "0"));
								epg.setCanPlay(epgObject.optString("isLive",
										"0"));
								epg.setBackground(R.drawable.btn_add_schedule_bg);
								items.addEntity(epg);
							}
							if (i == 7) {
								epgData.addAll(items);
							} else {
								map.put("item", items);
							}
							listLookback.add(map);
						}
						// setRadioButtonsText reads entries 0 to 2, so at least three replay days
						// must be in the response by this point.
						setRadioButtonsText();
						// check on a button that is already checked would not fire
						// onCheckedChanged, so in that case the adapter for entry 2 is built here.
						// Otherwise check builds it through the listener.
						if (rdoGrp_lookbackList.getCheckedRadioButtonId() == R.id.back1) {
							mLookbackListAdapter = new PlayLiveEPGListAdapter(
									PlayLive.this,
									(Entities) listLookback.get(2).get("item"),
									mNetHandler);
							lVi_lookbackList.setAdapter(mLookbackListAdapter);
						} else {
							rdoGrp_lookbackList.check(R.id.back1);
						}
						// Status texts and backgrounds for the new schedule are set first;
						// notifyDataSetChanged then redraws the list.
						for (int i = 0; i < epgData.size(); i++) {

							EPGInfo info = (EPGInfo) epgData.get(i);
							// canPlay "0" is playable, "1" is the programme currently live, and
							// any other value gets no action text. The live entry's index is kept
							// in livePosition and the list scrolls to it.
							if (info.getCanPlay().equals("0")) {
								info.setState("播放");
							} else if (info.getCanPlay().equals("1")) {
								info.setState("正在直播");
								info.setBackground(R.drawable.playing_btn);
								livePosition = i;
								lVi_epgList.setSelection(livePosition);
							} else {
								info.setState("");
							}
						}
						mEPGListAdapter.notifyDataSetChanged();
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					MyLogs.e(TAG, error.getLocalizedMessage()
							+ "");
				}
			});
	}

	/**
	 * Runs the address requests. Message 0 refreshes the channel's base address, SHOW_PROGRESS
	 * resolves a live stream and EPISODES a replay. Each reply path of SHOW_PROGRESS and EPISODES
	 * sets isGet, so the back key works again. A successful one stores the quality addresses and
	 * posts CHANGE_VIDEO to mHandler.
	 */
	private final Handler mNetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Stores the response's reqPlayUrl as the new base address. No playback is started
				// from this path.
				MySystemManager.parseJson(
						PlayLive.this,
						mLiveInfo.getUrlBase() + "&WD_CLIENT_TYPE=03"
								+ "&WD_UUID=" + MyApplication.MAC_ADDRESS,
						new Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (null == response) {
									isGet = true;
									return;
								}
								mLiveInfo.setUrlBase(response.optString(
										"reqPlayUrl", ""));
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								MyLogs.e(TAG,
										error.getLocalizedMessage()
												+ "");
								isGet = true;
							}
						});
				break;
			// A bundle with playUrl comes from a quality change and requests that address
			// directly. An empty message, as sent at start-up and on a channel change, requests
			// the channel's url with the chosen quality.
			case SHOW_PROGRESS:
				Bundle bundle1 = msg.getData();
				if (bundle1.getString("playUrl") != null) {
					playUrl = bundle1.getString("playUrl");
					MySystemManager.parseJson(
							PlayLive.this,
							playUrl + "&WD_CLIENT_TYPE=03"
									+ "&WD_UUID=" + MyApplication.MAC_ADDRESS
									+ "&loginName="
									+ OperateSharePreferences.getInstance(getApplicationContext()).getUserName(),
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									if (null == response) {
										isGet = true;
										return;
									}

									// Login is checked only after the server answers. A logged-out
									// user gets a dialog whose confirm button closes this activity
									// and opens Login, passing the channel and a video_live
									// marker.
									if (!OperateSharePreferences.getInstance(
											MyApplication.getAppContext())
											.getLoginState()) {

										final Dialog dialog = new Dialog(
												PlayLive.this, R.style.dialog);
										View view = LayoutInflater.from(
												PlayLive.this).inflate(
												R.layout.dialog_binding, null);

										((TextView) (view.findViewById(R.id.txt_binding_yes)))
												.setText("请先登录");

										view.findViewById(R.id.binding_close)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();

															}
														});
										view.findViewById(R.id.btn_binding_true)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.setClass(
																		PlayLive.this,
																		Login.class);
																intent.putExtra(
																		"video",
																		mLiveInfo);
																intent.putExtra(
																		"video_live",
																		"live");
																finish();
																startActivity(intent);
																dialog.dismiss();
															}
														});

										dialog.setContentView(view);
										dialog.show();

										isGet = true;
										return;
									}

									// Any permissionCode other than "0060" stops here and shows
									// the server's permissionDesc as a toast.
									if (!response.optString("permissionCode")
											.equals("0060")) {
										String toast = response
												.optString("permissionDesc");
										Toast.makeText(
												getApplicationContext(), toast,
												Toast.LENGTH_SHORT).show();
										isGet = true;
										return;
									}
									// isGet is set before the address checks, so the onBackPressed
									// call just below can actually leave in portrait.
									isGet = true;
									mPath = response
											.optString("url", "");

									// A literal "null" string in url means the source is missing.
									// A toast shows and the activity backs out; in landscape it
									// only goes back to portrait.
									if (mPath.equals("null")) {
										Toast.makeText(
												getApplicationContext(),
												"视频源不存在", Toast.LENGTH_SHORT)
												.show();
										onBackPressed();
										return;
									} else if (mPath == null) {
										Message message = mNetHandler
												.obtainMessage();
										message.what = SHOW_PROGRESS;
										message.arg1 = 0;
										mNetHandler.sendMessage(message);
										mNetHandler.sendEmptyMessage(0);
										return;
									}
									// Without a qualitys array nothing is loaded, even when url is
									// present. With it, the addresses are recorded and
									// CHANGE_VIDEO loads mPath 100 ms later.
									JSONArray urls = response
											.optJSONArray("qualitys");
									if (null != urls) {
										for (int i = 0; i < urls.length(); i++) {
											JSONObject obj = urls
													.optJSONObject(i);
											String clear = obj
													.optString("qualityName");
											// Names are compared exactly. 高清 fills urlSTD, 标清
											// fills urlLOW, and every other name, including an
											// empty one, overwrites urlHD, so the last such entry
											// wins.
											if ("高清".equals(clear)) {
												urlSTD = obj
														.optString("playUrl");
											} else if ("标清".equals(clear)) {
												urlLOW = obj
														.optString("playUrl");
											} else {
												urlHD = obj
														.optString("playUrl");
											}
										}
										isLoaded = true;
										mProgressBar.setVisibility(View.VISIBLE);
										mHandler.sendEmptyMessageDelayed(
												CHANGE_VIDEO, 100);
										return;
									} else {
										isGet = true;
									}

								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyLogs.e(TAG,
											error.getLocalizedMessage()
													+ "");
									isGet = true;
								}
							});
					break;
				} else {
					// Follows the same sequence as the bundle branch, with three differences: the
					// subscription refusal opens a dialog leading to MyCustomize, a "null" url
					// string gets no special handling, and CHANGE_VIDEO is sent at once rather
					// than after 100 ms.
					MySystemManager.parseJson(
							PlayLive.this,
							mLiveInfo.getUrl() + "&WD_CLIENT_TYPE=03"
									+ "&WD_UUID=" + MyApplication.MAC_ADDRESS
									+ "&quality=" + quality
									+ "&loginName="
									+ OperateSharePreferences.getInstance(getApplicationContext()).getUserName(),
							new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null == response) {
										isGet = true;
										return;
									}

									if (!OperateSharePreferences.getInstance(
											MyApplication.getAppContext())
											.getLoginState()) {

										final Dialog dialog = new Dialog(
												PlayLive.this, R.style.dialog);
										View view = LayoutInflater.from(
												PlayLive.this).inflate(
												R.layout.dialog_binding, null);

										((TextView) (view.findViewById(R.id.txt_binding_yes)))
												.setText("请先登录");

										view.findViewById(R.id.binding_close)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();

															}
														});
										view.findViewById(R.id.btn_binding_true)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.setClass(
																		PlayLive.this,
																		Login.class);
																intent.putExtra(
																		"video",
																		mLiveInfo);
																intent.putExtra(
																		"video_live",
																		"live");
																finish();
																startActivity(intent);
																dialog.dismiss();
															}
														});

										dialog.setContentView(view);
										dialog.show();

										isGet = true;
										return;
									}

									if (!response.optString("permissionCode")
											.equals("0060")) {
										String toast = response
												.optString("permissionDesc");

										// Only this exact permissionDesc text gets the subscribe
										// dialog; any other refusal shows as a toast.
										if (toast
												.equals("未订购，无权限观看")) {
											final Dialog dialog = new Dialog(
													PlayLive.this,
													R.style.dialog);
											View view = LayoutInflater.from(
													PlayLive.this).inflate(
													R.layout.dialog_binding,
													null);

											((TextView) (view
													.findViewById(R.id.txt_binding_yes)))
													.setText("请先订购");

											view.findViewById(
													R.id.binding_close)
													.setOnClickListener(
															new OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	dialog.dismiss();
																}
															});
											view.findViewById(
													R.id.btn_binding_true)
													.setOnClickListener(
															new OnClickListener() {
																@Override
																public void onClick(
																		View v) {
																	// isLoaded is cleared so a later onResume does not
																	// call load.
																	isLoaded = false;
																	finish();
																	Intent intents = new Intent();
																	intents.setClass(
																			PlayLive.this,
																			MyCustomize.class);

																	startActivity(intents);
																	dialog.dismiss();
																}
															});

											dialog.setContentView(view);
											dialog.show();

										} else {
											Toast.makeText(
													getApplicationContext(),
													toast, Toast.LENGTH_SHORT)
													.show();
										}
										isGet = true;
										return;
									}
									isGet = true;

									mPath = response
											.optString("url", "");
									if (mPath == null) {
										Toast.makeText(
												getApplicationContext(),
												"无法播放该视频",
												Toast.LENGTH_SHORT).show();
									}
									JSONArray urls = response
											.optJSONArray("qualitys");
									if (null != urls) {
										for (int i = 0; i < urls.length(); i++) {
											JSONObject obj = urls
													.optJSONObject(i);
											String clear = obj
													.optString("qualityName");
											if ("高清".equals(clear)) {
												urlSTD = obj
														.optString("playUrl");
											} else if ("标清".equals(clear)) {
												urlLOW = obj
														.optString("playUrl");
											} else {
												urlHD = obj
														.optString("playUrl");
											}
										}
										isLoaded = true;
										mProgressBar.setVisibility(View.VISIBLE);
										mHandler.sendEmptyMessage(CHANGE_VIDEO);

										return;
									} else {
										isGet = true;
									}

								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyLogs.e(TAG,
											error.getLocalizedMessage()
													+ "");
									isGet = true;
								}
							});
				}

				break;
			// Replay request. The bundle's playTime becomes both the start point for setVideoPath
			// and mCurTime. Without playUrl, only isGet is set.
			case EPISODES:
				Bundle bundle = msg.getData();
				playTime = bundle.getLong("playTime");
				mCurTime = playTime;
				if (bundle.getString("playUrl") != null) {
					playUrl = bundle.getString("playUrl");
					MySystemManager.parseJson(
							PlayLive.this,
							playUrl + "&WD_CLIENT_TYPE=03"
									+ "&WD_UUID=" + MyApplication.MAC_ADDRESS
									+ "&quality=" + quality
									+ "&loginName="
									+ OperateSharePreferences.getInstance(getApplicationContext()).getUserName(),
							new Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if (null == response) {
										isGet = true;
										return;
									}

									if (!OperateSharePreferences.getInstance(
											MyApplication.getAppContext())
											.getLoginState()) {

										final Dialog dialog = new Dialog(
												PlayLive.this, R.style.dialog);
										View view = LayoutInflater.from(
												PlayLive.this).inflate(
												R.layout.dialog_binding, null);

										((TextView) (view.findViewById(R.id.txt_binding_yes)))
												.setText("请先登录");

										view.findViewById(R.id.binding_close)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																dialog.dismiss();

															}
														});
										view.findViewById(R.id.btn_binding_true)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																Intent intent = new Intent();
																intent.setClass(
																		PlayLive.this,
																		Login.class);
																intent.putExtra(
																		"video",
																		mLiveInfo);
																intent.putExtra(
																		"video_live",
																		"live");
																finish();
																startActivity(intent);
																dialog.dismiss();
															}
														});

										dialog.setContentView(view);
										dialog.show();

										isGet = true;
										return;
									}

									if (!response.optString("permissionCode")
											.equals("0060")) {
										String toast = response
												.optString("permissionDesc");
										Toast.makeText(
												getApplicationContext(), toast,
												Toast.LENGTH_SHORT).show();
										isGet = true;
										return;
									}
									mPath = response
											.optString("url", "");
									if (mPath == null) {
										Toast.makeText(
												getApplicationContext(),
												"无法播放该视频",
												Toast.LENGTH_SHORT).show();

									}
									JSONArray urls = response
											.optJSONArray("qualitys");
									if (null != urls) {
										for (int i = 0; i < urls.length(); i++) {
											JSONObject obj = urls
													.optJSONObject(i);
											String clear = obj
													.optString("qualityName");
											if ("高清".equals(clear)) {
												urlSTD = obj
														.optString("playUrl");
											} else if ("标清".equals(clear)) {
												urlLOW = obj
														.optString("playUrl");
											} else {
												urlHD = obj
														.optString("playUrl");
											}
										}
										isGet = true;
										isLoaded = true;
										mProgressBar.setVisibility(View.VISIBLE);
										mHandler.sendEmptyMessageDelayed(
												CHANGE_VIDEO, 100);
										return;
									} else {
										isGet = true;
									}

								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyLogs.e(TAG,
											error.getLocalizedMessage()
													+ "");
									isGet = true;
								}
							});
					break;
				} else {
					isGet = true;
				}

				break;
			default:
				break;
			}
		};
	};

	/**
	 * Binds the player overlay views and listeners, creates the drawer lists and their station
	 * Entities, and reads the screen size and current volume. Overlay and gesture code depend on
	 * all of this.
	 */
	@TargetApi(11)
	private void initPlayer() {
		mIntScreenHeight = CommonUtils.getScreenHeight(this);
		mIntScreenWidth = CommonUtils.getScreenWidth(this);
		mIntPlayerPorHeight = getResources().getInteger(
				R.integer.small_player_height);

		// Requests mScreenOrientation, which starts as sensor. If it equals 100, the orientation
		// matching the current rotation is requested instead.
		setRequestedOrientation(mScreenOrientation != 100 ? mScreenOrientation
				: getScreenOrientation());
		if (Util.isICSOrLater()) {
			getWindow()
					.getDecorView()
					.findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(
							new OnSystemUiVisibilityChangeListener() {
								public void onSystemUiVisibilityChange(
										int visibility) {
									// mUiVisibility starts at -1, so the first callback always
									// counts as a change. When the system bars reappear while the
									// controls are hidden, the surface returns to portrait size
									// and the controls show.
									if (visibility != mUiVisibility) {
										if (visibility == View.SYSTEM_UI_FLAG_VISIBLE
												&& !mShowing) {
											changeSurfaceSize(Configuration.ORIENTATION_PORTRAIT);
											showOverlay();
										}
										mUiVisibility = visibility;
									}
								}
							});
		}
		mOverlayHeader = findViewById(R.id.player_overlay_header);
		mOverlayLock = findViewById(R.id.lock_overlay);

		mOverlayDrawer = findViewById(R.id.drawer_overlay);
		mOverlayProgress = findViewById(R.id.progress_overlay);
		mOverlayInterface = findViewById(R.id.interface_overlay);
		mProgressBar = findViewById(R.id.progressBar);

		mDrawerModeShare = (SlidingDrawer) findViewById(R.id.mode_share_drawer);
		mDrawerSelect = (SlidingDrawer) findViewById(R.id.select_drawer);
		setDrawerData();

		mTitle = (TextView) findViewById(R.id.player_overlay_title);
		mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
		mBattery = (TextView) findViewById(R.id.player_overlay_battery);
		btn_back = (Button) findViewById(R.id.player_overlay_back);
		btn_back.setOnClickListener(mExitFullScreenListener);
		mOverlayHeader.setVisibility(View.GONE);

		mTime = (TextView) findViewById(R.id.player_overlay_time);
		mTime.setOnClickListener(mRemainingTimeListener);
		mLength = (TextView) findViewById(R.id.player_overlay_length);
		mLength.setOnClickListener(mRemainingTimeListener);

		mInfo = (TextView) findViewById(R.id.player_overlay_info);

		mEnableBrightnessGesture = true;

		// The classic control bar is created in code and added to the player_control container.
		// Its play, seek and wheel events go to mPlayerControlListener.
		mControls = new PlayerControlClassic(this);
		mControls.setOnPlayerControlListener(mPlayerControlListener);
		FrameLayout controlContainer = (FrameLayout) findViewById(R.id.player_control);
		controlContainer.addView((View) mControls);

		mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
		mLock.setOnClickListener(mLockListener);

		mSize = (ImageButton) findViewById(R.id.player_overlay_size);
		mSize.setOnClickListener(mSizeListener);

		// The video view reports preparation and errors to the listeners defined below, and shows
		// mProgressBar while buffering.
		mSurface = (VideoView) findViewById(R.id.player_surface);
		/* 设置播放器的监听事件 */
		mSurface.setOnPreparedListener(mOnPreparedListener);
		mSurface.setMediaBufferingIndicator(mProgressBar);
		mSurface.setOnErrorListener(mOnErrorListener);

		mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);

		mVolumeSeekbar = (SeekBar) findViewById(R.id.volume_seekbar);
		mVolumeSeekbar.setOnSeekBarChangeListener(mVolumeSeekListener);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// The volume bar shows the stream level scaled to the bar's own range. Level 7 of 15 on a
		// 100-step bar gives progress 46.
		mVolumeSeekbar.setProgress((int) (mVol * mVolumeSeekbar.getMax() / mAudioMax));

		// Hardware volume keys then adjust the music stream, the same stream the gestures and the
		// volume bar change.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 设置DrawerLayout上的值的函数
	 */
	private void setDrawerData() {
		// Both drawers are locked here. drawerAction opens and closes them in code when a checkbox
		// changes.
		mDrawerModeShare.lock();
		mDrawerSelect.lock();

		chk_model = (CheckBox) findViewById(R.id.mode);
		// Each checkbox carries its drawer tag, which mOnCheckedChangeListener reads back. Share
		// and download are hidden, so only the quality and channel tabs appear.
		chk_model.setTag(MODEL);
		chk_model.setOnCheckedChangeListener(mOnCheckedChangeListener);

		chk_share = (CheckBox) findViewById(R.id.share);
		chk_share.setTag(SHARE);
		chk_share.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chk_share.setVisibility(View.GONE);

		chk_episodes = (CheckBox) findViewById(R.id.select_channel);
		chk_episodes.setTag(EPISODES);
		chk_episodes.setOnCheckedChangeListener(mOnCheckedChangeListener);

		chk_download = (CheckBox) findViewById(R.id.select_download);
		chk_download.setTag(DOWNLOAD);
		chk_download.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chk_download.setVisibility(View.GONE);

		lVi_modeShare = (ListView) findViewById(R.id.mode_share_content);
		lVi_select = (ListView) findViewById(R.id.list);

		lVi_modeShare.setAdapter(mModelAdapter);
		lVi_modeShare.setOnItemClickListener(mOnItemClickListener);
		// These lists must exist before getStationLists runs, which onCreate guarantees by calling
		// initPlayer first.
		lives = new Entities();
		cctvEntity = new Entities();
		proEntity = new Entities();
		localCnEntity = new Entities();
		localLauEntity = new Entities();
		// The channel adapter is bound to lives, which stays empty until drawerAction merges the
		// station lists into it.
		mSelectChannelAdapter = new SelectChannelAdapter(this, lives);
		lVi_select.setAdapter(mSelectChannelAdapter);
		lVi_select.setOnItemClickListener(mOnItemClickListener);

	}

	/**
	 * Keeps at most one tab checked: checking one unchecks the others. Each uncheck re-enters this
	 * method through the checkbox listener with isChecked false, which closes that tab's drawer.
	 * MODEL and SHARE share the mode drawer, DOWNLOAD and EPISODES the channel drawer. open is set
	 * to 1 so hideOverlay can later close them.
	 */
	protected void drawerAction(int tag, boolean isChecked) {
		// lives is merged again, in the order cctv, pro, localCn, localLau, while it lacks stations
		// that arrived in those lists after the last merge. The current channel is matched by kind.
		if (lives.size() != cctvEntity.size() + proEntity.size() + localCnEntity.size() + localLauEntity.size()) {
			lives.clear();
			lives.addAll(cctvEntity);
			lives.addAll(proEntity);
			lives.addAll(localCnEntity);
			lives.addAll(localLauEntity);
			for (int i = 0; i < lives.size(); i++) {
				VideoInfo live = (VideoInfo) lives.get(i);
				// kind holds the nodeId for stations from getStationLists. The first match gets
				// the highlight, and the list scrolls to it.
				if (live.getKind().equals(mLiveInfo.getKind())) {
					mSelectChannelAdapter.changeSelectedPosition(i);
					lVi_select.setSelection(i);
					break;
				}
			}
			mSelectChannelAdapter.notifyDataSetChanged();
		}
		if (isChecked) {
			// changeData swaps the mode list's adapter before the drawer opens.
			changeData(tag);
			switch (tag) {
			case MODEL:
			case SHARE:
				if (tag == MODEL) {
					if (chk_share.isChecked())
						chk_share.setChecked(false);
					if (chk_episodes.isChecked())
						chk_episodes.setChecked(false);
					if (chk_download.isChecked())
						chk_download.setChecked(false);
					mDrawerModeShare.open();
					open = 1;
				} else if (tag == SHARE) {
					if (chk_model.isChecked())
						chk_model.setChecked(false);
					if (chk_episodes.isChecked())
						chk_episodes.setChecked(false);
					if (chk_download.isChecked())
						chk_download.setChecked(false);

					mDrawerModeShare.open();
					open = 1;
				}
				break;
			case DOWNLOAD:
			case EPISODES:
				if (tag == DOWNLOAD) {
					if (chk_share.isChecked())
						chk_share.setChecked(false);
					if (chk_episodes.isChecked())
						chk_episodes.setChecked(false);
					if (chk_model.isChecked())
						chk_model.setChecked(false);
					mDrawerSelect.open();
					open = 1;
				} else if (tag == EPISODES) {
					if (chk_share.isChecked())
						chk_share.setChecked(false);
					if (chk_model.isChecked())
						chk_model.setChecked(false);
					if (chk_download.isChecked())
						chk_download.setChecked(false);
					mDrawerSelect.open();
					open = 1;
				}
				break;

			default:
				break;
			}
		} else {
			// Unchecking closes the drawer for that tag but leaves open at 1.
			switch (tag) {
			case MODEL:
			case SHARE:
				mDrawerModeShare.close();
				break;
			case DOWNLOAD:
			case EPISODES:
				mDrawerSelect.close();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 改变Drawer中数据
	 * 
	 * @param tag
	 */
	private void changeData(int tag) {
		// DOWNLOAD and EPISODES keep the channel list's adapter as it was set up in setDrawerData.
		switch (tag) {
		case MODEL:
			lVi_modeShare.setAdapter(mModelAdapter);
			break;
		case SHARE:
			lVi_modeShare.setAdapter(mShareAdapter);
			break;

		default:
			break;
		}

	}

	/** SurfaceView的屏幕宽度 */
	private int mIntScreenWidth = 0;
	/** SurfaceView的屏幕高度 */
	private int mIntScreenHeight = 0;
	/** SurfaceView小屏幕的高度 */
	private int mIntPlayerPorHeight = 0;

	/**
	 * Fixes the surface buffer size for the orientation. Portrait uses the stored width by the
	 * small player height. Landscape uses the stored height as the width and the stored width as
	 * the height. Layout mode 1 is applied in both cases, and any other orientation value only
	 * invalidates.
	 */
	private void changeSurfaceSize(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mSurface.getHolder().setFixedSize(mIntScreenWidth,
					mIntPlayerPorHeight);
			mSurface.setVideoLayout(1);
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mSurface.getHolder().setFixedSize(mIntScreenHeight, mIntScreenWidth);
			mSurface.setVideoLayout(1);
		}
		mSurface.invalidate();
		Log.e(TAG, "changeSurfaceSize");
	}

	/**
	 * Shows the controls with the default 15-second auto-hide.
	 */
	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	/** * 显示 */
	private void showOverlay(int timeout) {
		// Starts the once-a-second progress refresh on every call, even when the controls are
		// already shown. Header, lock and drawer tabs appear only in the 90 and 270 rotations, and
		// the progress row is hidden for live streams. A non-zero timeout replaces any pending
		// FADE_OUT; zero leaves an earlier one in place.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		if (!mShowing) {
			mShowing = true;
			mOverlayInterface.setVisibility(View.VISIBLE);
			dimStatusBar(false);
			switch (getScreenRotation()) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				mOverlayHeader.setVisibility(View.GONE);
				mOverlayLock.setVisibility(View.GONE);
				mOverlayDrawer.setVisibility(View.GONE);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				mOverlayHeader.setVisibility(View.VISIBLE);
				mOverlayLock.setVisibility(View.VISIBLE);
				mOverlayDrawer.setVisibility(View.VISIBLE);
				break;
			}

			if (isLive) {
				mOverlayProgress.setVisibility(View.INVISIBLE);
			} else {
				mOverlayProgress.setVisibility(View.VISIBLE);
			}
		}
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
		updateOverlayPausePlay();
	}

	/** 初始化布局 */
	private void logics() {
		// findView runs here, before initPlayer. setEPGData inside it creates epgData and its
		// adapter, which setEPG later fills.
		findViewById(R.id.back).setOnClickListener(this);
		findView();
		title = (TextView) findViewById(R.id.title);
		title.setSelected(true);

	}

	/** 初始化查找布局 */
	private void findView() {
		mOverlayTitle = findViewById(R.id.title_layout);
		mOverlayContent = findViewById(R.id.overlay_content);
		mOverlayPlayer = findViewById(R.id.overlay_player);
		// The player starts at the fixed small height. onConfigurationChanged switches it between
		// this height and full size.
		mOverlayPlayer.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getInteger(R.integer.small_player_height)));
		mOverlayBuffer = findViewById(R.id.player_overlay_buffer);
		mOverlayVolume = findViewById(R.id.player_overlay_volume);
		rdoGrp_epgList = (RadioGroup) findViewById(R.id.epg_group);
		rdoGrp_lookbackList = (RadioGroup) findViewById(R.id.lookback_group);
		rdoGrp_epgList.setOnCheckedChangeListener(this);
		rdoGrp_lookbackList.setOnCheckedChangeListener(this);
		layout_lookbackLayout = findViewById(R.id.lookback_layout);
		lVi_epgList = (ListView) findViewById(R.id.epg_list);
		setEPGData();
		lVi_lookbackList = (ListView) findViewById(R.id.lookback_list);
		// listLookback starts empty. Day buttons pressed before the schedule arrives fail their
		// size checks and keep the old adapter.
		listLookback = new ArrayList<Map<String, Object>>();
	}

	/** 设置EPG数据 */
	private void setEPGData() {
		// epgData keeps this identity for the activity's life; setEPG clears and refills it.
		epgData = new Entities();
		mEPGListAdapter = new PlayLiveEPGListAdapter(this,
				epgData, mNetHandler);
		lVi_epgList.setAdapter(mEPGListAdapter);
	}

	/** 设置RadioButton的显示文字 */
	private void setRadioButtonsText() {
		// back1 shows entry 2, back2 entry 1 and back3 entry 0, so this needs at least three
		// entries.
		RadioButton r1 = (RadioButton) rdoGrp_lookbackList
				.findViewById(R.id.back1);
		setDate(r1, listLookback.get(2).get("day") + "");
		RadioButton r2 = (RadioButton) rdoGrp_lookbackList
				.findViewById(R.id.back2);
		setDate(r2, listLookback.get(1).get("day") + "");
		RadioButton r3 = (RadioButton) rdoGrp_lookbackList
				.findViewById(R.id.back3);
		setDate(r3, listLookback.get(0).get("day") + "");
	}

	private void setDate(RadioButton r, String day) {
		// Slashes in the day text become hyphens before the text is shown.
		day = day.replaceAll("/", "-");
		r.setText(day);
	}

	/**
	 * Serves both radio groups by button id. The epg and lookback buttons swap the schedule list
	 * with the replay pane. Each day button builds a new adapter over its day's items when enough
	 * days exist. The chosen button turns red and its siblings turn gray.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.epg:
			lVi_epgList.setVisibility(View.VISIBLE);
			layout_lookbackLayout.setVisibility(View.GONE);
			((RadioButton) group.findViewById(checkedId))
					.setTextColor(getResources().getColor(R.color.red));
			((RadioButton) group.findViewById(R.id.lookback))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.lookback:
			lVi_epgList.setVisibility(View.GONE);
			layout_lookbackLayout.setVisibility(View.VISIBLE);
			((RadioButton) group.findViewById(checkedId))
					.setTextColor(getResources().getColor(R.color.red));
			((RadioButton) group.findViewById(R.id.epg))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.back1:
			// back1 needs three entries because it reads entry 2; back2 needs two and back3 one.
			if (listLookback.size() >= 3) {
				mLookbackListAdapter = new PlayLiveEPGListAdapter(
						PlayLive.this, (Entities) listLookback.get(
								2).get("item"), mNetHandler);
				lVi_lookbackList.setAdapter(mLookbackListAdapter);
			}
			((RadioButton) group.findViewById(checkedId))
					.setTextColor(getResources().getColor(R.color.red));
			((RadioButton) group.findViewById(R.id.back3))
					.setTextColor(getResources().getColor(R.color.gray));
			((RadioButton) group.findViewById(R.id.back2))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.back2:
			if (listLookback.size() >= 2) {
				mLookbackListAdapter = new PlayLiveEPGListAdapter(
						PlayLive.this, (Entities) listLookback.get(
								1).get("item"), mNetHandler);
				lVi_lookbackList.setAdapter(mLookbackListAdapter);
			}

			((RadioButton) group.findViewById(checkedId))
					.setTextColor(getResources().getColor(R.color.red));
			((RadioButton) group.findViewById(R.id.back1))
					.setTextColor(getResources().getColor(R.color.gray));
			((RadioButton) group.findViewById(R.id.back3))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		case R.id.back3:
			if (listLookback.size() >= 1) {
				mLookbackListAdapter = new PlayLiveEPGListAdapter(
						PlayLive.this, (Entities) listLookback.get(
								0).get("item"), mNetHandler);
				lVi_lookbackList.setAdapter(mLookbackListAdapter);
			}
			((RadioButton) group.findViewById(checkedId))
					.setTextColor(getResources().getColor(R.color.red));
			((RadioButton) group.findViewById(R.id.back1))
					.setTextColor(getResources().getColor(R.color.gray));
			((RadioButton) group.findViewById(R.id.back2))
					.setTextColor(getResources().getColor(R.color.gray));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the page's back button is handled. It goes through onBackPressed, so the isGet and
		// rotation rules apply.
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取屏幕的旋转角度
	 */
	private int getScreenRotation() {
		// Reads the display rotation through reflection on API 8 and above, returning 0 if the
		// call fails; below that it uses the older getOrientation.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int rotation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			rotation = 0;
			try {
				Method m = display.getClass().getDeclaredMethod("getRotation");
				rotation = (Integer) m.invoke(display);
			} catch (Exception e) {
			}
		} else {
			rotation = display.getOrientation();
		}
		return rotation;
	}

	/**
	 * Maps the current rotation to a fixed orientation. 0 gives portrait and 90 landscape. 180 and
	 * 270 give their reverse forms on API 8 and above. Anything else gives landscape.
	 */
	@TargetApi(9)
	private int getScreenOrientation() {
		int orientation;
		switch (getScreenRotation()) {
		case Surface.ROTATION_0:
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_90:
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_180:
			orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_270:
			orientation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		default:
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		}
		return orientation;
	}

	/**
	 * Nothing beyond the default is saved or restored; both callbacks only log.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MyLogs.e(TAG, "onRestoreInstanceState");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLogs.e(TAG, "onSaveInstanceState");
	}

	/**
	 * Landscape goes full screen: the page title and schedule hide, the player fills the window,
	 * and the header, volume bar, drawer tabs and lock appear. Portrait reverses each of these and
	 * returns the player to the small height. In both cases the surface is then resized and the
	 * controls shown.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLogs.e(TAG, "onConfigurationChanged");
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mSize.setBackgroundResource(R.drawable.ic_size);

				mOverlayHeader.setVisibility(View.VISIBLE);
				mOverlayTitle.setVisibility(View.GONE);
				mOverlayContent.setVisibility(View.GONE);
				mOverlayVolume.setVisibility(View.VISIBLE);
				mOverlayDrawer.setVisibility(View.VISIBLE);
				mOverlayLock.setVisibility(View.VISIBLE);
				mOverlayPlayer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				mOverlayPlayer.requestLayout();

			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mSize.setBackgroundResource(R.drawable.btn_full_size_bg);

				mOverlayHeader.setVisibility(View.GONE);
				mOverlayTitle.setVisibility(View.VISIBLE);
				mOverlayContent.setVisibility(View.VISIBLE);
				mOverlayVolume.setVisibility(View.GONE);
				mOverlayDrawer.setVisibility(View.GONE);
				mOverlayLock.setVisibility(View.GONE);
				mOverlayPlayer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						getResources().getInteger(
								R.integer.small_player_height)));
				mOverlayPlayer.requestLayout();
			}
		}
		changeSurfaceSize(newConfig.orientation);
		showOverlay();
		super.onConfigurationChanged(newConfig);
	}

	/** 控件里面几个主要的View的显示和隐藏 */
	private View mOverlayHeader;
	private View mOverlayLock;
	private View mOverlayDrawer;
	private View mOverlayProgress;
	private View mOverlayInterface;
	/** 当操作的时候显示的文字 */
	private TextView mInfo;
	/** 标题 */
	private TextView mTitle;
	/** 当前播放时间 */
	private TextView mTime;
	/** 视频播放时间 */
	private TextView mLength;
	/** 系统时间 */
	private TextView mSysTime;
	/** 电量 */
	private TextView mBattery;
	/** 操作布局 */
	private IPlayerControl mControls;
	/** Drawer布局中用的Checkbox */
	private CheckBox chk_model, chk_share, chk_download, chk_episodes;

	private View mProgressBar;
	private ListView lVi_modeShare, lVi_select;

	private VideoView mSurface;

	private ImageButton mLock;
	private ImageButton mSize;

	private SlidingDrawer mDrawerModeShare;
	private SlidingDrawer mDrawerSelect;
	private SeekBar mSeekbar;
	private SeekBar mVolumeSeekbar;

	/** 是否启用亮度手势 */
	private boolean mEnableBrightnessGesture;

	private boolean mEnableWheelbar;
	/** * Hide the controls overlay. */
	private void hideOverlay(boolean fromUser) {

		// While a drawer is open (open is 1), the tabs are unchecked, both drawers closed, and the
		// landscape parts plus the portrait title and content hidden; open then returns to 0. When
		// mShowing is set, the progress refresh and pending FADE_OUT are cancelled, and the fade
		// plays only for an automatic hide on an unlocked screen.
		if (open == 1) {
			if (chk_model.isChecked())
				chk_model.setChecked(false);
			if (chk_episodes.isChecked())
				chk_episodes.setChecked(false);
			if (chk_download.isChecked())
				chk_download.setChecked(false);
			mDrawerModeShare.close();
			mDrawerSelect.close();
			mOverlayHeader.setVisibility(View.GONE);
			mOverlayTitle.setVisibility(View.GONE);
			mOverlayContent.setVisibility(View.GONE);
			mOverlayVolume.setVisibility(View.GONE);
			mOverlayDrawer.setVisibility(View.GONE);
			mOverlayLock.setVisibility(View.GONE);
			open = 0;
		}

		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			Log.i(TAG, "remove View!");
			if (!fromUser && !mIsLocked) {
				mOverlayInterface.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
			}
			mOverlayLock.setVisibility(View.INVISIBLE);
			mOverlayHeader.setVisibility(View.INVISIBLE);
			mOverlayDrawer.setVisibility(View.INVISIBLE);
			mOverlayProgress.setVisibility(View.INVISIBLE);
			mOverlayInterface.setVisibility(View.INVISIBLE);
			mHandler.removeMessages(FADE_OUT);
			mShowing = false;
		}
	}

	@TargetApi(14)
	private void dimStatusBar(boolean dim) {
		// Does nothing before Honeycomb or on devices without a navigation bar. Dimming uses
		// low-profile on combined-bar devices and hides navigation on others; undimming clears
		// every flag.
		if (!Util.isHoneycombOrLater() || !Util.hasNavBar())
			return;
		int visibility = 0;
		if (dim) {
			visibility = Util.hasCombBar() ? View.SYSTEM_UI_FLAG_LOW_PROFILE
					: View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		mSurface.setSystemUiVisibility(visibility);
	}

	/** * 设置UI的操作状态 */
	private long setOverlayProgress() {
		// Updates the seek bar, clock, position and length labels from the player, and returns the
		// position in milliseconds for the refresh timing. The controls are seekable only when the
		// length is above 0. At 30000 ms of a 90000 ms length in remaining-time mode, the length
		// label shows 60000 ms as a minus value.
		int length = getDuration();
		int time = (int) mSurface.getCurrentPosition();
		mControls.setSeekable(length > 0);
		mSeekbar.setMax(length);
		mSeekbar.setProgress(time);
		mSysTime.setText(DateFormat.getTimeFormat(this).format(
				new Date(System.currentTimeMillis())));
		mTime.setText(Util.millisToString(time));
		mLength.setText(mDisplayRemainingTime && length > 0 ? "- "
				+ Util.millisToString(length - time) : Util.millisToString(length));

		return time;
	}

	/**
	 * Dispatches overlay and playback messages to the activity through a weak owner reference, so
	 * queued delayed messages do not keep the activity alive.
	 */
	private static class VideoPlayerHandler extends WeakHandler<PlayLive> {
		public VideoPlayerHandler(PlayLive owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayLive activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case FADE_OUT:
				activity.hideOverlay(false);
				break;
			case SHOW_PROGRESS:
				// Reschedules itself to land on the next whole second of playback: at position
				// 12345 ms, the next tick comes 655 ms later. The loop stops once canShowProgress
				// fails, for example while dragging, paused or hidden.
				long pos = activity.setOverlayProgress();
				if (activity.canShowProgress()) {
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos
							% 1000));
				}
				break;
			case FADE_OUT_INFO:
				activity.fadeOutInfo();
				break;
			case REQUESTED_SENSOR:
				// Arrives 2 seconds after a forced rotation. It clears the lock, restores sensor
				// rotation and shows the controls again.
				activity.mIsLocked = false;
				activity.unlockScreen();
				break;
			case CHANGE_VIDEO:
				activity.load();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The progress loop continues only while the controls show, no seek-bar drag is active and the
	 * video is playing.
	 */
	private boolean canShowProgress() {
		return mSurface != null && !mDragging && mShowing
				&& mSurface.isPlaying();
	}

	/** 淡出提示文字 */
	private void fadeOutInfo() {
		// Fades the hint only if it is visible; either way it ends invisible.
		if (mInfo.getVisibility() == View.VISIBLE)
			mInfo.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
		mInfo.setVisibility(View.INVISIBLE);
	}

	/** 根据播放状态更新播放暂停按钮 */
	private void updateOverlayPausePlay() {
		// Syncs the play/pause button with the player's current state.
		if (mSurface != null)
			mControls.setState(mSurface.isPlaying());
	}

	/** 显示提示文字，不自动隐藏 */
	private void showInfo(String text) {
		// Cancels any queued FADE_OUT_INFO, so the text stays until hideInfo is called.
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
	}

	private void hideInfo(int delay) {
		// Hides the hint after delay milliseconds through FADE_OUT_INFO; a zero delay hides it on
		// the next pass of the message loop.
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
	}

	private void hideInfo() {
		hideInfo(0);
	}

	/** 锁定屏幕方向并隐藏控件 */
	private void lockScreen() {
		// Pins the current rotation when sensor rotation is in use. It then hides the controls as
		// a user action, so no fade plays.
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			setRequestedOrientation(getScreenOrientation());
		mLock.setBackgroundResource(R.drawable.ic_lock_glow);
		hideOverlay(true);
	}

	/** 解除屏幕方向锁定并显示控件 */
	private void unlockScreen() {
		// mShowing is cleared first so that showOverlay runs its full show step, even if the
		// controls were already visible.
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mLock.setBackgroundResource(R.drawable.ic_lock);
		mShowing = false;
		showOverlay();
	}

	/** 显示提示文字，duration毫秒后隐藏 */
	private void showInfo(String text, int duration) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	private void showInfo(int textid, int duration) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(textid);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	/**
	 * Created during construction with this activity as its weak owner. It receives FADE_OUT,
	 * SHOW_PROGRESS, FADE_OUT_INFO, REQUESTED_SENSOR and CHANGE_VIDEO.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// The tag set in setDrawerData selects the drawer. The overlay is shown again to
			// restart its 15-second timeout.
			int tag = (Integer) buttonView.getTag();
			drawerAction(tag, isChecked);
			showOverlay();
		}
	};
	/** Listener for the item clicked in ListView. */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Quality row: ignored when it is already selected or its had flag is false. Row 0
			// keeps the current base address and moves the highlight to row 1. Row 1 switches to
			// urlSTD and row 2 to urlLOW when those are known. quality becomes "2" or "3", and a
			// fresh request is queued.
			if (mModelAdapter.getSelectedMode() != position
					&& parent.getId() == R.id.mode_share_content) {
				if (!(Boolean) mModeData.get(position).get("had")) {
					return;
				}
				((ModelAndShareAdapter) parent.getAdapter())
						.changeSelectedPosition(position);
				mProgressBar.setVisibility(View.VISIBLE);
				switch (position) {
				case 0:
					quality = "2";
					mModelAdapter.changeSelectedPosition(1);
					mDrawerModeShare.close();
					break;
				case 1:
					if (urlSTD != null)
						mLiveInfo.setUrlBase(urlSTD);
					quality = "2";
					mModelAdapter.changeSelectedPosition(1);
					mDrawerModeShare.close();
					break;
				case 2:
					if (urlLOW != null)
						mLiveInfo.setUrlBase(urlLOW);
					quality = "3";
					mModelAdapter.changeSelectedPosition(2); 
					mDrawerModeShare.close();
					break;
				}
				// isGet is cleared so the back key waits for the new request to finish.
				isGet = false;
				Message message = mNetHandler.obtainMessage();
				// Live playback re-requests through SHOW_PROGRESS. Lookback uses EPISODES, whose
				// bundle carries the current position as playTime, so the replay goes on from there.
				if (isLive) {
					message.what = SHOW_PROGRESS;
					Bundle b = new Bundle();
					b.putString("date", date);
					b.putString("beginTime", beginTime);
					b.putString("playUrl", mLiveInfo.getUrlBase());
					message.setData(b);
				} else {
					message.what = EPISODES;
					Bundle b = new Bundle();
					b.putString("date", date);
					b.putString("beginTime", beginTime);
					b.putString("playUrl", mLiveInfo.getUrlBase());
					b.putLong("playTime", mSurface.getCurrentPosition());
					message.setData(b);
				}
				mNetHandler.sendMessage(message);
			}
			// Channel row: the chosen station replaces mLiveInfo and is treated as live, and its
			// address and schedule are requested again. The empty SHOW_PROGRESS message makes
			// mNetHandler use the station's url with the current quality.
			if (mSelectChannelAdapter.getSelectedMode() != position
					&& parent.getId() == R.id.list) {
				isLive = true;
				((SelectChannelAdapter) parent.getAdapter())
						.changeSelectedPosition(position);
				mLiveInfo = (VideoInfo) lives.get(position);
				mProgressBar.setVisibility(View.VISIBLE);
				Message message1 = mNetHandler.obtainMessage();
				message1.what = SHOW_PROGRESS;
				mNetHandler.sendMessage(message1);
				setEPG();

			}
			// Unchecking every tab closes any open drawer through the checkbox listener.
			chk_model.setChecked(false);
			chk_share.setChecked(false);
			chk_download.setChecked(false);
			chk_episodes.setChecked(false);
		}
	};

	/**
	 * Listener for toggling the remaining time display
	 */
	private final OnClickListener mRemainingTimeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// showOverlay starts the SHOW_PROGRESS refresh, which redraws the length label in the
			// new mode straight away.
			mDisplayRemainingTime = !mDisplayRemainingTime;
			showOverlay();
		}
	};

	/**
	 * Listener of changing the size of the video view.
	 */
	private final OnClickListener mSizeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles full screen by forcing the opposite orientation; REQUESTED_SENSOR restores
			// sensor rotation 2 seconds later. ROTATION_0 has no break, so it first stretches the
			// player and then runs the ROTATION_180 steps.
			switch (getScreenRotation()) {
			case Surface.ROTATION_0:
				mOverlayPlayer.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
			case Surface.ROTATION_180:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideOverlay(true);
				Message msg = mHandler.obtainMessage(REQUESTED_SENSOR);
				mHandler.sendMessageDelayed(msg, 2000);
				mSize.setBackgroundResource(R.drawable.btn_full_size_bg);
				break;
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				hideOverlay(true);
				Message msg1 = mHandler.obtainMessage(REQUESTED_SENSOR);
				mHandler.sendMessageDelayed(msg1, 2000);
				mSize.setBackgroundResource(R.drawable.ic_size);

				break;
			}
		}
	};

	private final OnClickListener mExitFullScreenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button in the landscape header acts like the back key in landscape: it
			// forces portrait and restores sensor rotation after 2 seconds.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			hideOverlay(true);
			Message msg = mHandler.obtainMessage(REQUESTED_SENSOR);
			mHandler.sendMessageDelayed(msg, 2000);
		}
	};

	/**
	 * 控制播放按钮的监听
	 */
	private final OnPlayerControlListener mPlayerControlListener = new OnPlayerControlListener() {
		@Override
		public void onPlayPause() {
			if (mSurface.isPlaying())
				mSurface.pause();
			else
				mSurface.start();
			showOverlay();
		}

		@Override
		public void onSeek(int delta) {
			// Relative seeks apply only when a duration is known, so live streams ignore them. A
			// target below 0 is clamped to 0.
			if (getDuration() > 0) {
				long position = mSurface.getCurrentPosition()
						+ delta;
				if (position < 0)
					position = 0;
				mSurface.seekTo(position);
				showOverlay();
			}
		}

		/**
		 * Seek to the absolute position in the media
		 * 
		 * @param position
		 *            in milliseconds
		 */
		@Override
		public void onSeekTo(long position) {
			// Absolute seeks also need a known duration. The time label updates at once, without
			// waiting for the next refresh.
			if (getDuration() > 0) {
				mSurface.seekTo(position);
				mTime.setText(Util.millisToString(position));
			}

		}

		/**
		 * 持续显示控件
		 */
		@Override
		public long onWheelStart() {
			// Keeps the controls up for an hour while the wheel turns, and returns the current
			// position to the control.
			showOverlay(OVERLAY_INFINITE);
			return mSurface.getCurrentPosition();
		}

		@Override
		public void onShowInfo(String strInfo) {
			// A null text ends the hint: it fades, and the controls return with the normal
			// timeout.
			if (strInfo != null)
				showInfo(strInfo);
			else {
				hideInfo();
				showOverlay();
			}
		}
	};

	/**
	 * 锁定屏幕的监听
	 */
	private final OnClickListener mLockListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mIsLocked) {
				mIsLocked = false;
				unlockScreen();
			} else {
				mIsLocked = true;
				lockScreen();
			}
		}
	};

	/** A seek listener to handle when user plays the time line */
	private final OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// mDragging makes canShowProgress fail, so the once-a-second refresh stops moving the
			// thumb while the user drags.
			mDragging = true;
			showOverlay(OVERLAY_INFINITE);
		}

		@Override
		public void onProgressChanged(SeekBar seekbar, int progress,
				boolean fromuser) {
			// Only user moves seek. Progress set by setOverlayProgress arrives with fromuser false
			// and is ignored. mCurTime follows the drag so that a later reload resumes here.
			if (fromuser) {
				mCurTime = progress;
				mSurface.seekTo(progress);
				setOverlayProgress();
				mTime.setText(Util.millisToString(progress));
				showInfo(Util.millisToString(progress));
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mDragging = false;
			showOverlay();
			hideInfo();
		}
	};

	private final OnSeekBarChangeListener mVolumeSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				// Maps bar progress back to a stream level, clamped to 0..mAudioMax. Progress 50
				// on a 100-step bar with 15 levels gives 7. Flag 0 sets the volume without showing
				// the system volume panel.
				int vol = mAudioMax * progress / seekBar.getMax();
				vol = Math.min(Math.max(vol, 0), mAudioMax);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
				mIsAudioOrBrightnessChanged = true;
				showInfo(getString(R.string.volume) + '\u00A0' + Integer.toString(vol),
						1000);
			}
		}
	};

	IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			// Reports every player error as handled and takes no other step.
			return true;
		}
	};

	IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			MyLogs.d(TAG, "onSeekComplete");
		}
	};
	private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			// Buffering start pauses the view and buffering end resumes it; nothing happens once
			// the view is gone.
			if (mSurface == null)
				return true;
			// 701: 开始缓冲，702: 缓冲结束
			if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START)
				mSurface.pause();
			else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END)
				mSurface.start();
			return true;
		}
	};

	IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			MyLogs.d(TAG, "onBufferingUpdate percent:" + percent);
		}
	};

	IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			MyLogs.d(TAG, "onCompletion called");
		}
	};
	private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(IMediaPlayer mp) {
			// Once the stream is ready, the buffering layer, the spinner shown by the address
			// requests, and the controls all hide.
			hideBufferLayer();
			mProgressBar.setVisibility(View.INVISIBLE);
			hideOverlay(true);
		}
	};

	public void showBufferLayer() {
		mOverlayBuffer.setVisibility(View.VISIBLE);
	}

	public void hideBufferLayer() {
		mOverlayBuffer.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		showOverlay();
	}

	@Override
	protected void onPause() {
		// The position is saved before pausing, so the reload in onResume can seek back to it in
		// replay mode. Keep-screen-on is released while paused.
		mCurTime = mSurface.getCurrentPosition();
		super.onPause();
		mSurface.pause();
		mSurface.setKeepScreenOn(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mAudioManager = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Once an address has been resolved, returning to the screen calls setVideoPath again with
		// mPath.
		showOverlay();

		if (isLoaded)
			load();
	}

	/**
	 * Shared entry point for CHANGE_VIDEO and onResume.
	 */
	private synchronized void load() {
		setVideoPath();
	}

	/** 处理触摸手势：音量、亮度和拖动进度 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches in full screen, or in portrait only down to the bottom edge of the small
		// player (title height plus player height); elsewhere it returns false. It returns true
		// only when the gesture changed volume or brightness.
		boolean ret = false;
		if (mOverlayContent.getVisibility() != View.VISIBLE
				|| !(event.getY() > (mOverlayTitle.getHeight() + getResources()
						.getInteger(R.integer.small_player_height)))) {
			DisplayMetrics screen = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screen);
			if (mSurfaceYDisplayRange == 0)
				mSurfaceYDisplayRange = Math.min(screen.widthPixels,
						screen.heightPixels);

			float y_changed = event.getRawY() - mTouchY;
			float x_changed = event.getRawX() - mTouchX;

			// coef is the steepness of the move: above 2 counts as vertical, for volume or
			// brightness, and below 0.5 lets doSeekTouch act. xgesturesize turns the horizontal
			// distance into centimetres; 320 px at 160 dpi gives 5.08.
			float coef = Math.abs(y_changed / x_changed);
			float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the start point and the current volume, and clears the changed flag for
				// the new gesture.
				mTouchY = event.getRawY();

				mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mVolumeSeekbar.setProgress((int) (mVol * mVolumeSeekbar.getMax() / mAudioMax));
				mIsAudioOrBrightnessChanged = false;
				mTouchX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// The right half adjusts volume and the left half brightness. With brightness
				// gestures off, the whole width adjusts volume.
				if (coef > 2) {
					// Volume (Up or Down - Right side)
					if (!mEnableBrightnessGesture
							|| mTouchX > (screen.widthPixels / 2))
						doVolumeTouch(y_changed);
					if (mEnableBrightnessGesture
							&& mTouchX < (screen.widthPixels / 2))
						doBrightnessTouch(y_changed);
					if (Util.hasNavBar())
						showOverlay();
				}
				// Horizontal seeking works only for replays: moves preview the jump, and the
				// release applies it.
				if (!isLive)
					doSeekTouch(coef, xgesturesize, false);
				break;
			case MotionEvent.ACTION_UP:
				// A tap, or a swipe that changed neither volume nor brightness, toggles the
				// controls.
				if (!mIsAudioOrBrightnessChanged) {
					if (!mShowing)
						showOverlay();
					else
						hideOverlay(true);
				}
				if (!isLive)
					doSeekTouch(coef, xgesturesize, true);
				break;
			}
			ret = mIsAudioOrBrightnessChanged;
		}
		return ret;
	}

	/**
	 * 增加视频左右滑动操作，提供seek
	 * 
	 * @param coef
	 * @param gesturesize
	 * @param seek
	 */
	private void doSeekTouch(float coef, float gesturesize, boolean seek) {
		// Ignores steep moves (coef above 0.5) and swipes under 1 cm. jump grows with the fourth
		// power of the swipe in cm, plus a 3-second base. A 4 cm swipe gives 1800000 × 0.0625 +
		// 3000 = 115500 ms; 1 cm gives about 3439 ms. jump is then clamped so the target stays
		// between 0 and the length.
		if (mEnableWheelbar || coef > 0.5
				|| Math.abs(gesturesize) < 1.0f)
			return;

		if (!mShowing)
			showOverlay();

		int length = getDuration();
		long time = mSurface.getCurrentPosition();

		int jump = (int) (Math.signum(gesturesize) * ((1800000 * Math.pow(
				(gesturesize / 8), 4)) + 3000));

		// Adjust within limits
		if (jump > 0 && (jump + time) > length)
			jump = (int) (length - time);
		if (jump < 0 && (jump + time) < 0)
			jump = (int) -time;

		// The seek happens only on release; moves only show the preview text.
		if (seek)
			mPlayerControlListener.onSeekTo(time + jump);
		String prefix;
		if (jump >= 0) {
			prefix = "+";
		} else {
			prefix = "";
		}
		showInfo(String.format("%s%s (%s)", prefix, Util.millisToString(jump),
				Util.millisToString(time + jump)), 1000);
	}

	private int getDuration() {
		// Falls back to the length read by PlayLiveDurTool when the player reports 0. Live
		// playback clears that value, so live streams stay at 0.
		int length = (int) mSurface.getDuration();

		length = length == 0 && mDuration != 0 ? mDuration : length;
		return length;
	}

	private void doVolumeTouch(float y_changed) {
		// Swiping up (negative y_changed) raises volume by the swiped share of
		// mSurfaceYDisplayRange. 216 px up over a 1080 px range with 15 levels adds 3. A move
		// worth less than one level changes nothing, and the result stays within 0..mAudioMax.
		int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
		if (delta != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

			mVolumeSeekbar.setProgress(mVolumeSeekbar.getMax() * vol / mAudioMax);
			mIsAudioOrBrightnessChanged = true;
			showInfo(getString(R.string.volume) + '\u00A0' + Integer.toString(vol),
					1000);
		}
	}

	private void initBrightnessTouch() {
		// Seeds the window brightness from the system setting, scaled from 0..255 to 0..1, or 0.01
		// if the setting cannot be read. The first swipe therefore starts from the current level
		// rather than the window default.
		float brightnesstemp = 0.01f;
		try {
			brightnesstemp = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightnesstemp;
		getWindow().setAttributes(lp);
		mIsFirstBrightnessGesture = false;
	}

	private void doBrightnessTouch(float y_changed) {
		if (mIsFirstBrightnessGesture)
			initBrightnessTouch();
		mIsAudioOrBrightnessChanged = true;

		// Brightness moves by 0.07 per full-range swipe and stays within 0.01..1. The hint shows
		// it on a 0..15 scale, so 0.5 reads as 8.
		float delta = -(y_changed / mSurfaceYDisplayRange) * 0.07f;
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta,
				0.01f), 1);
		// Set Brightness
		getWindow().setAttributes(lp);
		showInfo(getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness * 15),
				1000);

	}

	private boolean mDragging;
	/**
	 * Selects live or replay behaviour. Live hides the progress row, disables seek gestures and
	 * sends SHOW_PROGRESS on quality changes; replay sends EPISODES with the current position. It
	 * is public, and a channel pick sets it true.
	 */
	public boolean isLive = true;

	/**
	 * Lookback seeks to playTime when one is set (once, so that a later reload such as onResume
	 * keeps the saved position), otherwise to the last saved position, and reads the duration
	 * asynchronously. Live clears mDuration so the controls stay non-seekable.
	 */
	public void setVideoPath() {
		mSurface.setVideoPath(mPath);
		if (!isLive) {
			if (playTime != 0) {
				mCurTime = playTime;
				playTime = 0;
			}
			mSurface.seekTo(mCurTime);
			PlayLiveDurTool.startToReadDur(this, mPath,
					new PlayLiveDurTool.IMyDuration() {
						@Override
						public void setDuration(int mills) {
							mDuration = mills;
						}
					});
		} else {
			mDuration = 0;
		}
		mSurface.invalidate();
		mSurface.requestFocus();
	}

	public void clearPlaying() {
		// Resets every replay item's state text to 播放. The day entry that has no item list is
		// skipped.
		if (listLookback != null) {
			for (int i = 0; i < listLookback.size(); i++) {
				Entities entities = (Entities) listLookback.get(i)
						.get("item");
				if (entities != null) {
					for (int j = 0; j < entities.size(); j++) {
						((EPGInfo) entities.get(j)).setState("播放");
					}
				}

			}
		}
	}

	public void LivePlaying() {
		// Recomputes schedule state texts from canPlay: "2" gives blank, "1" the live text,
		// anything else the play text. The outer loop repeats the same pass once per entry, which
		// gives the same result as a single pass.
		if (epgData != null) {
			for (int i = 0; i < epgData.size(); i++) {

				Entities entities = epgData;
				if (entities != null) {
					for (int j = 0; j < entities.size(); j++) {
						if ("2".equals(((EPGInfo) entities.get(j))
								.getCanPlay())) {
							((EPGInfo) entities.get(j)).setState("");
						} else if ("1".equals(((EPGInfo) entities
								.get(j)).getCanPlay())) {
							((EPGInfo) entities.get(j))
									.setState("正在直播");
						} else {
							((EPGInfo) entities.get(j))
									.setState("播放");
						}

					}
				}
			}
		}

	}

	/**
	 * 直播只有一个基本的地址，需要先请求得到播放地址
	 */
	private void getUrl() {
		// When the channel has a base address, the reqPlayUrl from its response becomes the
		// channel's url, and the live request follows. Without a base address, the live request is
		// queued straight away.
		if (mLiveInfo.getUrlBase() != null) {
			MySystemManager.parseJson(
					this,
					mLiveInfo.getUrlBase() + "&WD_CLIENT_TYPE=03"
							+ "&WD_UUID=" + MyApplication.MAC_ADDRESS,
					new Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (null == response) {
								isGet = true;
								return;
							}
							mLiveInfo.setUrl(response
									.optString("reqPlayUrl"));
							mNetHandler.sendEmptyMessage(SHOW_PROGRESS);
						}
					}, new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							MyLogs.e(TAG, error.getLocalizedMessage()
									+ "");
							isGet = true;
						}
					});
		} else {
			mNetHandler.sendEmptyMessage(SHOW_PROGRESS);
		}
	}
}
