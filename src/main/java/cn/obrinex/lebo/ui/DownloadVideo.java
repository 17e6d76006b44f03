/*
 * Lists the episodes of one video and lets the user queue or cancel each episode's download; the
 * video, the "isName" flag and the episode list come from the launching Intent. Tapping an
 * unmarked episode asks the shared DownloadManager for its play link and marks the row at once.
 * The manager later calls onCompleted, which posts a notification, or Error, which clears the
 * mark. Tapping a marked episode stops its task and deletes its file and database record. The
 * activity registers as a link listener in onCreate and unregisters in onDestroy, so the singleton
 * manager stops calling it once it is gone.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.DownloadVideoAdapter;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.download.DownloadManager;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.tools.Notify;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DownloadVideo extends Activity implements DownloadManager.OnGetPlayLinkListener,AdapterView.OnItemClickListener{

	public static final int NOTIFY_ID = -1;
	private Activity context;
	private VideoInfo video;
	/**
	 * Each map needs "index" as a String, "name", and "downloaded" as a Boolean. The adapter shows
	 * this same list, so map changes appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private DownloadVideoAdapter  mAdapter;
	private boolean isName;
	private DownloadManager mDownloadManager = null;
	private MySQLiteOpenHelper mSQLHelper;
	private ListView listView;
	private GridView mGridView;
	private Button back,history,function;
	private TextView title;
	private ImageView v_line;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_download_video);
		context = this;
		
		Intent intent = getIntent(); 
		video = intent.getParcelableExtra("video");
		// Without the extra, isName is false and the grid is used.
		isName = intent.getBooleanExtra("isName", false);
		data = (ArrayList<HashMap<String, Object>>) intent.getSerializableExtra("sets");
		
		mDownloadManager = DownloadManager.getInstance();
		// Must be paired with the removal in onDestroy, or the singleton keeps a reference to a
		// destroyed activity.
		mDownloadManager.addOnGetPlayLinkListener(this);
		
		history = (Button) findViewById(R.id.history);
		// INVISIBLE keeps the header's spacing, where GONE would let the remaining views shift.
		history.setVisibility(View.INVISIBLE);
		function = (Button) findViewById(R.id.function);
		function.setVisibility(View.INVISIBLE);
		v_line = (ImageView) findViewById(R.id.v_line);
		v_line.setVisibility(View.INVISIBLE);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DownloadVideo.this.onBackPressed();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("下载");
		
		mGridView = (GridView) this.findViewById(R.id.gV_tv_series);
		listView = (ListView)this.findViewById(R.id.list);
		
		// Named episodes are shown as a list, numbered ones as a grid
		mAdapter = new DownloadVideoAdapter(this, data);
		mAdapter.setIsNamed(isName);
		if(isName){
			listView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
		}else{
			listView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(this);
		}

		mSQLHelper = MySQLiteOpenHelper.getInstance();

	}

	@Override
	public void onCompleted(String videoId, int index, String downloadURL,
			String name) {
		Intent intent = new Intent(this, Main.class); 
		// CLEAR_TOP brings an existing Main to the front and closes the activities above it when
		// the notification is opened.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("selected", 4);
		String notification = null;
		// A named episode combines the video name and the episode name, so video "A" with episode
		// "B" gives "A_B加入下载队列"; a numbered one uses only the name from the manager.
		if(isName){
			notification = video.getName()+"_"+name+"加入下载队列";
		}else{
			notification = name+"加入下载队列";
		}
		Notify.notifcationDownload(getApplicationContext(), notification, intent, R.string.app_name, NOTIFY_ID);
	}


	@Override
	public void Error(String videoId, int index, String message) {
		// Matches the row by string, so a failed index 3 finds the row whose "index" is "3". Only
		// the first match is reset, and with no match nothing changes.
		for(HashMap<String, Object> map : data){
			if(map.get("index").equals(String.valueOf(index))){
				map.put("downloaded", false);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if(mDownloadManager != null){
			mDownloadManager.removeOnGetPlayLinkListener(this);
		}
		super.onDestroy();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check comes first, so without an SD card no row is marked and nothing is queued.
		if(!MySystemManager.isHaveSDCard()){
			Toast.makeText(MyApplication.getAppContext(), "无sd卡", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> map = data.get(position);
		// Unboxing fails if a row lacks a Boolean "downloaded" value.
		boolean downloaded = (Boolean) map.get("downloaded");
		if(!downloaded){
			if(isName){ 
				mDownloadManager.getPlayVideoWithName(video, Integer.parseInt(""+map.get("index")), ""+map.get("name"));
			}else{
				// The numbered path also hands the row map and the context to the manager.
				mDownloadManager.getPlayVideo(video, Integer.parseInt(""+map.get("index")), map, context);
			}
			// The row is marked before any link arrives; Error reverts it if fetching fails.
			map.put("downloaded", true);
			mAdapter.notifyDataSetChanged();
		}else{
			// Already queued: stop the task, delete its file and its record
			Map<String, Object> record = mSQLHelper.getDownloaded(""+map.get("name"));
			if (record == null) { // its link is still being asked for: no task or record yet
				return;
			}
			// Column 6 of TABLE_DOWNLOAD keys both stopping the task and deleting the record, and
			// column 10 holds the file path.
			mDownloadManager.stop(""+record.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]));
			File file = new File(""+record.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]));
			// delete returns false when the file is absent, and the record is removed either way.
			file.delete();
			mSQLHelper.deleteDownload(""+record.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]));
			map.put("downloaded", false);
			mAdapter.notifyDataSetChanged();
			Toast.makeText(this, "该视频下载任务已删除", Toast.LENGTH_SHORT).show();
		}
	}

}
