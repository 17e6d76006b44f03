/*
 * Shows the download screen: one tab lists finished downloads through DownloadAdapter, the other
 * builds one row per unfinished download by hand inside downloadingLayer, and a footer shows how
 * external storage splits between this app's folder, other data and free space. logics runs only
 * with an SD card present; it reads every download row from MySQLiteOpenHelper and splits it into
 * downloadedData and downloadingData. It then registers mOnDownloadListener with DownloadManager,
 * and onDestroy removes it again. Buttons, lists and managers are assigned only in that SD-card
 * branch, so the click and tab handlers rely on it having run. Entry i of downloadingData always
 * matches child i of downloadingLayer, and both the callbacks and the delete logic look rows up by
 * that shared index.
 */
package cn.obrinex.lebo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.DownloadAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.download.DownloadManager;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.tools.Notify;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 下载管理
 * 
 */
public class Download extends BaseFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	
	private final String TAG = Download.class.getSimpleName();
	
	/**
	 * 自己管理空间的地址
	 */
	public static final String MY_SPACE = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/lebo/download/";

	private RadioGroup rgp_radioGroup;
	private RadioButton rdoBtn_downloaded;
	private RadioButton rdoBtn_downloading;
	
	private View scrollView;
	
	private ListView lVi_downloaded;
	private List<Map<String, Object>> downloadedData; // 已下载的数据
	private DownloadAdapter mDownloadedAdapter;
	
	private List<Map<String, Object>> downloadingData; // 正在下载的数据
	private LinearLayout downloadingLayer;
	
	/**
	 * Every download row as read from the database. findList splits it into the two lists below by
	 * sharing the same map objects, so a change made through either list is also seen here.
	 */
	private ArrayList<HashMap<String, Object>> allData;
	
	private MySQLiteOpenHelper mSQLHelper;
	
	private DownloadManager mDownloadManager;
	
	private Button btn_edit;
	private Button btn_delete;
	private Button btn_clear;
	private View edit_layout;
	
	/** 是否处于编辑状态 */
	private boolean isEdit;
	
	/**
	 * Message 0 recomputes the storage footer on the UI thread. It is posted 200 ms after logics
	 * and again after each completed download.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					calculationSpace();
					break;
	
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_download);
		MyLogs.e(TAG, "onActivityCreated");
	}
	
	@Override
	public void logics() {
		MyLogs.e(TAG, "logics");
		findViewById(R.id.back).setVisibility(View.GONE);
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText(R.string.title_download);
		txt_otherSpace = (TextView) findViewById(R.id.other_space);
		txt_mySpace = (TextView) findViewById(R.id.lebo_space);
		txt_remainSpace = (TextView) findViewById(R.id.remain_space);
		// Without an SD card only the toast is shown. The managers, lists and buttons then stay
		// null.
		if (!MySystemManager.isHaveSDCard()) { // 是否安装了sd卡
			Toast.makeText(getActivity(), R.string.card_hint, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.sendEmptyMessageDelayed(0, 200);
			mSQLHelper = MySQLiteOpenHelper.getInstance();
			mDownloadManager = DownloadManager.getInstance();
			// Must be loaded before findList, which iterates allData to fill both tabs.
			allData = mSQLHelper.getDownloads();
			btn_edit = (Button) findViewById(R.id.edit_finish);
			btn_edit.setVisibility(View.VISIBLE);
			btn_edit.setOnClickListener(this);
			btn_delete = (Button) findViewById(R.id.del);
			btn_delete.setOnClickListener(this);
			btn_clear = (Button) findViewById(R.id.clear);
			btn_clear.setOnClickListener(this);
			edit_layout = findViewById(R.id.edit_layout);
			findRadio(); // 找到单选组
			findList(); // 找到列表
		}
	}

	@SuppressLint("NewApi")
	private void calculationSpace() { // 统计空间方案
		MyLogs.println(TAG + "=" + MY_SPACE);
		DecimalFormat df = new DecimalFormat("0.00");
		File myFile = new File(MY_SPACE); // 自己的空间
        // The folder is created first so that the free, total and usable queries have an existing
        // path to ask about.
        if(!myFile.exists()){
        	myFile.mkdirs();
        }
		long my = calculationMySize(myFile); // 递归统计自己空间和大小
		long free = myFile.getFreeSpace(); // 系统中可用空间大小
		long total = myFile.getTotalSpace(); // sdcard中总存储空间大小
		long usable = myFile.getUsableSpace(); // 可用空间
		MyLogs.w(TAG, "my=" + my);
		MyLogs.w(TAG, "free=" + free / (1024.0 * 1024.0 * 1024.0));
		MyLogs.w(TAG, "total=" + total / (1024.0 * 1024.0 * 1024.0));
		MyLogs.w(TAG, "usable=" + usable / (1024.0 * 1024.0 * 1024.0));
		txt_otherSpace // 其他空间 = 总空间 - 可用空间 - 自己的空间
				.setText(df.format((total - usable - my)
						/ (1024.0 * 1024.0 * 1024.0)) + "");
		txt_remainSpace // 剩余空间 = 可用空间
				.setText(df.format(usable / (1024.0 * 1024.0 * 1024.0)) + "");
		txt_mySpace.setText(df.format(my / (1024.0 * 1024.0 * 1024.0)) + ""); // 自己占用空间
	}

	/**
	 * 递归计算文件夹里文件的大小用
	 * 
	 * @param f
	 *            文件
	 * @return 文件或文件夹的总字节数
	 */
	private long calculationMySize(File f) {
		// A plain file gives its length. A directory gives the sum of its children, found by
		// recursion. A path that is neither, or a directory whose listing returns null, counts as
		// 0.
		long size = 0;
		if (f.isFile()) {
			size = size + f.length();
		} else if (f.isDirectory()) {
			File[] flist = f.listFiles();
			if (null == flist) {
				return 0;
			}
			for (int i = 0; i < flist.length; i++) {
				size = size + calculationMySize(flist[i]);
			}
		}
		return size;
	}

	private void findRadio() {
		rgp_radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		rgp_radioGroup.setOnCheckedChangeListener(this);
		rdoBtn_downloaded = (RadioButton) findViewById(R.id.downloaded);
		rdoBtn_downloading = (RadioButton) findViewById(R.id.downloading);
	}

	/**
	 * Builds the adapter over an empty list first, then fills downloadedData and notifies the
	 * adapter, so the ListView is never bound to a null list.
	 */
	private void findList() {
		lVi_downloaded = (ListView) findViewById(R.id.downloaded_list);
		downloadedData = new ArrayList<Map<String, Object>>();
		mDownloadedAdapter = new DownloadAdapter(getActivity(), btn_delete, downloadedData);
		lVi_downloaded.setAdapter(mDownloadedAdapter);
		rdoBtn_downloaded.setText(getString(R.string.btn_downloaded)+"("
				+ downloadedData.size() + ")");
		scrollView = findViewById(R.id.scrollview);
		downloadingLayer = (LinearLayout) findViewById(R.id.downloading_layer);
		downloadingData = new ArrayList<Map<String, Object>>();
		rdoBtn_downloading.setText(getString(R.string.btn_downloading)+"("
				+ downloadingData.size() + ")");
		for (int i = 0; i < allData.size(); i++) {
			HashMap<String, Object> map = allData.get(i);
			// Every row starts unmarked, so the Boolean cast in countDelete never meets a missing
			// key for rows loaded here.
			map.put("isDelete", false);
			// A value of 1 in column 8 sends the row to the finished tab; any other number sends
			// it to the in-progress tab. A null or non-numeric value makes parseInt throw.
			if (Integer.parseInt("" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[8])) == 1) {
				downloadedData.add(map);
			} else {
				downloadingData.add(map);
			}
		}
		loadDownloading();
		mDownloadedAdapter.notifyDataSetChanged();
		rdoBtn_downloaded.setText(getString(R.string.btn_downloaded)+"("
				+ downloadedData.size() + ")");
		rdoBtn_downloading.setText(getString(R.string.btn_downloading)+"("
				+ downloadingData.size() + ")");
		mDownloadManager.addOnDownloadListener(mOnDownloadListener);
	}

	/**
	 * Rebuilds every in-progress row from scratch. Each checkbox is tagged with its current index
	 * into downloadingData, so this must be rerun after entries are removed to keep the tags
	 * aligned.
	 */
	private void loadDownloading() {
		downloadingLayer.removeAllViews();
		for (int i = 0; i < downloadingData.size(); i++) {
			Map<String, Object> map = downloadingData.get(i);
			// Column 9 holds the bytes downloaded so far and column 4 holds the total bytes, the
			// same pair that onUpdate writes back.
			double downloaded = Float.parseFloat("" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[9]));
			double total = Float.parseFloat("" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[4]));
			ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_downloading, null);
			downloadingLayer.addView(view);
			holder.pic = (ImageView) view.findViewById(R.id.pic);
			ImageLoader.getInstance().displayImage(""+map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[5]), holder.pic);
			holder.txt_state = (TextView) view.findViewById(R.id.state);
			holder.isDownload = (CheckBox) view.findViewById(R.id.is_download);
			// The start/pause checkbox is set before its listener is attached, so restoring the
			// saved state does not call start or pause on the manager.
			if (Integer.parseInt("" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[11])) == 1) {
				holder.isDownload.setChecked(true);
				holder.txt_state.setText(R.string.state_download);
			} else {
				holder.isDownload.setChecked(false);
				holder.txt_state.setText(R.string.state_pause);
			}
			holder.isDownload.setTag(i);
			holder.isDownload.setOnCheckedChangeListener(mDownloadingOnCheckedListener);
			holder.txt_name = (TextView) view.findViewById(R.id.name);
			holder.txt_name.setSelected(true);
			holder.txt_name.setText("" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[3]));
			holder.txt_allSize = (TextView) view.findViewById(R.id.all_size);
			holder.txt_downloadedSize = (TextView) view
					.findViewById(R.id.download_size);
			holder.txt_allSize.setText(df.format(total / (1024.0 * 1024.0))
					+ "MB");
			holder.txt_downloadedSize.setText(df.format(downloaded
					/ (1024.0 * 1024.0))
					+ "MB");
			holder.txt_downloadedRatio = (TextView) view
					.findViewById(R.id.download_ratio);
			holder.bar = (ProgressBar) view.findViewById(R.id.progressBar1);
			// The progress bar counts raw bytes, with the int cast of total as its maximum.
			holder.bar.setMax((int) total);
			holder.bar.setProgress((int) downloaded);
			holder.box = (CheckBox) view.findViewById(R.id.checkBox1);
			holder.box.setTag(i);
			holder.box.setOnCheckedChangeListener(mEditOnCheckedListener);
			holder.txt_allSize.setText(df.format(total / (1024.0 * 1024.0))
					+ "MB");
			holder.txt_downloadedSize.setText(df.format(downloaded
					/ (1024.0 * 1024.0))
					+ "MB");
			// A zero total shows 0% instead of dividing by zero. Otherwise, for example, 5 MiB of
			// 20 MiB gives (int)(100 × 5/20) = 25%.
			if (total == 0) {
				holder.txt_downloadedRatio.setText("0%");
			} else {
				holder.txt_downloadedRatio
						.setText((int) (100 * downloaded / total) + "%");
			}
			// Rows rebuilt while edit mode is on show their selection box straight away.
			if (isEdit) {
				holder.box.setVisibility(View.VISIBLE);
			} else {
				holder.box.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the widgets of one inflated in-progress row while loadDownloading fills it. Nothing
	 * keeps the holder once the loop moves on.
	 */
	private class ViewHolder {
		ImageView pic;
		TextView txt_state;
		TextView txt_name;
		TextView txt_allSize;
		TextView txt_downloadedSize;
		TextView txt_downloadedRatio;
		ProgressBar bar;
		CheckBox isDownload;
		CheckBox box;
	}

	/**
	 * 统计选择删除的条数
	 * 
	 * @return 选中要删除的条数
	 */
	public int countDelete() {
		int num = 0;
		for (int i = 0; i < downloadingData.size(); i++) {
			if ((Boolean) downloadingData.get(i).get("isDelete")) {
				num++;
			}
		}
		return num;
	}
	
	private TextView txt_otherSpace;
	private TextView txt_mySpace; // 自己的目录占多少存储
	private TextView txt_remainSpace; // 剩余多少空间
	
	/**
	 * Used for the MB figures of in-progress rows and for progress updates, separate from the
	 * local formatter in calculationSpace.
	 */
	DecimalFormat df = new DecimalFormat("#0.00"); // 下载中大小保留两位小数
	
	/**
	 * Turns a row's start/pause checkbox into a manager call. The tag gives the row's index,
	 * column 11 keeps the running flag, and column 6 is the URL the manager works with.
	 */
	private CompoundButton.OnCheckedChangeListener mDownloadingOnCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			MyLogs.e("onCheckedChanged", buttonView.getTag() + "");
			Map<String, Object> map = downloadingData.get((Integer) buttonView.getTag());
			if (!isChecked) {
				MyLogs.e("onCheckedChanged", (Integer) buttonView.getTag()
						+ "pause");
				map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
				mDownloadManager.pause(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]) + "");
			} else {
				/** 当前网络设置不允许下载时取消勾选 */
				if (!OperateSharePreferences.getInstance(getActivity()).getNetState()) {
					buttonView.setChecked(false);
					return;
				}

				MyLogs.e("onCheckedChanged", (Integer) buttonView.getTag()
						+ "start");
				map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 1);
				// Resumes from the stored downloaded byte count in column 9, which onUpdate keeps
				// current.
				mDownloadManager.start(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]) + "",
						Long.parseLong(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[9]) + ""));
			}
		}
	};
	
	/**
	 * Marks or unmarks an in-progress row for deletion and refreshes the count on the delete
	 * button.
	 */
	private CompoundButton.OnCheckedChangeListener mEditOnCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Map<String, Object> map = downloadingData.get(((Integer) buttonView
					.getTag()));
			map.put("isDelete", isChecked); // 选中要删除的条目设置标志
			btn_delete.setText(getResources()
					.getString(R.string.favorte_del) + "("
					+ countDelete() + ")");
		}
	};
	
	@Override
	public void onDestroy() {
		if (mDownloadManager != null) {
			// Stops the manager calling back into this fragment after it is gone.
			mDownloadManager.removeOnDownloadListener(mOnDownloadListener);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_finish: // 编辑完成
			// The edit toggle applies only to the visible tab. Switching tabs resets it through
			// onCheckedChanged.
			isEdit = !isEdit;
			if (isEdit) {
				btn_edit.setText(R.string.finish_edit);
				edit_layout.setVisibility(View.VISIBLE);
			} else {
				btn_edit.setText(R.string.edit_finish);
				edit_layout.setVisibility(View.GONE);
			}
			if (rdoBtn_downloaded.isChecked()) { // 编辑已下载的列表
				mDownloadedAdapter.setEditState(isEdit);
			} else { // 编辑下载中的列表
				showEdit(isEdit);
			}
			break;
		case R.id.del: // 删除
			if (rdoBtn_downloaded.isChecked()) {
				mDownloadedAdapter.delete();
			} else {
				delete();
			}
			break;
		case R.id.clear: // 清空
			if (rdoBtn_downloaded.isChecked()) { // 清空已下载
				mDownloadedAdapter.clear();
			} else { // 清空下载中
				deleteAll();
			}
			break;
		}
		// Runs after every handled button, so the tab counts and the storage footer reflect any
		// delete or clear.
		rdoBtn_downloaded.setText(getString(R.string.btn_downloaded)+"("
				+ downloadedData.size() + ")");
		rdoBtn_downloading.setText(getString(R.string.btn_downloading)+"("
				+ downloadingData.size() + ")");
		calculationSpace(); // 重新计算手机存储分布信息
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any tab switch leaves edit mode. showEdit(false) unchecks every in-progress selection
		// box, and that also clears their isDelete flags through mEditOnCheckedListener.
		isEdit = false;
		btn_edit.setText(R.string.edit_finish);
		edit_layout.setVisibility(View.GONE);
		mDownloadedAdapter.setEditState(isEdit);
		showEdit(isEdit);
		switch (checkedId) {
		case R.id.downloaded:
			rdoBtn_downloaded.setTextColor(getResources()
					.getColor(R.color.red));
			rdoBtn_downloading.setTextColor(getResources().getColor(
					R.color.light_gray));
			lVi_downloaded.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			break;
		case R.id.downloading:
			rdoBtn_downloading.setTextColor(getResources().getColor(R.color.red));
			rdoBtn_downloaded.setTextColor(getResources().getColor(R.color.light_gray));
			lVi_downloaded.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * 删除
	 */
	private void delete() {
		// Removes each checked row from both the list and the layout at the same index. The i--
		// makes the loop look again at the index that the next row has just moved into.
		for (int i = 0; i < downloadingLayer.getChildCount(); i++) {
			View child = downloadingLayer.getChildAt(i);
			CheckBox box = (CheckBox) child.findViewById(R.id.checkBox1);
			if (box.isChecked()) {
				Map<String, Object> map = downloadingData.remove(i);
				downloadingLayer.removeViewAt(i);
				// For each removed row the manager stops that URL, its database record is deleted,
				// and the file at the column 10 path is deleted.
				mDownloadManager.stop(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]) + "");
				mSQLHelper.deleteDownload(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]) + "");
				File file = new File(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]) + "");
				file.delete();
				i--;
			}
		}
		// Rebuilding renumbers the checkbox tags to match the shortened list.
		loadDownloading();
		btn_delete.setText(getResources().getString(
				R.string.favorte_del)
				+ "(" + 0 + ")");
	}
	
	/**
	 * 清空下载中
	 */
	private void deleteAll() {
		// Downloads are stopped and their database records dropped before the local files are
		// deleted.
		mDownloadManager.stopAll();
		mSQLHelper.deleteDownloading();
		downloadingLayer.removeAllViews();
		int i = 0;
		// Always removes index 0, because the i-- and i++ cancel out. This empties the list while
		// deleting the file stored with each entry.
		while (downloadingData.size() > 0) {
			Map<String, Object> map = downloadingData.remove(i);
			File file = new File(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]) + "");
			file.delete();
			i--;
			i++;
		}
		btn_delete.setText(getResources()
				.getString(R.string.favorte_del) + "(" + 0 + ")");
	}
	
	/**
	 * 编辑下载中列表
	 * 
	 * @param isEdit
	 */
	private void showEdit(boolean isEdit) {
		for (int i = 0; i < downloadingLayer.getChildCount(); i++) {
			View child = downloadingLayer.getChildAt(i);
			CheckBox box = (CheckBox) child.findViewById(R.id.checkBox1);
			// Leaving edit mode also unchecks each box, which clears its isDelete flag through
			// mEditOnCheckedListener.
			if (!isEdit) {
				box.setChecked(isEdit);
				box.setVisibility(View.GONE);
			} else {
				box.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Each callback finds the in-progress entry whose column 6 URL equals downloadURL and updates
	 * that entry and the child view at the same index.
	 */
	private DownloadManager.OnDownloadListener mOnDownloadListener = new DownloadManager.OnDownloadListener() {
		
		@Override
		public void onUpdate(String downloadURL, long downloadedSize,
				long totalSize) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						View view = downloadingLayer.getChildAt(i);
						// The new byte counts are stored in the map, so a later rebuild or resume
						// starts from them.
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[9], downloadedSize);
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[4], totalSize);
						((TextView)view.findViewById(R.id.download_size)).setText(df.format(downloadedSize / (1024.0 * 1024.0)) + "MB");
						((TextView)view.findViewById(R.id.download_ratio)).setText((int) (100 * downloadedSize / totalSize) + "%");
						((ProgressBar)view.findViewById(R.id.progressBar1)).setProgress((int)downloadedSize);
					}
				}
			}
		}
		
		@Override
		public void onStop(String downloadURL, String message) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						View view = downloadingLayer.getChildAt(i);
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
						((TextView)view.findViewById(R.id.state)).setText(R.string.state_pause);
						((CheckBox)view.findViewById(R.id.is_download)).setChecked(false);
					}
				}
			}
		}
		
		@Override
		public void onStart(String downloadURL) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						View view = downloadingLayer.getChildAt(i);
						// Checking the box also runs mDownloadingOnCheckedListener, which passes
						// the start back to the manager with the stored byte count.
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 1);
						((TextView)view.findViewById(R.id.state)).setText(R.string.state_download);
						((CheckBox)view.findViewById(R.id.is_download)).setChecked(true);
					}
				}
			}
		}
		
		@Override
		public void onPause(String downloadURL) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						View view = downloadingLayer.getChildAt(i);
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
						((TextView)view.findViewById(R.id.state)).setText(R.string.state_pause);
						((CheckBox)view.findViewById(R.id.is_download)).setChecked(false);
					}
				}
			}
		}
		
		@Override
		public void onCompleted(String downloadURL) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						// The notification opens Main with extra "selected" = 4, and CLEAR_TOP
						// clears the activities above an existing Main.
						Intent intent = new Intent(MyApplication.getAppContext(),Main.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("selected", 4);
						Notify.notifcationDownload(MyApplication.getAppContext(), map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[3])+"下载完成", intent, R.string.app_name, DownloadVideo.NOTIFY_ID);
						// Marks the row as finished and swaps the file extension for .mp4; for
						// example, "a/b.part" becomes "a/b.mp4". The stored path must contain a
						// dot, or substring receives −1 and throws.
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[8], 1);
						String pathName = map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10])+"";
						pathName = pathName.substring(0, pathName.lastIndexOf("."))+".mp4";
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[10], pathName);
						if (downloadedData!=null) {
							// The entry moves from the in-progress list to the finished list.
							// Index i then holds the next entry, which the loop's i++ skips over.
							downloadedData.add(downloadingData.remove(i));
						}
					}
			    }
				if (mDownloadedAdapter!=null) {
					mDownloadedAdapter.notifyDataSetChanged();
				}
				// The in-progress rows are rebuilt so that views and tags line up with the
				// shortened list.
				loadDownloading();
				// The labels are only touched while the fragment is attached, because getString
				// needs an attached fragment.
				if (getActivity()!=null) {
					rdoBtn_downloaded.setText(getString(R.string.btn_downloaded)+"("
							+ downloadedData.size() + ")");
					rdoBtn_downloading.setText(getString(R.string.btn_downloading)+"("
							+ downloadingData.size() + ")");
					mHandler.sendEmptyMessage(0);
				}
			}
		}
		
		@Override
		public void Error(String downloadURL,String message) {
			if (downloadingData!=null) {
				for (int i = 0; i < downloadingData.size(); i++) {
					Map<String, Object> map = downloadingData.get(i);
					if (map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]).equals(downloadURL)) {
						View view = downloadingLayer.getChildAt(i);
						map.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
						((TextView)view.findViewById(R.id.state)).setText(R.string.state_pause);
						((CheckBox)view.findViewById(R.id.is_download)).setChecked(false);
					}
				}
			}
		}
	}; 
}
