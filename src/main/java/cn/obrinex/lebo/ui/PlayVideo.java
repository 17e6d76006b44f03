/*
 * Runs the video playback screen. It reads a VideoInfo from the launching Intent, fetches
 * metadata, the episode list and a play address over HTTP, and plays the result in an ijkplayer
 * VideoView under a PlayerControlClassic control bar. The network steps are chained as messages on
 * mNetHandler: GET_VIDEO_INFO, then GET_OPEN_URL and GET_TV_SERIES_INFO. Their Volley responses
 * fill the shared episode maps and set mPath, and CHANGE_VIDEO then loads that path. A second,
 * weakly held handler times the overlay fade, the progress ticks and the return to sensor
 * orientation, while touch gestures and checkbox-driven drawers change volume, brightness,
 * position, quality, sharing, episodes and downloads.
 */
package cn.obrinex.lebo.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.BaseVideoSeriesAdapter;
import cn.obrinex.lebo.adapter.ModelAndShareAdapter;
import cn.obrinex.lebo.adapter.SelectEpisodesAndDownloadAdapter;
import cn.obrinex.lebo.adapter.VideoSeriesAdapter;
import cn.obrinex.lebo.adapter.VideoSeriesListAdapter;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.customview.SlidingDrawer;
import cn.obrinex.lebo.download.DownloadManager;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.CommonUtils;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.tools.Notify;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;
import org.videolan.vlc.interfaces.IPlayerControl;
import org.videolan.vlc.interfaces.OnPlayerControlListener;
import org.videolan.vlc.widget.PlayerControlClassic;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * Handles view clicks itself and receives download-link results from DownloadManager; the lists
 * wired in this class send their item clicks to mOnItemClickListener, which tells them apart by
 * view id.
 */
public class PlayVideo extends Activity implements OnClickListener,
		OnItemClickListener, DownloadManager.OnGetPlayLinkListener {
	private ListView lVi_modeShare;
	private GridView grid_select, gV_tv_series;
	private Button btn_share;
	private SlidingDrawer mDrawerModeShare, mDrawerSelect;
	private FrameLayout ll_tv_series;
	private LinearLayout ll_summary, ll_comment;
	private ModelAndShareAdapter mModelAdapter, mShareAdapter;
	private SelectEpisodesAndDownloadAdapter mSelectEpisodesAndDownloadAdapter;
	private VideoSeriesListAdapter mSelectListAdapter;
	private BaseVideoSeriesAdapter tv_adapter;
	/**
	 * getTvData and getMovieData add the same HashMap objects to both list and
	 * mSelectEpisodesAndDownloadData, so a "downloaded" flag written through one is seen through
	 * the other and by every adapter over them; downloadedData holds this video's stored download
	 * rows.
	 */
	private ArrayList<HashMap<String, Object>> mModeData, mShareData,
			mSelectEpisodesAndDownloadData,downloadedData;
	private CheckBox chk_model, chk_share, chk_episodes, chk_download;

	private static final String TAG = PlayVideo.class.getSimpleName();
	/**
	 * mVideoInfo starts as the Intent's video and is rewritten in place as responses arrive and
	 * episodes change; videoInfo is only the scratch entry built per row in getTvData.
	 */
	private VideoInfo videoInfo,mVideoInfo;
	private RadioButton rb_summary, rb_tv_series, rb_comment;
	private Button bt_comment;
	private ListView list_select, list_tv_series, mlistView;
	private String categoryId;
	private RadioGroup play_video_group;
	private Button btn_back, btn_score;
	private SimpleAdapter adapter;
	/**
	 * list backs the series grid and is indexed by click position to read "reqPlayUrl";
	 * listComment backs the comment ListView through adapter.
	 */
	private ArrayList<HashMap<String, Object>> list, listComment;

	private EditText et_comment;
	private RatingBar mRatingBar;
	private SimpleDateFormat sdf;
	/**
	 * Today's date as yyyy-MM-dd, computed once in initViews and stamped on each comment posted
	 * while this activity lives.
	 */
	String date;
	
	private Button function, collection, download, history;
	private View view;

	private MySQLiteOpenHelper mSQLHelper;

	private UMSocialService mUMSocialServices;
	private IWXAPI mIWXAPI;
	
	/**
	 * Stream address from the last GET_OPEN_URL response; setVideoPath skips it while it is null
	 * or empty, so a load before any response does nothing.
	 */
	private String mPath ="";
	private static final String REPLAY = "http://203.0.113.10/clt/pages/clt/v1/content.jsp?pf=content_list2";
	private static final String HOME_FAVORITE = "http://203.0.113.10/clt/clt/addFavorite.msp?";
	private static final String HOME_SCORE = "http://203.0.113.10/clt/clt/score.msp?";
	private static final String HOME_HOST = "http://203.0.113.10/clt/clt/playHistory.msp?";
	private AudioManager mAudioManager;
	private float mVol;
	/**
	 * mDragging halts the progress tick while the seek bar is held; mEnableWheelbar, when true,
	 * makes doSeekTouch ignore horizontal gestures.
	 */
	private boolean mDragging, mEnableBrightnessGesture, mEnableWheelbar;
	/**
	 * mAudioMax is the music stream's highest volume step; mSurfaceYDisplayRange is filled lazily
	 * in onTouchEvent and is the drag distance in pixels that spans the full volume range.
	 */
	private int mAudioMax, mSurfaceYDisplayRange;
	private float mTouchY, mTouchX;
	private long mCurrentTime;
	/**
	 * Set once a gesture or the volume bar changes volume or brightness; it stops ACTION_UP from
	 * toggling the overlay and is what onTouchEvent returns.
	 */
	private boolean mIsAudioOrBrightnessChanged;

	// mNetHandler 消息
	private static final int GET_TV_SERIES_INFO = 0;
	/**
	 * Codes for mNetHandler; their values repeat the mHandler codes below, but each handler only
	 * receives messages obtained from itself.
	 */
	private static final int GET_VIDEO_INFO = 1;
	private static final int GET_OPEN_URL = 2;

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back depends on rotation: in landscape it only leaves full screen, requesting portrait
		// now and posting REQUESTED_SENSOR for 2000 ms later, which unlocks and gives orientation
		// back to the sensor.
		switch (getScreenRotation()) {
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			hideOverlay(true);
			Message msg = mHandler.obtainMessage(REQUESTED_SENSOR);
			mHandler.sendMessageDelayed(msg, 2000);
			
			break;
		default:
			// In portrait the activity closes only after isGet is set by the network response and
			// error handlers; until then a wait toast is shown instead.
			if (!isGet) {
				Toast.makeText(getApplicationContext(), "请稍后", Toast.LENGTH_SHORT).show();
			} else {
				super.onBackPressed();
			}
		break;
		}

	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: getVideoDataFromIntent must come first because initDatas reads
		// mVideoInfo, initViews creates mlistView used by initDatas, initDatas creates
		// mModelAdapter and the episode list used by initPlayer and later responses, and
		// getVideoInfo comes after quality is chosen.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_play_video);
		mActivity = this;
		initShareTools();
		mDownloadManager = DownloadManager.getInstance();
		getVideoDataFromIntent();
		initViews();
		initDatas();
		initPlayer();
		getVideoInfo();
		update();
	}

	/**
	 * Loads stored downloads for this video, sets up the comment adapter, fills the quality and
	 * share option lists from string arrays, and picks the starting quality from the saved play
	 * model preference.
	 */
	private void initDatas() {
		downloadedData = new MySQLiteOpenHelper(this).getDownloadsByVideoId(mVideoInfo.getId());
		mSQLHelper = MySQLiteOpenHelper.getInstance();
		listComment = new ArrayList<HashMap<String, Object>>();
		adapter = new SimpleAdapter(this, listComment,
				R.layout.item_play_video, new String[] { "img_video",
						"txt_name", "txt_time", "txt_content" }, new int[] {
						R.id.imageView1, R.id.textView2, R.id.textView3,
						R.id.textView4 });
		mlistView.setAdapter(adapter);

		mModeData = new ArrayList<HashMap<String, Object>>();
		mShareData = new ArrayList<HashMap<String, Object>>();
		mSelectEpisodesAndDownloadData = new ArrayList<HashMap<String, Object>>();
		String models[] = getResources().getStringArray(R.array.models);
		HashMap<String, Object> mapModel;
		for (int i = 0; i < models.length; i++) {
			mapModel = new HashMap<String, Object>();
			mapModel.put("content", models[i]);
			// Quality rows carry "had" set to true; share rows carry only "content".
			mapModel.put("had", true);
			mModeData.add(mapModel);
		}
		mModelAdapter = new ModelAndShareAdapter(PlayVideo.this, mModeData);

		String shares[] = getResources().getStringArray(R.array.shares);
		HashMap<String, Object> mapShare;
		for (int i = 0; i < shares.length; i++) {
			mapShare = new HashMap<String, Object>();
			mapShare.put("content", shares[i]);
			mShareData.add(mapShare);
		}
		mShareAdapter = new ModelAndShareAdapter(PlayVideo.this, mShareData);
		// The saved model picks both the highlighted row and the quality code that GET_VIDEO_INFO
		// appends to reqPlayUrl: "超清模式" gives row 0 and "2", "高清模式" gives row 1 and "3", and any
		// other value gives row 2 and "4".
		String model = OperateSharePreferences.getInstance(PlayVideo.this).getPlayModel();
		if (model.trim().equals("超清模式")) {
			mModelAdapter.changeSelectedPosition(0);
			quality = "2";
			mModel = "HD";
		} else if (model.trim().equals("高清模式")) {
			mModelAdapter.changeSelectedPosition(1);
			quality = "3";
			mModel = "STD";
		} else {
			mModelAdapter.changeSelectedPosition(2);
			quality = "4";
			mModel = "LOW";
		}
	}

	/**
	 * Needs a "video" Parcelable extra, since its fields are read at once; "time" is the start
	 * offset in milliseconds that onPrepared seeks to, 0 when absent.
	 */
	private void getVideoDataFromIntent() {
		Intent intent = getIntent();
		mVideoInfo = intent.getParcelableExtra("video");
		// urlSTD starts as the Intent's URL and is replaced if GET_OPEN_URL returns a "标清" quality
		// entry.
		urlSTD = mVideoInfo.getUrl();
		categoryId = intent.getStringExtra("cid");
		mVideoKind = mVideoInfo.getKind();
		mCurTime = intent.getIntExtra("time", 0);
	}

	/**
	 * Looks up the portrait page controls and wires the summary, series and comment tabs; the
	 * title bar buttons that this screen does not use are hidden.
	 */
	private void initViews() {

		mTxtTitle = (TextView) findViewById(R.id.title);
		
		history = (Button) findViewById(R.id.history);
		history.setVisibility(View.INVISIBLE);

		function = (Button) findViewById(R.id.function);
		function.setVisibility(View.INVISIBLE);
		
		v_line = (ImageView) findViewById(R.id.v_line);
		v_line.setVisibility(View.INVISIBLE);
		

		mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
		// Locale.US keeps the digits in the date ASCII whatever the device locale.
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		date = sdf.format(new Date());
		bt_comment = (Button) findViewById(R.id.bt_comment);
		bt_comment.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_comment);

		rb_summary = (RadioButton) findViewById(R.id.rb_summary);
		rb_tv_series = (RadioButton) findViewById(R.id.rb_tv_series);
		rb_comment = (RadioButton) findViewById(R.id.rb_comment);

		collection = (Button) findViewById(R.id.collection);
		collection.setOnClickListener(this);

		download = (Button) findViewById(R.id.download);
		download.setOnClickListener(this);

		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);

		ll_summary = (LinearLayout) findViewById(R.id.ll_summary);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_tv_series = (FrameLayout) findViewById(R.id.ll_tv_series);

		// The score button sits in a separately inflated header added to the comment list, so it
		// is found on that header view, not on the activity layout.
		view = LayoutInflater.from(PlayVideo.this).inflate(R.layout.title_play_video, null);
		btn_score = (Button) view.findViewById(R.id.btn_score);
		btn_score.setOnClickListener(this);
		mlistView = (ListView) findViewById(R.id.comment_list);
		mlistView.addHeaderView(view);
		play_video_group = (RadioGroup) findViewById(R.id.play_video_group);
		// Each tab shows its own panel, hides the other two and turns its label red; checking the
		// comment tab requests comments again each time.
		play_video_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rb_summary:
							rb_summary.setTextColor(getResources().getColor(R.color.red));
							rb_tv_series.setTextColor(getResources().getColor(R.color.gray));
							rb_comment.setTextColor(getResources().getColor(R.color.gray));
							ll_summary.setVisibility(View.VISIBLE);
							ll_comment.setVisibility(View.GONE);
							ll_tv_series.setVisibility(View.GONE);
							break;
						case R.id.rb_tv_series:
							rb_tv_series.setTextColor(getResources().getColor(R.color.red));
							rb_summary.setTextColor(getResources().getColor(R.color.gray));
							rb_comment.setTextColor(getResources().getColor(R.color.gray));
							ll_summary.setVisibility(View.GONE);
							ll_comment.setVisibility(View.GONE);
							ll_tv_series.setVisibility(View.VISIBLE);
							break;
						case R.id.rb_comment:
							rb_comment.setTextColor(getResources().getColor(R.color.red));
							rb_tv_series.setTextColor(getResources().getColor(R.color.gray));
							rb_summary.setTextColor(getResources().getColor(R.color.gray));
							ll_summary.setVisibility(View.GONE);
							ll_comment.setVisibility(View.VISIBLE);
							ll_tv_series.setVisibility(View.GONE);
							getComments();
							break;
						default:
							break;
						}
					}
				});

		findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Takes the UMeng social controller and the WeChat API object from the application for the
	 * share drawer.
	 */
	private void initShareTools() {
		mUMSocialServices = ((MyApplication) getApplication()).getController();
		mIWXAPI = ((MyApplication) getApplication()).getIWXAPI();
		
	}

	/**
	 * Rebuilds the series grid around a fresh list and VideoSeriesAdapter and wires both grids for
	 * paging and clicks; the series and info responses call it, and it must run before getTvData
	 * or getMovieData, which write into list and tv_adapter.
	 */
	private void before() {

		list_select = (ListView) mDrawerSelect.findViewById(R.id.list);
		grid_select = (GridView) mDrawerSelect.findViewById(R.id.gridview);

		gV_tv_series = (GridView) findViewById(R.id.gV_tv_series);
		list_tv_series = (ListView) findViewById(R.id.list_tv_series);

		list = new ArrayList<HashMap<String, Object>>();
		tv_adapter = new VideoSeriesAdapter(PlayVideo.this, list);
		list_tv_series.setVisibility(View.GONE);
		gV_tv_series.setVisibility(View.VISIBLE);
		gV_tv_series.setAdapter(tv_adapter);

		// Paging: when scrolling stops with the last item visible, index is advanced and the next
		// page is requested while index stays below totalPages; otherwise a "no more" toast shows
		// and index is rolled back, so the next attempt tests the same page.
		gV_tv_series.setOnScrollListener(new OnScrollListener() {
			private int visibleLastIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					// Example: first visible 10 with 12 visible gives visibleLastIndex 21; with 22
					// items, 21 >= 21, so the end has been reached.
					if (visibleLastIndex >= tv_adapter.getCount() - 1) {
						// isAdd makes getTvData and getMovieData append to the lists instead of
						// clearing them first.
						isAdd = true;

						index++;
						if (index < totalPages) {

							mNetHandler.sendEmptyMessage(GET_TV_SERIES_INFO);
						} else {

							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();
							index--;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex=firstVisibleItem +visibleItemCount-1;
			}
		});

		gV_tv_series.setOnItemClickListener(mOnItemClickListener);
		
		
		
		// The select drawer shows the grid form; the list form stays hidden.
		list_select.setVisibility(View.GONE);
		grid_select.setVisibility(View.VISIBLE);

		mSelectEpisodesAndDownloadAdapter = new SelectEpisodesAndDownloadAdapter(
				PlayVideo.this, mSelectEpisodesAndDownloadData);
		mSelectEpisodesAndDownloadAdapter.setIsName(isName);
		grid_select.setAdapter(mSelectEpisodesAndDownloadAdapter);

		grid_select.setOnScrollListener(new OnScrollListener() {
			private int visibleLastIndex;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (OnScrollListener.SCROLL_STATE_IDLE == scrollState) {
					if (visibleLastIndex >= mSelectEpisodesAndDownloadAdapter.getCount() - 1) {
						isAdd = true;

						index++;
						if (index < totalPages) {

							mNetHandler.sendEmptyMessage(GET_TV_SERIES_INFO);
						} else {

							Toast.makeText(MyApplication.getAppContext(),
									"没有更多信息了", Toast.LENGTH_SHORT).show();
							index--;
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleLastIndex=firstVisibleItem +visibleItemCount-1;
			}
		});

		grid_select.setOnItemClickListener(mOnItemClickListener);
	}

	/**
	 * Requests this video's comments for the category from the interface address registered as
	 * "n12_a"; without that address nothing is sent and no progress dialog appears. The response
	 * is URL-decoded and logged.
	 */
	private void getComments() {
		String host = ((MyApplication) getApplication())
				.getInterFace("n12_a");
		if (host == null) {
			return;
		}
		final Dialog dialog = MySystemManager.getProgressDialog(PlayVideo.this);
		dialog.show();
		StringBuffer buffer = new StringBuffer();
		buffer.append(host).append(MyApplication.FLAG_VERSION)
				.append("&nns_func=get_comments_by_video")
				.append("&nns_video_id=").append(mVideoInfo.getId())
				.append("&nns_video_type=0")
				.append("&nns_category_id=").append(categoryId);
		MySystemManager.parseJson(PlayVideo.this, buffer.toString(),
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (null != obj) {
							MyLogs.e(TAG, MySystemManager.urlDecode(obj.toString()));
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (dialog.isShowing())
							dialog.dismiss();
						MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
					}
				});
	}

	/**
	 * Starts the load chain; since the message goes through the queue, the request runs after
	 * onCreate returns.
	 */
	private void getVideoInfo() {
		Message msg = mNetHandler.obtainMessage();
		msg.what = GET_VIDEO_INFO;
		mNetHandler.sendMessage(msg);
	}

	/**
	 * Copies mVideoInfo into the titles and summary panel, showing null or the literal text "null"
	 * as empty, and stores name, description and thumbnail in MyApplication's static share fields.
	 */
	private void setVideoInfo() {
		if (mVideoInfo != null) {
			mTxtTitle.setText(mVideoInfo.getName());
			((TextView) mOverlayBuffer.findViewById(R.id.upcoming_title)).setText(mVideoInfo.getName());
			mTitle.setText(mVideoInfo.getName());
			if (mVideoInfo.getDirector() == null | "null".equals(mVideoInfo.getDirector())) {
				((TextView) ll_summary.findViewById(R.id.tv_director))
						.setText("");
			} else {
				((TextView) ll_summary.findViewById(R.id.tv_director))
						.setText(mVideoInfo.getDirector());
			}
			if (mVideoInfo.getRoleName() == null | "null".equals(mVideoInfo.getRoleName())) {
				((TextView) ll_summary.findViewById(R.id.tv_main_actors))
						.setText("");
			} else {
				((TextView) ll_summary.findViewById(R.id.tv_main_actors))
						.setText(mVideoInfo.getRoleName());
			}
			if (mVideoInfo.getUpdateTime() == null | "null".equals(mVideoInfo.getUpdateTime())) {
				((TextView) ll_summary.findViewById(R.id.tv_year)).setText("");
			} else {
				((TextView) ll_summary.findViewById(R.id.tv_year))
						.setText(mVideoInfo.getUpdateTime());
			}
			if (mVideoInfo.getZoom() == null | "null".equals(mVideoInfo.getZoom())) {
				((TextView) ll_summary.findViewById(R.id.tv_area)).setText("");
			} else {
				((TextView) ll_summary.findViewById(R.id.tv_area))
						.setText(mVideoInfo.getZoom());
			}
			if ("null".equals(mVideoInfo.getKind()) | mVideoInfo.getKind() == null) {
				((TextView) ll_summary.findViewById(R.id.tv_type)).setText("");
			} else {
				((TextView) ll_summary.findViewById(R.id.tv_type))
						.setText(mVideoInfo.getKind());
			}
			((TextView) ll_summary.findViewById(R.id.tv_desc)).setText(mVideoInfo.getDesc());
			((RatingBar) ll_summary.findViewById(R.id.ratingBar1))
					.setRating(mVideoInfo.getScore());
			ImageView video = (ImageView) ll_summary.findViewById(R.id.img_playvideo);
			String path = mVideoInfo.getThumb();
			ImageLoader.getInstance().displayImage(path, video);
			
			MyApplication.shareTitle =mVideoInfo.getName();
			MyApplication.shareContent =mVideoInfo.getDesc();
			MyApplication.imgUrl =mVideoInfo.getThumb();
			String path2 = mVideoInfo.getThumb();
			
			UMImage urlImage = new UMImage(PlayVideo.this, path2);
			MyApplication.uMImgBitmap=urlImage;
			
		}
	}

	/**
	 * Turns the contents array into episode maps appended to both list and
	 * mSelectEpisodesAndDownloadData, adds a VideoInfo per entry to items, and highlights the
	 * entry whose JSON "index" equals the current video's index. Returns list.
	 */
	private ArrayList<HashMap<String, Object>> getTvData(JSONArray arr) {
		int position=0;
		// Without isAdd the lists are emptied first, so a fresh load replaces entries instead of
		// duplicating them.
		if (!isAdd) {
			list.clear();
			mSelectEpisodesAndDownloadData.clear();
		}
		items = new Entities();

		for (int i = 0; i < arr.length(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			JSONObject jsobj = arr.optJSONObject(i);
			item.put("downloaded", false);
			// An episode counts as downloaded when a stored row's TABLE_DOWNLOAD[7] value equals
			// the entry's JSON "index"; a missing "index" is read as 0.
			for (HashMap<String, Object> map : downloadedData) {
				if (Integer.parseInt(""+map.get(
						MySQLiteOpenHelper.TABLE_DOWNLOAD[7])) == Integer
						.parseInt(jsobj.optString(
								"index", "0"))) {
					item.put("downloaded", true);
					break;
				}
			}
			// The map's "index" is the array position i, and later clicks read that value; the
			// display name is i + 1, so the first entry is "1".
			item.put("index", i);
			item.put("nodeId", jsobj.optString("nodeId", "0"));
			item.put("contId", jsobj.optString("contId", "0"));
			item.put("name", (i + 1) + "");
			item.put("reqPlayUrl", jsobj.optString("reqPlayUrl", "0"));
			videoInfo = new VideoInfo();
			videoInfo.setType(jsobj.optString("nodeId", "0"));
			videoInfo.setId(jsobj.optString("contId", "0"));
			videoInfo.setName((i + 1) + "");
			videoInfo.setThumb(jsobj.optString("image", "0"));

			list.add(item);
			items.addEntity(videoInfo);
			mSelectEpisodesAndDownloadData.add(item);

			// For the matching entry, tv_adapter highlights its list position. In name mode the
			// list adapter is told too; otherwise the grid selection moves only if the display
			// name also matches, and mCurPosition is then set to 0.
			if (mVideoInfo.getIndex()==Integer.parseInt(jsobj.optString(
					"index", "0"))) {
				tv_adapter.checkedOnly(list.indexOf(item));
				if (isName) {
					mSelectListAdapter.checkedOnly(list.indexOf(item));
				} else {
					if (mVideoInfo.getName().equals(videoInfo.getName())) {
						mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(i);						
						position=i;

						mCurPosition = 0;
					}
				}
			}

		}
		updateDownloaded();
		if(isName){
			mSelectListAdapter.notifyDataSetChanged();			
		}else{
			mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();			
		}
		// position stays 0 unless a name match set it, so with no match the first episode ends up
		// highlighted.
		tv_adapter.checkedOnly(position);
		tv_adapter.notifyDataSetChanged();

		return list;
	}

	/**
	 * Each click first rebuilds the share text and image from the current video, replacing any
	 * value update() stored, then dispatches on the clicked view's id.
	 */
	@Override
	public void onClick(View v) {
		shareContent = mVideoInfo.getName();
		String path = mVideoInfo.getThumb();
		shareImage = new UMImage(PlayVideo.this, path);
		switch (v.getId()) {
		case R.id.btn_score:
			addScore();
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.collection:
			collect();
			break;
		case R.id.download:
			// Opens DownloadVideo only once episode data has loaded, passing the video, the
			// name-mode flag and the episode maps; before that the button does nothing.
			if (mSelectEpisodesAndDownloadData != null&&mSelectEpisodesAndDownloadData.size()>0) {
				Intent intent=new Intent();
				intent.putExtra("video", mVideoInfo);
				intent.putExtra("isName", isName);
				intent.setClass(PlayVideo.this, DownloadVideo.class);
				intent.putExtra("sets", mSelectEpisodesAndDownloadData);
				startActivity(intent);
			}
			break;
		case R.id.btn_share:
			((MyApplication) getApplication()).share(PlayVideo.this);
			break;
		case R.id.bt_comment:
			// Blank or whitespace-only input is rejected; otherwise the text is added to the local
			// comment list under a fixed guest name with today's date, the list scrolls to it and
			// the box is cleared.
			if (et_comment.getText().toString().trim().equals("")) {
				Toast.makeText(PlayVideo.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img_video", R.drawable.head_picture);
				map.put("txt_name", "游客");
				map.put("txt_time", date);
				map.put("txt_content", et_comment.getText().toString());
				listComment.add(map);
				adapter.notifyDataSetChanged();
				mlistView.setSelection(listComment.size() - 1);
				et_comment.setText("");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the star rating cast to int (3.5 becomes 3) with device and user identifiers; a
	 * response without "state" counts as 2 and gets the failure toast.
	 */
	private void addScore() {
		// 返回 state：0 打分成功，1 重复打分，其他为失败
		final Dialog dialog = MySystemManager.getProgressDialog(this);
		dialog.show();
		MySystemManager.parseJson(this, HOME_SCORE + "&WD_UUID="
				+ MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(getApplicationContext()).getUserName() + "&objectId="
				+ mVideoInfo.getId() + "&score="
				+ (int) mRatingBar.getRating(), new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				if (dialog.isShowing())
					dialog.dismiss();
				if (obj != null) {
					MyLogs.e(TAG, obj.toString());
					int state = obj.optInt("state", 2);
					if (state == 0) {
						Toast.makeText(MyApplication.getAppContext(), "打分成功", Toast.LENGTH_SHORT)
								.show();
					} else if (state == 1) {
						Toast.makeText(MyApplication.getAppContext(), "不要重复打分",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyApplication.getAppContext(), "打分失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing())
					dialog.dismiss();
				MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Adds the video to favorites. resultCode 1 reports success and 2 that it was already added;
	 * anything else, including a missing code read as 0, reports failure. A network error only
	 * closes the dialog and logs.
	 */
	private void collect() {
		final Dialog dialog = MySystemManager.getProgressDialog(this);
		dialog.show();
		MySystemManager.parseJson(this, HOME_FAVORITE + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName()
				+ "&WD_CLIENT_TYPE=03"
				+ "&WD_UUID=" + MyApplication.MAC_ADDRESS
				+ "&mn="+mVideoInfo.getType()+"&n="+mVideoInfo.getType() + "&c=" + mVideoInfo.getId()
				+ "&isLive=0", new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				if (dialog.isShowing())
					dialog.dismiss();
				if (obj != null) {
					int resultCode=obj.optInt("resultCode");
					if(resultCode==1){
						Toast.makeText(MyApplication.getAppContext(),
								"加入收藏成功", Toast.LENGTH_SHORT).show();
					}else if(resultCode==2){
						Toast.makeText(MyApplication.getAppContext(),
								"已加入收藏，请到收藏界面管理", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyApplication.getAppContext(),
								"加入收藏失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (dialog.isShowing())
					dialog.dismiss();
				MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
			}
		});

	}

	/**
	 * Reports the watch position when the screen is destroyed; mCurTime is in milliseconds and is
	 * sent in whole seconds, e.g. 95,400 becomes 95.
	 */
	private void addPlaylist() {

		String openUrl = HOME_HOST + "c=" + mVideoInfo.getId() + "&endTime="
				+ (mCurTime / 1000) + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName() + "&totalTime="
				+ "&WD_UUID=" + MyApplication.MAC_ADDRESS
				+ "&WD_CLIENT_TYPE=03"+"&n="+mVideoInfo.getType();
		MySystemManager.parseJson(this, openUrl, new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				if (obj != null) {
					String result = obj.optString("resultCode", "");
					if (result.equals("1")) {

					} else {

					}
				}
			}
		}, null);
	}

	/**
	 * Appends the current time in milliseconds to type, or uses the time alone when type is null.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Plays the episode at position: highlights it in the grid and the active select adapter,
	 * restarts from 0 and requests a play address from that row's reqPlayUrl.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		tv_adapter.checkedOnly(position);

		if (isName) {
			mSelectListAdapter.checkedOnly(position);
		} else {
			mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(position);
			mCurPosition = position;
		}
		mCurTime = 0;
        Message msg = mNetHandler.obtainMessage();
        msg.what = GET_OPEN_URL;
		mVideoInfo.setUrlBase(list.get(position).get("reqPlayUrl") + "");

        mNetHandler.sendMessage(msg);
	}

	// media player

	private int mUiVisibility = -1;
	/**
	 * Requested in initPlayer; while it equals SENSOR, locking pins the current orientation and
	 * unlocking returns control to the sensor.
	 */
	private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

	private boolean mDisplayRemainingTime = false;
	private ImageButton mLock;
	private boolean mIsLocked = false;
	private TextView mTime, mSysTime, mLength, mInfo, mTitle;
	private SeekBar mSeekbar, mVolumeSeekbar;
	/**
	 * The overlay hides 15 s after the last interaction; OVERLAY_INFINITE is one hour, used while
	 * the seek bar or wheel is held so the overlay stays up.
	 */
	private static final int OVERLAY_TIMEOUT = 15000;
	private static final int OVERLAY_INFINITE = 3600000;
	/**
	 * Codes handled by VideoPlayerHandler through mHandler.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	private static final int SURFACE_SIZE = 3;
	private static final int FADE_OUT_INFO = 4;
	private static final int REQUESTED_SENSOR = 5;
	private static final int CHANGE_VIDEO =6;
	/**
	 * Tags stored on the four drawer checkboxes and read back in mOnCheckedChangeListener to
	 * choose the drawer action.
	 */
	private static final int MODEL = 1;
	private static final int SHARE = 2;
	private static final int EPISODES = 3;
	private static final int DOWNLOAD = 4;

	private View mOverlayBuffer, mOverlayPlayer, mOverlayHeader,
			mOverlayLock,mOverlayVolume;
	private View mOverlayInterface, mOverlayProgress, mOverlayDrawer,
			mOverlayContent, mOverlayTitle;
	/**
	 * True while the control overlay is visible; showOverlay and hideOverlay change visibility
	 * only when it flips, and unlockScreen clears it to force a full redraw.
	 */
	private boolean mShowing;
	private VideoView mSurface;
	private IPlayerControl mControls;
	/**
	 * Portrait player height from an integer resource; onTouchEvent reads the same resource to
	 * find where the player ends.
	 */
	private int mIntPlayerPorHeight = 0;
	private int mIntScreenWidth = 0, mIntScreenHeight = 0;
	/**
	 * Brightness is seeded from the system setting only on the first brightness gesture.
	 */
	private boolean mIsFirstBrightnessGesture = true;

	/**
	 * Builds the player: measures the screen, sizes the portrait player, wires the overlays,
	 * drawers, control bar, seek and volume bars and VideoView listeners, and syncs the volume bar
	 * with the music stream.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initPlayer() {

		mIntScreenHeight = CommonUtils.getScreenHeight(mActivity);
		mIntScreenWidth = CommonUtils.getScreenWidth(mActivity);
		mIntPlayerPorHeight = getResources().getInteger(R.integer.small_player_height);
		// With mScreenOrientation at its initial SCREEN_ORIENTATION_SENSOR, the first branch is
		// taken and sensor orientation is requested.
		setRequestedOrientation((mScreenOrientation != 100) ? mScreenOrientation : getScreenOrientation());
		// On ICS and later, a change in system UI visibility resizes the surface for portrait and,
		// when the bars return while the overlay is hidden, shows it; mUiVisibility starts at -1
		// so only real changes count.
		if (Util.isICSOrLater()) {
			getWindow().getDecorView().findViewById(android.R.id.content)
					.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
								@Override
								public void onSystemUiVisibilityChange(int visibility) {
									if (visibility != mUiVisibility) {
										changeSurfaceSize(Configuration.ORIENTATION_PORTRAIT);
										if (visibility == View.SYSTEM_UI_FLAG_VISIBLE && mShowing == false)
											showOverlay();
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

		mOverlayTitle = findViewById(R.id.title_layout);
		mOverlayContent = findViewById(R.id.overlay_content);

		// 竖屏播放器高度
		mOverlayPlayer = findViewById(R.id.overlay_player);
		mOverlayPlayer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, mIntPlayerPorHeight));

		mOverlayBuffer = findViewById(R.id.player_overlay_buffer);

		mOverlayVolume = findViewById(R.id.player_overlay_volume);
		mOverlayVolume.setVisibility(View.GONE);
		
		mDrawerModeShare= (SlidingDrawer) findViewById(R.id.mode_share_drawer);
		mDrawerSelect= (SlidingDrawer) findViewById(R.id.select_drawer);
		// Must run after both drawers are found, since it calls lock() on them before wiring the
		// checkboxes.
		setDrawerData();
		mTitle = (TextView) findViewById(R.id.player_overlay_title);
		mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
		
		btn_back = (Button) findViewById(R.id.player_overlay_back);
		btn_back.setOnClickListener(mExitFullScreenListener);
		mOverlayHeader.setVisibility(View.GONE);
		mTime = (TextView) findViewById(R.id.player_overlay_time);
		mTime.setOnClickListener(mRemainingTimeListener);

		mLength = (TextView) findViewById(R.id.player_overlay_length);
		mLength.setOnClickListener(mRemainingTimeListener);

		mInfo = (TextView) findViewById(R.id.player_overlay_info);
		mEnableBrightnessGesture = true;

		// The control bar is built in code and added to the player_control container; its
		// callbacks arrive in mPlayerControlListener.
		mControls = new PlayerControlClassic(this);
		mControls.setOnPlayerControlListener(mPlayerControlListener);
		FrameLayout mControlContainer = (FrameLayout) findViewById(R.id.player_control);
		mControlContainer.addView((View) mControls);

		mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
		mLock.setOnClickListener(mLockListener);

		mSize = (ImageButton) findViewById(R.id.player_overlay_size);
		mSize.setOnClickListener(mSizeListener);

		mSurface = (VideoView) findViewById(R.id.player_surface);
		mSurface.setOnPreparedListener(mOnPreparedListener);
		mSurface.setOnErrorListener(mOnErrorListener);
		mSurface.setOnCompletionListener(mOnCompletionListener);

		mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);
		
		mVolumeSeekbar = (SeekBar) findViewById(R.id.volume_seekbar);
		mVolumeSeekbar.setOnSeekBarChangeListener(mVolumeSeekListener);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioMax = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVol = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Bar progress is the stream volume scaled to the bar's range, e.g. volume 7 of 15 on a
		// 100-step bar gives 46.
		mVolumeSeekbar.setProgress((int) (mVol * mVolumeSeekbar.getMax()/mAudioMax));
		
		// Hardware volume keys on this screen adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	/**
	 * Calls lock() on both drawers and tags each checkbox with its drawer action; the shared
	 * mode/share list starts on the quality adapter.
	 */
	private void setDrawerData() {
		mDrawerModeShare.lock();
		mDrawerSelect.lock();
		chk_model= (CheckBox) findViewById(R.id.mode);
		chk_model.setTag(MODEL);
		chk_model.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chk_share= (CheckBox) findViewById(R.id.share);
		chk_share.setTag(SHARE);
		chk_share.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chk_episodes= (CheckBox) findViewById(R.id.select_channel);
		chk_episodes.setBackgroundResource(R.drawable.chk_episodes_select_bg);
		chk_episodes.setTag(EPISODES);
		chk_episodes.setOnCheckedChangeListener(mOnCheckedChangeListener);
		chk_download= (CheckBox) findViewById(R.id.select_download);
		chk_download.setTag(DOWNLOAD);
		chk_download.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		lVi_modeShare = (ListView) findViewById(R.id.mode_share_content);
		lVi_modeShare.setAdapter(mModelAdapter);
		lVi_modeShare.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * Every checkbox change, checked or unchecked, runs the drawer action and restarts the overlay
	 * timeout.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int tag=(Integer)buttonView.getTag();
			drawerAction(tag,isChecked);
			showOverlay();
		}
	};
	/**
	 * Checking a box first swaps the shared list's adapter, then unchecks the other boxes and
	 * opens its drawer. Each uncheck re-enters here with isChecked false, which closes that tag's
	 * drawer and sets open to 0, so open() and open = 1 must follow the unchecks. Example:
	 * checking MODEL while SHARE is checked closes mDrawerModeShare through SHARE, then reopens
	 * it.
	 */
	protected void drawerAction(int tag, boolean isChecked) {
		if(isChecked){
			changeData(tag);			
			switch (tag) {
			case MODEL:
				if(chk_share.isChecked()){
					chk_share.setChecked(false);
				}
				if(chk_episodes.isChecked()){
					chk_episodes.setChecked(false);
				}
				if(chk_download.isChecked()){
					chk_download.setChecked(false);
				}
				mDrawerModeShare.open();
				open=1;
				break;
			case SHARE:
				if(chk_model.isChecked()){
					chk_model.setChecked(false);
				}
				if(chk_episodes.isChecked()){
					chk_episodes.setChecked(false);
				}
				if(chk_download.isChecked()){
					chk_download.setChecked(false);
				}
				mDrawerModeShare.open();
				open=1;
				break;
			// EPISODES and DOWNLOAD share mDrawerSelect; the adapter's download flag decides
			// whether a tap there plays or downloads.
			case EPISODES:
				if(isName){
					mSelectListAdapter.setIsDownload(false);					
				}else{
					mSelectEpisodesAndDownloadAdapter.setIsDownload(false);					
				}
				if(chk_share.isChecked()){
					chk_share.setChecked(false);
				}
				if(chk_model.isChecked()){
					chk_model.setChecked(false);
				}
				if(chk_download.isChecked()){
					chk_download.setChecked(false);
				}
				mDrawerSelect.open();
				open=1;
				break;
			case DOWNLOAD:
				if(isName){
					mSelectListAdapter.setIsDownload(true);					
				}else{
					mSelectEpisodesAndDownloadAdapter.setIsDownload(true);					
				}
				if(chk_share.isChecked()){
					chk_share.setChecked(false);
				}
				if(chk_episodes.isChecked()){
					chk_episodes.setChecked(false);
				}
				if(chk_model.isChecked()){
					chk_model.setChecked(false);
				}
				mDrawerSelect.open();
				open=1;
				break;
			}
		}else{
			switch (tag) {
			case MODEL:
			case SHARE:
				mDrawerModeShare.close();
				open=0;
				break;
			case EPISODES:
			case DOWNLOAD:
				mDrawerSelect.close();
				open=0;
				break;
			}
		}
	}
	/**
	 * Only MODEL and SHARE swap the shared list's adapter; other tags leave it as it is.
	 */
	private void changeData(int tag){
		switch (tag) {
		case MODEL:
			lVi_modeShare.setAdapter(mModelAdapter);
			break;
		case SHARE:
			lVi_modeShare.setAdapter(mShareAdapter);
			break;
		}
	}

	/**
	 * Returns a Surface.ROTATION_* value, read through reflection on getRotation from FROYO on, or
	 * 0 if that call fails, and through getOrientation before FROYO.
	 */
	@SuppressWarnings("deprecation")
	private int getScreenRotation() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			try {
				Method m = display.getClass().getDeclaredMethod("getRotation");
				return (Integer) m.invoke(display);
			} catch (Exception e) {
				return 0;
			}
		else
			return display.getOrientation();
	}

	/**
	 * Maps the current rotation to the orientation that keeps the screen as it is; reverse values
	 * need FROYO, older releases get the plain ones, and rotations not listed fall to landscape
	 * through the default label.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getScreenOrientation() {
		switch (getScreenRotation()) {
		case Surface.ROTATION_270:
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		default:
		case Surface.ROTATION_90:
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		case Surface.ROTATION_180:
			return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		case Surface.ROTATION_0:
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
	}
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
	 * Landscape goes full screen with the header, volume, drawer and lock overlays and a full-size
	 * player; portrait restores the title, content and fixed-height player. Both then resize the
	 * surface and show the overlay.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MyLogs.e(TAG,"onConfigurationChanged");
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mSize.setBackgroundResource(R.drawable.ic_size);
				mOverlayHeader.setVisibility(View.VISIBLE);
				mOverlayTitle.setVisibility(View.GONE);
				mOverlayContent.setVisibility(View.GONE);
				mOverlayVolume.setVisibility(View.VISIBLE);
				mOverlayDrawer.setVisibility(View.VISIBLE);
				mOverlayLock.setVisibility(View.VISIBLE);
				mOverlayPlayer.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				mSize.setBackgroundResource(R.drawable.btn_full_size_bg);
				mOverlayHeader.setVisibility(View.GONE);
				mOverlayTitle.setVisibility(View.VISIBLE);
				mOverlayContent.setVisibility(View.VISIBLE);
				mOverlayVolume.setVisibility(View.GONE);
				mOverlayDrawer.setVisibility(View.GONE);
				mOverlayLock.setVisibility(View.GONE);
				mOverlayPlayer.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT,
						getResources().getInteger(R.integer.small_player_height)));
			}
			changeSurfaceSize(newConfig.orientation);
			showOverlay();
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sets the surface buffer size: portrait uses screen width by portrait player height,
	 * landscape uses the height and width measured in initPlayer, swapped. Any other value only
	 * invalidates.
	 */
	private void changeSurfaceSize(int screenOrientation) {

		if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
			mSurface.getHolder().setFixedSize(mIntScreenWidth,
					mIntPlayerPorHeight);
			mSurface.setVideoLayout(1);
			
		} else if(screenOrientation == Configuration.ORIENTATION_LANDSCAPE){
			mSurface.getHolder().setFixedSize(mIntScreenHeight,
					mIntScreenWidth);
			mSurface.setVideoLayout(1);
			
		}
		mSurface.invalidate();
		 
		Log.e(TAG,"changeSurfaceSize");
	}
	
	/**
	 * Shows the controls for the default 15 s.
	 */
	private void showOverlay() {
		showOverlay(OVERLAY_TIMEOUT);
	}

	/**
	 * Starts the progress tick, makes the overlay visible if it is hidden (the header, lock and
	 * drawer parts only in landscape rotations) and reschedules FADE_OUT; a timeout of 0 leaves
	 * any pending fade as it is. It then syncs the play/pause button.
	 */
	@SuppressWarnings("deprecation")
	private void showOverlay(int timeout) {
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		if (!mShowing) {
			mShowing = true;
			mOverlayInterface.setVisibility(View.VISIBLE);
			dimStatusBar(false);
			switch (getScreenRotation()) {
			case Surface.ROTATION_180:
			case Surface.ROTATION_0:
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

			mOverlayProgress.setVisibility(View.VISIBLE);

		}
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (timeout != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, timeout);
		}
		updateOverlayPausePlay();
	}

	/**
	 * 1 while a drawer was opened through a checkbox, 0 otherwise; hideOverlay checks it to close
	 * drawers first.
	 */
	private int open=0;
	/**
	 * With a drawer open, it unchecks the boxes (each change re-runs drawerAction and showOverlay,
	 * so mShowing is then true), closes both drawers and hides the landscape extras. Then, if the
	 * overlay is showing, it stops the tick and hides the overlay, fading it only for automatic
	 * hides while unlocked.
	 */
	private void hideOverlay(boolean fromUser) {
		if (open==1) {
			if(chk_model.isChecked()){
				chk_model.setChecked(false);
			}
			if(chk_episodes.isChecked()){
				chk_episodes.setChecked(false);
			}
			if(chk_download.isChecked()){
				chk_download.setChecked(false);
			}
			mDrawerModeShare.close();
			mDrawerSelect.close();
			mOverlayHeader.setVisibility(View.GONE);
			mOverlayTitle.setVisibility(View.GONE);
			mOverlayContent.setVisibility(View.GONE);
			mOverlayVolume.setVisibility(View.GONE);
			mOverlayDrawer.setVisibility(View.GONE);
			mOverlayLock.setVisibility(View.GONE);
			open=0;
			
		}
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			Log.i(TAG, "remove View!");
			if (!fromUser && !mIsLocked) {
				mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(
						this, android.R.anim.fade_out));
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

	/**
	 * Acts only on Honeycomb or later devices with a navigation bar; dim false clears the flags,
	 * dim true uses low profile on combined-bar devices and hides navigation otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dimStatusBar(boolean dim) {
		if (!Util.isHoneycombOrLater() || !Util.hasNavBar())
			return;
		int visibility = 0;
		if (dim)
			visibility = Util.hasCombBar() ? View.SYSTEM_UI_FLAG_LOW_PROFILE
					: View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		mSurface.setSystemUiVisibility(visibility);
	}


	/**
	 * Pushes the player position into the seek bar and time labels and returns it in milliseconds;
	 * seeking is enabled only with a positive duration. With remaining time on, length 600,000 and
	 * position 150,000 show "- " plus the text for 450,000.
	 */
	private int setOverlayProgress() {
		int time = mSurface.getCurrentPosition();
		int length = mSurface.getDuration();
		
		mControls.setSeekable(length > 0);

		mSeekbar.setMax(length);
		mSeekbar.setProgress(time);

		mSysTime.setText(DateFormat.getTimeFormat(PlayVideo.this).format(
				new Date(System.currentTimeMillis())));
		mTime.setText(Util.millisToString(time));
		mLength.setText(mDisplayRemainingTime && length > 0 ? "- "
				+ Util.millisToString(length - time) : Util.millisToString(length));

		return time;
	}

	/**
	 * The tick in VideoPlayerHandler keeps going only while this holds, so pausing, hiding or
	 * dragging stops it until showOverlay starts it again.
	 */
	private boolean canShowProgress() {
		return mSurface != null && !mDragging && mShowing
				&& mSurface.isPlaying();
	}

	private void fadeOutInfo() {
		if (mInfo.getVisibility() == View.VISIBLE)
			mInfo.startAnimation(AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out));
		mInfo.setVisibility(View.INVISIBLE);
	}

	private OnErrorListener mOnErrorListener = new OnErrorListener() {

		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			
			return true;
		}
		
	};

	/**
	 * The play/pause button mirrors the player's state; nothing happens before the surface exists.
	 */
	private void updateOverlayPausePlay() {
		if (mSurface == null)
			return;

		mControls.setState(mSurface.isPlaying());
	}

	/**
	 * Shows text with no timer and cancels a pending FADE_OUT_INFO, so the text stays until
	 * hideInfo.
	 */
	private void showInfo(String text) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
	}

	/**
	 * Fades the info text after delay ms through FADE_OUT_INFO; the form without arguments hides
	 * it at once.
	 */
	private void hideInfo(int delay) {
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
	}

	private void hideInfo() {
		hideInfo(0);
	}

	/**
	 * The header back button leaves full screen the same way onBackPressed does in landscape.
	 */
	private final View.OnClickListener mExitFullScreenListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				hideOverlay(true);
				Message msg = mHandler.obtainMessage(REQUESTED_SENSOR);
				mHandler.sendMessageDelayed(msg, 2000);
		}

	};
	private ImageButton mSize;

	/**
	 * Toggles full screen by forcing the opposite orientation; 2000 ms later REQUESTED_SENSOR
	 * hands orientation back to the sensor.
	 */
	private final View.OnClickListener mSizeListener = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			
			switch (getScreenRotation()) {
			case Surface.ROTATION_180:
			case Surface.ROTATION_0:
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
				Message msg2 = mHandler.obtainMessage(REQUESTED_SENSOR);
				mHandler.sendMessageDelayed(msg2, 2000);
				mSize.setBackgroundResource(R.drawable.ic_size);
				
				break;
			}
		}

	};

	/**
	 * Tapping either time label flips between total length and remaining time.
	 */
	private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDisplayRemainingTime = !mDisplayRemainingTime;
			showOverlay();
		}

	};

	private final OnPlayerControlListener mPlayerControlListener = new OnPlayerControlListener() {

		@Override
		public void onPlayPause() {
			// Toggles playback, then restarts the overlay timeout.
			if (mSurface.isPlaying())
				mSurface.pause();
			else{
				mSurface.start();
			}
			showOverlay();
		}

		@Override
		public void onSeek(int delta) {
			// Relative seek, ignored without a positive duration; the target is clamped at 0, e.g.
			// position 4,000 with delta -10,000 seeks to 0.
			if (mSurface.getDuration() > 0) {
				long position = mSurface.getCurrentPosition() + delta;
				if (position < 0)
					position = 0;
				mSurface.seekTo(position);
				showOverlay();
			}
		}

		@Override
		public void onSeekTo(long position) {
			if (mSurface.getDuration() > 0) {
				mSurface.seekTo(position);
				mTime.setText(Util.millisToString(position));
			}
		}

		// Keeps the overlay up for the whole wheel drag and returns the starting position.
		@Override
		public long onWheelStart() {
			showOverlay(OVERLAY_INFINITE);

			return mSurface.getCurrentPosition();
		}

		@Override
		public void onShowInfo(String info) {
			// A null info ends the info text and restarts the normal overlay timeout.
			if (info != null)
				showInfo(info);
			else {
				hideInfo();
				showOverlay();
			}
		}
	};

	/**
	 * Flips the lock; lockScreen hides the overlay and unlockScreen shows it.
	 */
	private final View.OnClickListener mLockListener = new View.OnClickListener() {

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

	/**
	 * While locked, pins the current orientation (only in sensor mode) and hides the controls.
	 */
	@SuppressWarnings("deprecation")
	private void lockScreen() {
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			setRequestedOrientation(getScreenOrientation());

		mLock.setBackgroundResource(R.drawable.ic_lock_glow);
		hideOverlay(true);
	}

	private void unlockScreen() {
		if (mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		mLock.setBackgroundResource(R.drawable.ic_lock);
		// Clearing mShowing forces showOverlay to rebuild the visible parts.
		mShowing = false;
		showOverlay();
	}

	/**
	 * Both overloads, with a string or a resource id, fade the text after duration ms.
	 */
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
	 * onPrepared hides the buffer layer once the stream is ready.
	 */
	public void showBufferLayer() {
		mOverlayBuffer.setVisibility(View.VISIBLE);
	}
	public void hideBufferLayer() {
		mOverlayBuffer.setVisibility(View.GONE);
	}

	/**
	 * Trackball movement only shows the overlay and is consumed.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		showOverlay();
		return true;
	}

	/**
	 * Gestures run from the down point: mostly vertical moves (ratio above 2) change volume on the
	 * right half or brightness on the left half. Mostly horizontal moves (ratio at most 0.5 and at
	 * least 1 cm) seek, shown while moving and applied on release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 竖屏时触点落在播放器下方的内容区域，不处理手势
		if (mOverlayContent.getVisibility() == View.VISIBLE
				&& event.getY() > mOverlayTitle.getHeight()
						+ getResources().getInteger(R.integer.small_player_height))
			return false;

		DisplayMetrics screen = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(screen);

		// Set once from the smaller screen side, e.g. 1080 on a 1080 by 1920 screen.
		if (mSurfaceYDisplayRange == 0)
			mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

		// Offsets are measured from the ACTION_DOWN point, so during a move they are totals for
		// the gesture; on ACTION_DOWN itself they use the old origin and are not used.
		float y_changed = event.getRawY() - mTouchY;
		float x_changed = event.getRawX() - mTouchX;

		// 纵向与横向位移之比，用来区分上下滑动和左右滑动
		float coef = Math.abs(y_changed / x_changed);
		// 横向滑动距离（厘米）
		float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);

		// A zero horizontal offset makes coef infinite, so the move counts as vertical; zero on
		// both axes gives NaN, which fails every comparison below.
		switch (event.getAction()) {
		// Down records the start point, the current volume (refreshing the volume bar) and the
		// player position that a seek gesture starts from.
		case MotionEvent.ACTION_DOWN:
			mTouchY = event.getRawY();
			mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mVolumeSeekbar.setProgress((int) (mVol * mVolumeSeekbar.getMax() / mAudioMax));
			mIsAudioOrBrightnessChanged = false;
			mTouchX = event.getRawX();
			mCurrentTime = mSurface.getCurrentPosition();
			break;
		case MotionEvent.ACTION_UP:
			// A plain tap, one that changed neither volume nor brightness, toggles the overlay.
			if (!mIsAudioOrBrightnessChanged) {
				if (!mShowing) {
					showOverlay();
				} else {
					hideOverlay(true);
				}
			}
			doSeekTouch(mCurrentTime, coef, xgesturesize, true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Vertical means the vertical offset is over twice the horizontal; mTouchX is the down
			// point, so the side chosen holds for the whole gesture, and with brightness gestures
			// off the whole width adjusts volume.
			if (coef > 2) {
				// 右半屏调音量，左半屏调亮度
				if (!mEnableBrightnessGesture || mTouchX > (screen.widthPixels / 2)) {
					doVolumeTouch(y_changed);
				}
				if (mEnableBrightnessGesture && mTouchX < (screen.widthPixels / 2)) {
					doBrightnessTouch(y_changed);
				}
				if (Util.hasNavBar())
					showOverlay();
			}
			doSeekTouch(mCurrentTime, coef, xgesturesize, false);
			break;
		}
		// Returns true only after a volume or brightness change, so plain taps are reported as not
		// consumed.
		return mIsAudioOrBrightnessChanged;
	}

	/**
	 * Computes a seek target from the horizontal distance in centimetres, clamps it to the media
	 * and shows it; playback moves only when seek is true, on release.
	 */
	private void doSeekTouch(long time, float coef, float gesturesize, boolean seek) {
		// 只处理横向滑动且距离不少于 1 厘米的手势
		if (mEnableWheelbar || coef > 0.5 || Math.abs(gesturesize) < 1)
			return;

		if (!mShowing)
			showOverlay();

		long length = mSurface.getDuration();

		// The jump grows with the fourth power of distance plus a 3 s base: 4 cm gives 1,800,000 ×
		// 0.0625 + 3,000 = 115,500 ms forward, and -2 cm gives about -10,031 ms.
		int jump = (int) (Math.signum(gesturesize) * ((1800000 * Math.pow((gesturesize / 8), 4)) + 3000));

		// Keeps the target between 0 and the duration, e.g. at 590,000 of 600,000 a jump of
		// 115,500 becomes 10,000.
		if ((jump > 0) && ((time + jump) > length))
			jump = (int) (length - time);
		if ((jump < 0) && ((time + jump) < 0))
			jump = (int) -time;

		if (seek)
			mPlayerControlListener.onSeekTo(time + jump);

		showInfo(String.format("%s (%s)", Util.millisToString(time + jump), Util.millisToString(length)), 1000);
		setOverlayProgress();
	}

	/**
	 * Drag distance over mSurfaceYDisplayRange maps onto the full volume range, with upward
	 * raising it: with range 1080 and 15 steps, dragging up 216 px gives +3 from the volume at
	 * touch-down, clamped to 0 to 15. Moves that round to 0 change nothing.
	 */
	private void doVolumeTouch(float y_changed) {
		int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
		if (delta != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			mVolumeSeekbar.setProgress(mVolumeSeekbar.getMax() * vol / mAudioMax);
			mIsAudioOrBrightnessChanged = true;
			showInfo(getString(R.string.volume) + '\u00A0'
					+ Integer.toString(vol), 1000);
		}
	}

	/**
	 * Seeds the window brightness from the system setting, scaled from 0–255 to 0–1, or 0.01 when
	 * the setting is missing, so later deltas start from the visible level.
	 */
	private void initBrightnessTouch() {
		float brightnesstemp = 0.01f;
		try {
			brightnesstemp = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (Settings.SettingNotFoundException e) {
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

		// A full-range drag moves brightness by 0.07, clamped between 0.01 and 1; the shown level
		// is the value times 15, rounded, e.g. 0.5 shows 8.
		float delta = -y_changed / mSurfaceYDisplayRange * 0.07f;

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);

		getWindow().setAttributes(lp);
		showInfo(getString(R.string.brightness) + '\u00A0'
				+ Math.round(lp.screenBrightness * 15), 1000);
	}
	
	/**
	 * Seek bar values are milliseconds, since setOverlayProgress sets its max to the duration.
	 */
	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mDragging = true;
			showOverlay(OVERLAY_INFINITE);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			mDragging = false;
			showOverlay();
			hideInfo();
			hideOverlay(true);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags seek; updates from the tick fall through. When the player is not
			// playing, CHANGE_VIDEO reloads mPath.
			if (fromUser) {
				mSurface.seekTo(progress);
				setOverlayProgress();
				mTime.setText(Util.millisToString(progress));
				showInfo(Util.millisToString(progress));
				if(!mSurface.isPlaying()){
					mHandler.sendEmptyMessage(CHANGE_VIDEO);
				}
			}
		}
	};
	/**
	 * Bar position scales to stream steps with integer math, e.g. progress 40 of 100 with 15 steps
	 * gives 6.
	 */
	private final SeekBar.OnSeekBarChangeListener mVolumeSeekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				int delta = mAudioMax * progress / seekBar.getMax();
				int vol = Math.min(Math.max(delta, 0), mAudioMax);
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
				mIsAudioOrBrightnessChanged = true;
				showInfo(getString(R.string.volume) + '\u00A0'
						+ Integer.toString(vol), 1000);
			}
		}
	};
	IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(IMediaPlayer mp) {
			MyLogs.d(TAG, "onSeekComplete");
		}
	};
	/**
	 * Pauses when buffering starts and resumes when buffering ends.
	 */
	private OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
		
		@Override
		public boolean onInfo(IMediaPlayer mp, int what, int extra) {
			if (mSurface != null) {
				if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
					mSurface.pause();
				} else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mSurface.start();
				}
			}
			return true;
		}
	};
	IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int percent) {
			MyLogs.d(TAG, "onBufferingUpdate percent:" + percent);

		}
	};

	/**
	 * Auto-advance moves to the next position in list and requests its play address from 0; with 5
	 * entries, finishing position 4 gives 5, which fails the bound, so nothing more is requested.
	 */
	IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(IMediaPlayer mp) {
			MyLogs.d(TAG, "onCompletion called");
			mCurPosition++;
			if(mCurPosition>=0&mCurPosition<list.size()){
				tv_adapter.checkedOnly(mCurPosition);
				if (isName) {
					mSelectListAdapter.checkedOnly(mCurPosition);
				} else {
					mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(mCurPosition);
				}
				mCurTime = 0;

		        Message msg = mNetHandler.obtainMessage();
		        msg.what = GET_OPEN_URL;
				mVideoInfo.setId(list.get(mCurPosition).get("contId") + "");
				mVideoInfo.setUrlBase(list.get(mCurPosition).get("reqPlayUrl") + "");
		        mNetHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * When ready, hides the buffering views and the overlay and seeks to mCurTime: 0 for a new
	 * episode, or the saved position after a quality change or a resume.
	 */
	IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(IMediaPlayer mp) {
			hideBufferLayer();
			mProgressBar.setVisibility(View.INVISIBLE);
			hideOverlay(true);

			mSurface.seekTo(mCurTime);
		}
	};
	/**
	 * Shows the controls whenever the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		showOverlay();
	}

	/**
	 * Saves the position before pausing, so onPrepared can seek back after onResume reloads the
	 * stream.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mCurTime = mSurface.getCurrentPosition();
		mSurface.pause();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reports the saved position, detaches this download listener and stops playback, then calls
	 * MySystemManager.volleyClear.
	 */
	@Override
	protected void onDestroy() {
		
		addPlaylist();
		mDownloadManager.removeOnGetPlayLinkListener(this);
		mSurface.stopPlayback();
		MySystemManager.volleyClear();
		super.onDestroy();
	}
	/**
	 * Runs the three network steps on the looper of the thread that built the activity, each
	 * ending in a Volley callback; GET_VIDEO_INFO posts GET_OPEN_URL and GET_TV_SERIES_INFO, whose
	 * responses can come back in either order.
	 */
	private Handler mNetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取剧集列表
			case GET_TV_SERIES_INFO:

				// The episode list comes from the Intent URL when present, otherwise from the
				// reqPlayUrl base stored by GET_VIDEO_INFO; with neither, nothing is requested.
				if (mVideoInfo.getUrl() == null) {
					if (mVideoInfo.getUrlBase() == null) {
						return;
					} else {
						String openTVSeriesUrl = mVideoInfo
								.getUrlBase()
								+ "&WD_CLIENT_TYPE=03"
								+ "&WD_UUID="
								+ MyApplication.MAC_ADDRESS;
						MySystemManager.parseJson(PlayVideo.this,
								openTVSeriesUrl, new Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject obj) {
										if (obj == null) {
											isGet = true;
											return;
										} else {
											// contents 为空表示单个影片，直接显示简介
											JSONArray arr = obj
													.optJSONArray("contents");
											// before() runs ahead of both branches because both
											// write into the list and grid adapter it creates. An
											// empty contents array means a single title: one entry
											// is built from the whole object and the series tab is
											// hidden.
											before();
											if (arr.length() == 0) {
												getMovieData(obj);
												rb_tv_series.setVisibility(View.GONE);
												ll_summary.setVisibility(View.VISIBLE);
												ll_comment.setVisibility(View.GONE);
												ll_tv_series.setVisibility(View.GONE);
											} else {
												getTvData(arr);
											}
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
										isGet = true;

									}
								});
					}
				} else {
					String openTVSeriesUrl = mVideoInfo.getUrl()
							+ "&WD_CLIENT_TYPE=03" + "&WD_UUID="
							+ MyApplication.MAC_ADDRESS;
					MySystemManager.parseJson(PlayVideo.this, openTVSeriesUrl,
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject obj) {
									if (obj == null) {
										isGet = true;
										return;
									} else {
										// contents 为空表示单个影片，直接显示简介
										JSONArray arr = obj.optJSONArray("contents");
										before();
										if (arr.length() == 0) {
											getMovieData(obj);

											rb_tv_series.setVisibility(View.GONE);
											ll_summary.setVisibility(View.VISIBLE);
											ll_comment.setVisibility(View.GONE);
											ll_tv_series.setVisibility(View.GONE);
										} else {
											getTvData(arr);
										}
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
									isGet = true;

								}
							});

				}

				break;
			case GET_VIDEO_INFO:

				// Metadata comes from the Intent URL, or else from the content service by id and
				// kind; with no id either, the chain stops here.
				if (mVideoInfo.getUrl() == null) {
					if (mVideoInfo.getId() == null) {
						return;
					} else {
						String getUrlBase = REPLAY
								+ "&c="
								+ mVideoInfo.getId()
								+ "&type=1&"
								+ "n="
								+ mVideoKind+ "&WD_CLIENT_TYPE=03"	+ "&WD_UUID="
								+ MyApplication.MAC_ADDRESS;
						MySystemManager.parseJson(PlayVideo.this, getUrlBase,
								new Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject obj) {
										if (obj == null) {
											isGet = true;
											return;
										} else {
											
											mVideoInfo.setId(obj.optString(
													"contId",""));
											mVideoInfo.setName(obj.optString(
													"name",""));
											mVideoInfo.setThumb(obj.optString(
													"image", ""));
											mVideoInfo.setLength(obj.optString(
													"duration","0"));
											mVideoInfo.setZoom(obj.optString(
													"area",""));
											mVideoInfo
													.setRoleName(obj.optString(
															"actor",""));
											mVideoInfo.setDesc(obj.optString(
													"desc",""));
											mVideoInfo.setDirector(obj.optString(
													"director",""));
											mVideoInfo
													.setUpdateTime(obj
															.optString(
																	"year",""));
											mVideoInfo.setKind(obj.optString(
													"nodeName",""));
											mVideoInfo.setType(obj.optString(
											"nodeId"));
											// The stored play base carries the chosen quality
											// code, e.g. "&quality=3" for the second model row.
											mVideoInfo.setUrlBase(obj.optString(
											"reqPlayUrl", "")+ "&quality=" + quality);
											// A literal "null" score becomes 0; otherwise the
											// value is halved, e.g. "7" shows 3.5 on the rating
											// bar.
											if (obj.optString("score", "0")
													.equals("null")) {
												mVideoInfo.setScore(0f);
											} else {
												float score = Float
														.parseFloat(obj
																.optString(
																		"score",
																		"0"));
												mVideoInfo
														.setScore(score / 2);
											}

											// The summary is filled first; the two follow-up
											// requests go through the queue, so they start after
											// this callback returns.
											setVideoInfo();
											Message msg = mNetHandler.obtainMessage();
											msg.what = GET_OPEN_URL;
											msg.arg1 = 0;
											
											mNetHandler.sendMessage(msg);
											mNetHandler.sendEmptyMessage(
													GET_TV_SERIES_INFO);
										}
									}
								}, new ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
										isGet = true;
									}
								});
					}
				} else {
					MyLogs.e(TAG+"info", mVideoInfo.getUrl()+ "&WD_CLIENT_TYPE=03"	+ "&WD_UUID="
							+ MyApplication.MAC_ADDRESS);
					String getUrl = mVideoInfo.getUrl()+ "&WD_CLIENT_TYPE=03"	+ "&WD_UUID="
							+ MyApplication.MAC_ADDRESS;
					MySystemManager.parseJson(PlayVideo.this, getUrl,
							new Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject obj) {
									if (obj == null) {
										isGet = true;
										return;
									} else {
										mVideoInfo.setId(obj.optString(
												"contId", ""));
										mVideoInfo.setName(obj.optString(
												"name",""));
										mVideoInfo.setThumb(obj.optString(
												"image", ""));

										mVideoInfo.setLength(obj.optString(
												"duration", "0"));
										mVideoInfo.setZoom(obj.optString(
												"area", ""));
										mVideoInfo
												.setRoleName(obj.optString(
														"actor",""));
										mVideoInfo.setDesc(obj.optString(
												"desc", ""));
										mVideoInfo.setDirector(obj.optString(
												"director",""));
										
										mVideoInfo
												.setUpdateTime(obj
														.optString(
																"year",""));

										// This branch reads the kind from "style"; the other reads
										// it from "nodeName".
										mVideoInfo.setKind(obj.optString(
							"style", ""));

							mVideoInfo.setUrlBase(obj.optString(
									"reqPlayUrl", "")
										+ "&quality=" + quality);
											mVideoInfo.setType(obj.optString(
													"nodeId"));

										if (obj.optString("score", "0")
												.equals("null")) {
											mVideoInfo.setScore(0f);
										} else {
											float score = Float.parseFloat(obj
													.optString("score", "0"));
											mVideoInfo.setScore(score / 2);
										}

										// This branch prepares the grids itself before showing the
										// info; the other branch waits for the series response to
										// do it.
										before();
										setVideoInfo();
										Message msg = mNetHandler.obtainMessage();
										msg.what = GET_OPEN_URL;
										msg.arg1 = 0;
										
										mNetHandler.sendMessage(msg);
										mNetHandler.sendEmptyMessage(
												GET_TV_SERIES_INFO);
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
									isGet = true;
								}
							});
				}

				break;
			// 获取播放地址
			case GET_OPEN_URL:
				// Both URLs are built from the same base: playUrl is only logged, and address,
				// which adds the login name, is the one requested.
				final String playUrl = mVideoInfo.getUrlBase() + "&WD_CLIENT_TYPE=03"	+ "&WD_UUID="
				+ MyApplication.MAC_ADDRESS;
				MyLogs.e(TAG, playUrl);
				final String address = mVideoInfo.getUrlBase()	+ "&WD_CLIENT_TYPE=03"	+ "&WD_UUID="
				+ MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(getApplicationContext()).getUserName();
				MySystemManager.parseJson(PlayVideo.this, address,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject obj) {
								if (obj == null) {
									isGet = true;
									return;
								}
								else {
									//判断是否登陆
									if (!OperateSharePreferences.getInstance(
											MyApplication.getAppContext()).getLoginState()) {
										// When the stored login state is false, a dialog offers to
										// finish this screen and open Login with the current
										// video.
										final Dialog dialog = new Dialog(
												PlayVideo.this, R.style.dialog);
										View view = LayoutInflater.from(
												PlayVideo.this).inflate(
												R.layout.dialog_binding, null);
										((TextView) view
												.findViewById(R.id.txt_binding_yes))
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
										view.findViewById(
												R.id.btn_binding_true)
												.setOnClickListener(
														new OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// Cleared so that onResume does not reload a stream.
																isLoaded = false;
																// 跳到登录界面
																Intent intent = new Intent();
																intent.setClass(
																		PlayVideo.this,
																		Login.class);
																intent.putExtra(
																		"video",
																		mVideoInfo);
																intent.putExtra(
																		"video_live",
																		"video");
																PlayVideo.this
																		.finish();
																startActivity(intent);
																dialog.dismiss();
															}
														});
										dialog.setContentView(view);
										dialog.show();
										isGet = true;
									} else {

										// Any permission code other than "0060" stops here: the
										// no-subscription message opens a dialog leading to
										// MyCustomize, and other messages show as a toast of
										// duration 0, which is Toast.LENGTH_SHORT.
										String permissionCode = obj
												.optString("permissionCode");
										if (!permissionCode.equals("0060")) {
											String permissionDesc = obj
													.optString("permissionDesc");
											if (permissionDesc
													.equals("未订购，无权限观看")) {
												final Dialog dialog = new Dialog(
														PlayVideo.this,
														R.style.dialog);
												View view = LayoutInflater
														.from(PlayVideo.this)
														.inflate(
																R.layout.dialog_binding,
																null);
												((TextView) view
														.findViewById(R.id.txt_binding_yes))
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
																		// 跳到订购界面
																		isLoaded = false;
																		Intent intents = new Intent();
																		intents.setClass(
																				PlayVideo.this,
																				MyCustomize.class);
																		PlayVideo.this
																				.finish();
																		startActivity(intents);
																		dialog.dismiss();

																	}
																});
												dialog.setContentView(view);
												dialog.show();
												isGet = true;
											} else {
												Toast.makeText(
														getApplicationContext(),
														permissionDesc,0).show();
												isGet = true;
											}
											return;
										}

										// isGet is set before the empty-URL check so that
										// onBackPressed below can close the screen when in
										// portrait.
										isGet = true;
										mPath = obj.optString("url", "");
										if (mPath.equals("null") || mPath.equals("")) {
											Toast.makeText(getApplicationContext(), "视频源不存在", Toast.LENGTH_SHORT).show();
											onBackPressed();
											return;
										}else if (mPath == null) {
											Message msg = mNetHandler
													.obtainMessage();
											msg.what = GET_VIDEO_INFO;
											msg.arg1 = 0;
											mNetHandler.sendMessage(msg);
											mNetHandler
											.sendEmptyMessage(
													GET_TV_SERIES_INFO);
											return;
										}

										MyLogs.e(TAG, mPath);
										// 各清晰度的播放地址
										JSONArray arr = obj
												.optJSONArray("qualitys");
										// Each quality entry sets urlHD for "高清", urlSTD for "标清"
										// and urlLOW for any other name, so if several names are
										// unmatched the last one wins; the quality drawer switches
										// among these.
										if (arr.length() != 0) {
											for (int i = 0; i < arr.length(); i++) {
												JSONObject objStab = arr
														.optJSONObject(i);
												String model = objStab
														.optString("qualityName");
												if ("高清".equals(model)) {
													urlHD = objStab
															.optString("playUrl");
												} else if ("标清".equals(model)) {
													urlSTD = objStab
															.optString("playUrl");
												} else {
													urlLOW = objStab
															.optString("playUrl");
												}
											}
										}
										// isLoaded lets onResume reload mPath; CHANGE_VIDEO goes
										// through mHandler, which calls load.
										isLoaded = true;
										mProgressBar
												.setVisibility(View.VISIBLE);
										mHandler.sendEmptyMessage(
												CHANGE_VIDEO);
									}
								}
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								MyLogs.e(TAG, String.valueOf(error.getLocalizedMessage()));
								isGet = true;
							}
						});

				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the network callbacks; until it is true, back in portrait only shows a wait toast.
	 * Episode and quality switches reset it to false.
	 */
	private boolean isGet = false;
	private String mVideoKind;
	/**
	 * Paging state for the scroll listeners; index advances only while it stays below totalPages.
	 */
	private int totalPages = 0, index = 0;
	/**
	 * When true, getTvData and getMovieData append to the existing lists.
	 */
	private boolean isAdd;
	private String shareContent ="";
	private UMImage shareImage;
	/**
	 * Chooses between the name-based list adapter and the grid adapter for episodes; false unless
	 * set.
	 */
	private boolean isName;
	/**
	 * urlHD, urlSTD and urlLOW hold the per-quality play URLs from the last GET_OPEN_URL; quality
	 * is the code appended to reqPlayUrl; mModel records the starting preference.
	 */
	private String mModel,urlSTD,urlHD,urlLOW,quality="";
	/**
	 * Position in list of the episode now playing; onCompletion advances it.
	 */
	private int mCurPosition=0;
	private ImageView v_line;
	private Activity mActivity;
	private View mProgressBar;
	private DownloadManager mDownloadManager;
	private TextView mTxtTitle;
	/**
	 * Resume position in milliseconds.
	 */
	private long mCurTime;
	private Entities items;
	/**
	 * Holds the activity through WeakHandler, whose owner can be gone when a delayed message
	 * fires; hence the null check in handleMessage.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	private static class VideoPlayerHandler extends
			WeakHandler<PlayVideo> {
		public VideoPlayerHandler(PlayVideo owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayVideo activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case FADE_OUT:
				activity.hideOverlay(false);
				break;
			// Progress tick: reschedules itself to land on the next whole second of playback, e.g.
			// at 12,345 ms the next update comes 655 ms later.
			case SHOW_PROGRESS:
				int pos = activity.setOverlayProgress();
				if (activity.canShowProgress()) {
					msg = obtainMessage(SHOW_PROGRESS);
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			case SURFACE_SIZE:
				activity.changeSurfaceSize(Configuration.ORIENTATION_PORTRAIT);
				break;
			case FADE_OUT_INFO:
				activity.fadeOutInfo();
				break;
			// Fires 2000 ms after a forced orientation change: clears the lock and gives
			// orientation back to the sensor while showing the overlay.
			case REQUESTED_SENSOR:
				activity.mIsLocked = false;
				activity.unlockScreen();
				break;
			case CHANGE_VIDEO:
				activity.load();
				break;
			}
		}
	}
	/**
	 * One listener serves four views, told apart by view id: the name list and grid in the select
	 * drawer (play or download, by the adapter's mode), the shared mode/share list, and the series
	 * grid on the page.
	 */
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			switch (parent.getId()) {
			// In name mode, download asks DownloadManager for the link by name; play sets id and
			// index from the row but keeps the current reqPlayUrl base.
			case R.id.list:
				if(mSelectListAdapter.isDownload()){
					// 下载界面
					
					if (MySystemManager.isHaveSDCard()) {

						Map<String, Object> map = mSelectEpisodesAndDownloadData
								.get(position);
						// "downloaded" is marked true at once; the Error callback clears it again
						// for that index.
						boolean downloaded = (Boolean) map.get("downloaded");
						if (!downloaded) {

							mDownloadManager.addOnGetPlayLinkListener(PlayVideo.this);
							mDownloadManager.getPlayVideoWithName(mVideoInfo,
									Integer.parseInt(map.get("index") + ""), map.get("name") + "");
							map.put("downloaded", true);
							mSelectListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(MyApplication.getAppContext(),
									"请到下载页面删除该下载任务", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MyApplication.getAppContext(), "无sd卡", Toast.LENGTH_SHORT).show();
					}
				}else{
					// 播放界面
					Map<String, Object> map = mSelectEpisodesAndDownloadData
					.get(position);
					mVideoInfo.setId(map.get("contId")+"");
					tv_adapter.checkedOnly(position);
					mSelectListAdapter.checkedOnly(position);
					mCurPosition=position;
					mCurTime = 0;

			        Message msg = mNetHandler.obtainMessage();
			        msg.what = GET_OPEN_URL;
					mVideoInfo.setIndex(Integer.parseInt(map.get("index")+""));
					
			        mNetHandler.sendMessage(msg);
					
				chk_download.setChecked(false);
				}
				chk_model.setChecked(false);
				chk_share.setChecked(false);
				chk_episodes.setChecked(false);
				break;
			// The shared list stands for quality when the model box is checked and for sharing
			// otherwise.
			case R.id.mode_share_content:
				if(chk_model.isChecked()){
					ModelAndShareAdapter adapter = (ModelAndShareAdapter) parent
					.getAdapter();
				adapter.changeSelectedPosition(position);
				
					mProgressBar.setVisibility(View.VISIBLE);
				// Rows 0–2 pick the HD, standard or low URL with quality codes 2, 3 and 4; a row
				// whose URL is null leaves the base and the drawer as they are, and a play request
				// is still sent.
				switch (position) {
				case 0:
					if (urlHD != null) {
						mVideoInfo.setUrlBase(urlHD);
						mModelAdapter.changeSelectedPosition(0);
						quality = "2";
						mDrawerModeShare.close();
						open = 0;
					}
					break;
				case 1:
					if (urlSTD != null) {
						mVideoInfo.setUrlBase(urlSTD);
						mModelAdapter.changeSelectedPosition(1);
						quality = "3";
						mDrawerModeShare.close();
						open = 0;
					}
					break;
				case 2:
					if (urlLOW != null) {
						mVideoInfo.setUrlBase(urlLOW);
						mModelAdapter.changeSelectedPosition(2);
						quality = "4";
						mDrawerModeShare.close();
						open = 0;
					}
					break;
				}
				isGet = false;
				// Keeps the current position so the new quality resumes where playback was.
				mCurTime = mSurface.getCurrentPosition();
				Message msgChange = mNetHandler.obtainMessage();
				msgChange.what = GET_OPEN_URL;
		        mNetHandler.sendMessage(msgChange);
		        chk_model.setChecked(false);
				chk_share.setChecked(false);
				chk_download.setChecked(false);
				chk_episodes.setChecked(false);
				}else{
				switch (position) {
				case 0:
					// The WeChat row checks that the app is installed and supports the API before
					// fetching the thumbnail on a separate thread.
					if (!mIWXAPI.isWXAppInstalled()) {
						Toast.makeText(PlayVideo.this, "你还没有安装微信", Toast.LENGTH_SHORT).show();
					} else if (!mIWXAPI.isWXAppSupportAPI()) {
						Toast.makeText(PlayVideo.this, "你安装的微信版本不支持当前API", Toast.LENGTH_SHORT).show();
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									URL url = new URL(mVideoInfo.getThumb());
									BitmapFactory.decodeStream(url.openStream());
									
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						}).start();
					}

					break;
				case 1:
					// The SHARE_MEDIA.SINA and SHARE_MEDIA.TENCENT rows pause playback, set the
					// video name and thumbnail as share content and call directShare; playback
					// restarts when sharing starts.
					if (mSurface.isPlaying()) {
						mSurface.pause();
					}
					mUMSocialServices.setShareContent(shareContent);
					mUMSocialServices
							.setShareMedia(shareImage);
					mUMSocialServices.directShare(PlayVideo.this, SHARE_MEDIA.SINA,
							new SnsPostListener() {

								@Override
								public void onStart() {
									mSurface.start();
									Toast.makeText(MyApplication.getAppContext(),
											"开始分享", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(
										SHARE_MEDIA media, int stCode,
										SocializeEntity entity) {
									Toast.makeText(MyApplication.getAppContext(),
											"分享成功", Toast.LENGTH_SHORT).show();
								}
							});
					break;
				case 2:
					if (mSurface.isPlaying()) {
						mSurface.pause();
					}
					mUMSocialServices.setShareContent(shareContent);
					mUMSocialServices
							.setShareMedia(shareImage);
					mUMSocialServices.directShare(PlayVideo.this,
							SHARE_MEDIA.TENCENT, new SnsPostListener() {
								@Override
								public void onStart() {
									mSurface.start();
									Toast.makeText(MyApplication.getAppContext(),
											"开始分享", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(
										SHARE_MEDIA media, int stCode,
										SocializeEntity entity) {
									Toast.makeText(MyApplication.getAppContext(),
											"分享成功", Toast.LENGTH_SHORT).show();
								}
							});
					break;
				}
				}
				break;
			// The series grid on the page always plays: it selects the row, restarts at 0 and
			// requests that row's play address.
			case R.id.gV_tv_series: {
				Map<String, Object> map=mSelectEpisodesAndDownloadData.get(position);
				mVideoInfo.setId(map.get("contId")+"");
				tv_adapter.checkedOnly(position);
				mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(position);
				mCurPosition=position;
				mCurTime = 0;
				isGet = false;
		        Message msgChangeVideo = mNetHandler.obtainMessage();
		        msgChangeVideo.what = GET_OPEN_URL;
				mVideoInfo.setUrlBase(list.get(position).get("reqPlayUrl") + "");
		        mNetHandler.sendMessage(msgChangeVideo);
		        
		        
					chk_download.setChecked(false);
					chk_model.setChecked(false);
					chk_share.setChecked(false);
					chk_episodes.setChecked(false);
				break;
			}
			// In download mode an unmarked row is queued through DownloadManager. A marked row is
			// looked up by name, its task is stopped, the file whose path is in TABLE_DOWNLOAD[10]
			// is deleted, its record is removed and the row is unmarked.
			case R.id.gridview:
				if(mSelectEpisodesAndDownloadAdapter.isDownload()){
					// 下载界面
					
					if (MySystemManager.isHaveSDCard()) {

						Map<String, Object> map = mSelectEpisodesAndDownloadData
								.get(position);
						boolean downloaded =  (Boolean) map.get("downloaded");
						if (!downloaded) {

							mDownloadManager.addOnGetPlayLinkListener(PlayVideo.this);
							mDownloadManager.getPlayVideo(mVideoInfo,
									Integer.parseInt(map.get("index") + ""), (HashMap<String, Object>) map, mActivity);
							map.put("downloaded", true);
							mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();
						}else{
							Map<String, Object> map2 = mSQLHelper.getDownloaded(""+map.get("name"));
							
								mDownloadManager.stop(""+map2.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]));
								File file = new File("" + map2.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]));
								file.delete();
								mSQLHelper.deleteDownload(""+map2.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]));
							map.put("downloaded", false);
							mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();
							Toast.makeText(MyApplication.getAppContext(),
									"该视频下载任务已删除", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MyApplication.getAppContext(), "无sd卡", Toast.LENGTH_SHORT).show();
					}
				}else{
					// 播放界面
					Map<String, Object> map=mSelectEpisodesAndDownloadData.get(position);
					tv_adapter.checkedOnly(position);
					mVideoInfo.setId(map.get("contId")+"");
					mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(position);
					mCurPosition=position;
					mCurTime = 0;
					isGet = false;
			        Message msgChangeVideo = mNetHandler.obtainMessage();
			        msgChangeVideo.what = GET_OPEN_URL;
					mVideoInfo.setUrlBase(list.get(position).get("reqPlayUrl") + "");
			        mNetHandler.sendMessage(msgChangeVideo);
			        chk_download.setChecked(false);
				}
				chk_model.setChecked(false);
				chk_share.setChecked(false);
				chk_episodes.setChecked(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts a notification that an item joined the download queue, with an intent back to Main
	 * carrying "selected" 4 and clearing activities above it; the title uses the episode name in
	 * name mode, otherwise index + 1, e.g. index 2 gives "_3".
	 */
	@Override
	public void onCompleted(String videoId, int index,String downUrl, String name) {
		Intent intent=new Intent(PlayVideo.this,Main.class);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected", 4);
		String contentTitle=isName?mVideoInfo.getName()+"_"+name+"加入下载队列":mVideoInfo.getName()+"_"+(index+1)+"加入下载队列";
		Notify.notifcationDownload(getApplicationContext(),
				contentTitle, intent, R.string.app_name, -1);
		
	}

	/**
	 * Unmarks the first episode whose "index" matches, so it can be queued again.
	 */
	@Override
	public void Error(String videoId, int index, String status) {
		for(HashMap<String, Object> map:mSelectEpisodesAndDownloadData){
			if((map.get("index") + "")
					.equals((index)+"")){
				map.put("downloaded", false);
				mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * Builds the single entry for a title without episodes from the top-level object, overwriting
	 * mVideoInfo's type, id and name while keeping its thumbnail.
	 */
	private ArrayList<HashMap<String, Object>> getMovieData(JSONObject obj) {
		if (!isAdd) {
			list.clear();
			mSelectEpisodesAndDownloadData.clear();
		}
		items = new Entities();

			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("downloaded", false);
			for (HashMap<String, Object> map : downloadedData) {
				if (Integer.parseInt(""+map.get(
						MySQLiteOpenHelper.TABLE_DOWNLOAD[7])) == Integer
						.parseInt(obj.optString(
								"index", "0"))) {
					item.put("downloaded", true);
					break;
				}
			}
			String imgPath = mVideoInfo.getThumb();
			item.put("index", 0);
			item.put("nodeId", obj.optString("nodeId", "0"));
			item.put("contId", obj.optString("contId", "0"));
			item.put("name", obj.optString("name", "0"));
			item.put("reqPlayUrl", obj.optString("reqPlayUrl", "0"));
			mVideoInfo.setType(obj.optString("nodeId", "0"));
			mVideoInfo.setId(obj.optString("contId", "0"));
			mVideoInfo.setName(obj.optString("name", "0"));
			mVideoInfo.setThumb(imgPath);
			list.add(item);
			items.addEntity(mVideoInfo);
			mSelectEpisodesAndDownloadData.add(item);

			if (mVideoInfo.getIndex()==Integer.parseInt(obj.optString(
					"index", "0"))) {
				tv_adapter.checkedOnly(list.indexOf(item));
				if (isName) {
					mSelectListAdapter.checkedOnly(list.indexOf(item));
				} else {
					mSelectEpisodesAndDownloadAdapter.changeSelectedPosition(0);
				}
			}

		updateDownloaded();
		
		if(isName){
			mSelectListAdapter.notifyDataSetChanged();			
		}else{
			mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();
		}

		return list;
	}
	/**
	 * Refreshes the download marks before the base resume; if a stream was loaded earlier it is
	 * set again, and onPrepared seeks back to the position saved in onPause.
	 */
	@Override
	protected void onResume() {

		
		updateDownloaded();
		super.onResume();
		if(isLoaded){
			load();
			
		}
		
	}
	private void load() {

		setVideoPath();
		
	}

	/**
	 * Passes mPath to the VideoView, skipping a null or empty path.
	 */
	public  void setVideoPath() {
		if (mPath!= null && !"".equals(mPath)) {
			mSurface.setVideoPath(mPath);
		}
	}

	/**
	 * True once GET_OPEN_URL has produced a path; cleared when leaving for login or subscription.
	 */
	private boolean isLoaded = false;// 是否加载视频

	/**
	 * Re-reads this video's downloads from the database and marks episodes whose "index" matches;
	 * it only sets marks, never clears them, then refreshes whichever select adapter is in use.
	 */
	public void updateDownloaded() {
		if(mSelectEpisodesAndDownloadData != null){
			if(mSelectEpisodesAndDownloadData.size()>0){
				downloadedData = MySQLiteOpenHelper.getInstance()
						.getDownloadsByVideoId(mVideoInfo.getId());
				for (HashMap<String, Object> map : mSelectEpisodesAndDownloadData) {
					for (HashMap<String, Object> map1 : downloadedData) {
						if (Integer.parseInt(""+map.get("index")) == Integer.parseInt(""+map1
								.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[7]))) {
							map.put("downloaded", true);
							break;
						}
					}
				}
			}
			if(isName){
				if(mSelectListAdapter != null)mSelectListAdapter.notifyDataSetChanged();			
			}else{
				if(mSelectEpisodesAndDownloadAdapter != null)mSelectEpisodesAndDownloadAdapter.notifyDataSetChanged();			
			}
		}
			
	}
	/**
	 * Queries the update service with device and client identifiers and keeps the returned
	 * download URL in shareContent until the next click replaces it.
	 */
	private void update() {
		String url = "http://203.0.113.10/clt/clt/update.msp?version=1.0.0&uuid=" + MyApplication.MAC_ADDRESS +"&clientName="+MyApplication.APK_NAME +"&WD_CHANNEL=CJMOBILETV&clientType=03";
		MySystemManager.parseJson(this, url,
			new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject obj) {
					if(obj!=null){
					shareContent = obj.optString("downloadUrl","");
					}
				}
			}, new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
	}
	/**
	 * Forwards activity results to the UMeng SSO handler when one is registered for the request
	 * code.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    // SSO 授权回调
	    UMSsoHandler ssoHandler = MyApplication.getController().getConfig().getSsoHandler(requestCode) ;  
	    if(ssoHandler != null){  
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);    
	    }  
	}  
}
