/*
 * Keeps one shared download controller that resolves a video's play link, records it as a row in
 * the local download table and streams the file to local storage on pooled threads. getPlayVideo
 * and getPlayVideoWithName fetch the link, measure its length, insert the row and post message 5;
 * the handler then reports the link and posts message 7, which calls download. Each URL maps to
 * one DownloadThread in mPools, and pause, start and stop change that thread's state. Worker
 * threads report only through mHandler, so every listener callback runs on the handler's thread,
 * in message order.
 */
package cn.obrinex.lebo.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.ui.Download;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DownloadManager {
	/**
	 * 线程池大小（每个CPU）
	 */
	private static final int POOLSIZE = 5;

	private final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * Sent as the error text when run() rejects the URL before any file or network work.
	 */
	private final String MESSAGE_INVALIDURL = "无效的下载链接";
	private static DownloadManager instance;

	/**
	 * Created with the no-argument Handler constructor, which binds to the looper of the creating
	 * thread, so getInstance must first run on a thread with a Looper, normally the main thread.
	 */
	private Handler mHandler;

	/**
	 * Both listener lists are iterated during dispatch on the handler's thread, so adding or
	 * removing while a dispatch loop runs on that thread would disturb the iteration.
	 */
	private ArrayList<OnDownloadListener> mDownloadListeners;
	private ArrayList<OnGetPlayLinkListener> mGetPlayLinkListeners;

	// 线程池
	private ExecutorService threadPoolService;
	/**
	 * Maps each download URL to its DownloadThread; entries leave on stop, on completion inside
	 * run(), or through flush.
	 */
	private Map<String, Object> mPools;

	/**
	 * Holds the download rows that run() reads for size, offset and path, and updates after every
	 * chunk.
	 */
	private MySQLiteOpenHelper mSQLHelper;

	private DownloadManager() {
		mHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Message codes: -1 error, 0 start, 1 pause, 2 stop, 3 completed, 4 progress, 5
				// play link ready, 6 play link failed, 7 begin download; values other than these
				// are ignored.
				switch (msg.what) {
				case -1:
					Bundle data = msg.getData();
					String downloadURL = data.getString("downloadURL", "");
					String message = data.getString("message", "");

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.Error(downloadURL, message);
						}
					}
					return;
				case 0:
					data = msg.getData();
					downloadURL = data.getString("downloadURL", "");

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.onStart(downloadURL);
						}
					}
					return;
				case 1:
					data = msg.getData();
					downloadURL = data.getString("downloadURL", "");

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.onPause(downloadURL);
						}
					}
					return;
				case 2:
					data = msg.getData();
					downloadURL = data.getString("downloadURL", "");
					message = data.getString("message", "");

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.onStop(downloadURL, message);
						}
					}
					return;
				case 3:
					data = msg.getData();
					downloadURL = data.getString("downloadURL", "");

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.onCompleted(downloadURL);
						}
					}
					return;
				case 4:
					data = msg.getData();
					downloadURL = data.getString("downloadURL", "");
					long downloadedSize = data.getLong("downloadedSize", 0);
					long totalSize = data.getLong("totalSize", 0);

					for (OnDownloadListener listener : mDownloadListeners) {
						if (listener != null) {
							listener.onUpdate(downloadURL, downloadedSize,
									totalSize);
						}
					}
					return;
				case 5:
					data = msg.getData();
					String id = data.getString("id", "");
					int index = data.getInt("index", 0);
					String path = data.getString("path", "");
					String name = data.getString("name", "");

					for (OnGetPlayLinkListener listener : mGetPlayLinkListeners) {
						if (listener != null) {
							listener.onCompleted(id, index, path, name);
						}
					}

					// A ready link is reported first and then queued as message 7, so listeners
					// see onCompleted before the download of that path starts on this same thread.
					Message mMessage = mHandler.obtainMessage();
					mMessage.what = 7;
					Bundle mBundle = new Bundle();
					mBundle.putString("path", path);
					mMessage.setData(mBundle);
					mHandler.sendMessage(mMessage);
					return;
				case 6:
					data = msg.getData();
					id = data.getString("id", "");
					index = data.getInt("index", 0);

					for (OnGetPlayLinkListener listener : mGetPlayLinkListeners) {
						if (listener != null) {
							// Every failure after the link request succeeded reaches listeners
							// with the function name "web", whether the server returned a web file
							// type or the length probe threw.
							listener.Error(id, index, "web");
						}
					}
					return;
				case 7:
					data = msg.getData();
					String mPath = data.getString("path", "");
					// An empty path still reaches download; run() then rejects it as an invalid
					// URL and reports message -1.
					download(mPath);
					return;
				}
			}
		};

		int cpuNums = Runtime.getRuntime().availableProcessors();
		threadPoolService = Executors.newFixedThreadPool(POOLSIZE * cpuNums);
		mPools = new ConcurrentHashMap<String, Object>();
		mDownloadListeners = new ArrayList<DownloadManager.OnDownloadListener>();
		mGetPlayLinkListeners = new ArrayList<DownloadManager.OnGetPlayLinkListener>();

		mSQLHelper = new MySQLiteOpenHelper(MyApplication.getAppContext());
	}

	/**
	 * The instance is created lazily on first call; its handler and pool come from that first
	 * call.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}

		return instance;
	}

	/**
	 * Both paths are made canonical before comparing, which resolves ".." and symbolic links, and
	 * a separator is appended to the base so a sibling folder with a longer name fails. For
	 * example, folder "/s/x" and path "/s/x/../y.temp" give "/s/y.temp", which does not start with
	 * "/s/x/".
	 */
	private static boolean isInsideFolder(String folder, String path)
			throws IOException {
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	public void addOnDownloadListener(OnDownloadListener listener) {
		mDownloadListeners.add(listener);
	}

	public void removeOnDownloadListener(OnDownloadListener listener) {
		mDownloadListeners.remove(listener);
	}

	public void addOnGetPlayLinkListener(OnGetPlayLinkListener listener) {
		mGetPlayLinkListeners.add(listener);
	}

	public void removeOnGetPlayLinkListener(OnGetPlayLinkListener listener) {
		mGetPlayLinkListeners.remove(listener);
	}

	/**
	 * The link request carries the node and content ids from map plus device and user identifiers;
	 * a successful response is probed for length on a new thread, stored as a download row and
	 * announced with message 5.
	 */
	public void getPlayVideo(final VideoInfo video, final int index,
			final HashMap<String, Object> map, final Context mContext) {
		MySystemManager.parseJson(
				MyApplication.getAppContext(),
				"http://203.0.113.10/clt/clt/getDownloadUrl.msp?pf=content&n="
						+ map.get("nodeId")
						+ "&c="
						+ map.get("contId")
						+ "&WD_CLIENT_TYPE=03&WD_UUID="
						+ MyApplication.MAC_ADDRESS
						+ "&loginName="
						+ OperateSharePreferences.getInstance(mContext)
								.getUserName(), new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							// The dialog uses the caller's mContext rather than the application
							// context, since a Dialog needs a context that can hold a window.
							Dialog dialog = new Dialog(mContext);
							View view = LayoutInflater.from(mContext).inflate(
									R.layout.dialog_toast, null);
							TextView txtToast = (TextView) view
									.findViewById(R.id.txt_toast);
							txtToast.setText("下载失败，请重新下载");
							dialog.setContentView(view);
							dialog.show();
						} else {
							// A missing "address" gives an empty string, which makes new URL throw
							// MalformedURLException and ends in message 6.
							final String mPath = response.optString(
									"address",
									"");
							MyLogs.i(TAG, mPath);
							new Thread(new Runnable() {

								@Override
								public void run() {
									URL url = null;
									try {
										url = new URL(mPath);
										HttpURLConnection connection = (HttpURLConnection) url
												.openConnection();
										// Opening the connection only to read its length;
										// getContentLength returns -1 when the server sends no
										// length, which still passes the non-zero check below.
										long totalSize = connection
												.getContentLength();
										connection.disconnect();
										// A zero length skips the row and sends no message, so
										// neither listener callback fires for that request.
										if (totalSize != 0) {
											String localPath = Download.MY_SPACE
													+ response.optString(
															"contName",
															"")
													+ ".temp";
											// The file name comes from the server's "contName", so
											// the resolved path must stay inside Download.MY_SPACE
											// before any row is written.
											if (!isInsideFolder(
													Download.MY_SPACE,
													localPath)) {
												throw new IOException(
														"invalid file name");
											}
											// The new row starts with completion flag [8],
											// downloaded length [9] and running flag [11] all at
											// 0, and with local path [10] ending in ".temp" until
											// the file finishes.
											ContentValues values = new ContentValues();
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[2],
													video.getId());
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[3],
													response.optString(
															"contName",
															""));
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[4],
													totalSize);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[5],
													video.getThumb());
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
													mPath);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[7],
													index);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[8],
													0);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[9],
													0);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[10],
													localPath);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
													0);
											mSQLHelper.addToDownload(values);

											Message message = mHandler
													.obtainMessage();
											message.what = 5;
											Bundle data = new Bundle();
											data.putString("id", video.getId());
											data.putInt("index", index);
											data.putString("path", mPath);
											data.putString(
													"name",
													response.optString(
															"contName",
															""));
											message.setData(data);
											mHandler.sendMessage(message);
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
										Message message = mHandler
												.obtainMessage();
										message.what = 6;
										Bundle data = new Bundle();
										data.putString("id", video.getId());
										data.putInt("index", index);
										message.setData(data);
										mHandler.sendMessage(message);
									} catch (IOException e) {
										e.printStackTrace();
										Message message = mHandler
												.obtainMessage();
										message.what = 6;
										Bundle data = new Bundle();
										data.putString("id", video.getId());
										data.putInt("index", index);
										message.setData(data);
										mHandler.sendMessage(message);
									}
								}
							}).start();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Request failures report "n3_a_a", the same function name used when the
						// info interface is not configured.
						for (OnGetPlayLinkListener listener : mGetPlayLinkListeners) {
							if (listener != null) {
								listener.Error(video.getId(), index,
										"n3_a_a");
							}
						}
					}
				});
	}

	/**
	 * Unlike getPlayVideo, the file name here is built locally from the video name, the caller's
	 * name and the quality the server returns, and no zero-length check is made before the row is
	 * written.
	 */
	public void getPlayVideoWithName(final VideoInfo video, final int index,
			final String name) {
		String mInfoPath = MyApplication.getAppContext()
				.getN3_A_2_InterFace("n3_a_a");
		// With no info interface address configured, listeners get an immediate error and no
		// request is sent.
		if (mInfoPath == null) {
			for (OnGetPlayLinkListener listener : mGetPlayLinkListeners) {
				if (listener != null) {
					listener.Error(video.getId(), index,
							"n3_a_a");
				}
			}
			return;
		}

		String model = OperateSharePreferences.getInstance(
				MyApplication.getAppContext()).getDownloadModel();
		String quality;
		// The saved download model picks the requested quality: "超清模式" asks for HD, "高清模式" for
		// STD, and anything else, including no saved value, for LOW.
		if ("超清模式".equals(model)) {
			quality = "HD";
		} else if ("高清模式".equals(model)) {
			quality = "STD";
		} else {
			quality = "LOW";
		}

		// FLAG_VERSION has its '?' turned into '&' so it can follow the interface address as one
		// more parameter; a value such as "?a=b" is appended as "&a=b".
		String url = mInfoPath
				+ MyApplication.FLAG_VERSION.replace('?', '&')
				+ "&nns_video_id=" + video.getId() + "&nns_video_type="
				+ video.getType() + "&nns_quality=" + quality
				+ "&nns_video_index=" + index + "&nns_func=apply_play_video";
		MySystemManager.parseJson(MyApplication.getAppContext(), url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A null response sends no message, so listeners hear nothing for that
						// request.
						if (response != null) {
							String fileType = response.optString(
									"filetype",
									"");
							final String mPath = response
									.optString(
											"url",
											"");
							final String qualityType = response
									.optString(
											"quality",
											"");
							MyLogs.i(TAG, mPath);

							// A "web" file type cannot be downloaded as a file, so it is reported
							// as message 6 without any probe or row.
							if (fileType.equals("web")) {
								Message message = mHandler.obtainMessage();
								message.what = 6;
								Bundle data = new Bundle();
								data.putString("id", video.getId());
								data.putInt("index", index);
								message.setData(data);
								mHandler.sendMessage(message);
							} else {
								new Thread(new Runnable() {

									@Override
									public void run() {
										String quality;
										// The quality the server actually returned, not the one
										// requested, labels the file; an empty or unknown value is
										// labelled (标清).
										if (qualityType
												.equalsIgnoreCase("HD")) {
											quality = "(超清)";
										} else if (qualityType
												.equalsIgnoreCase("STD")) {
											quality = "(高清)";
										} else {
											quality = "(标清)";
										}

										URL url = null;
										try {
											url = new URL(mPath);
											HttpURLConnection connection = (HttpURLConnection) url
													.openConnection();
											long totalSize = connection
													.getContentLength();
											connection.disconnect();
											// For video "A", name "3" and quality "HD" this gives
											// MY_SPACE + "A_3(超清).temp", and the same text without
											// ".temp" becomes the row's display name.
											String localPath = Download.MY_SPACE
													+ video.getName() + "_"
													+ name + quality + ".temp";
											if (!isInsideFolder(
													Download.MY_SPACE,
													localPath)) {
												throw new IOException(
														"invalid file name");
											}
											ContentValues values = new ContentValues();
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[2],
													video.getId());
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[3],
													video.getName()
															+ "_"
															+ name
															+ quality);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[4],
													totalSize);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[5],
													video.getThumb());
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
													mPath);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[7],
													index);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[8],
													0);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[9],
													0);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[10],
													localPath);
											values.put(
													MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
													0);
											mSQLHelper.addToDownload(values);

											Message message = mHandler
													.obtainMessage();
											message.what = 5;
											Bundle data = new Bundle();
											data.putString("id", video.getId());
											data.putInt("index", index);
											data.putString("path", mPath);
											data.putString("name", name);
											message.setData(data);
											mHandler.sendMessage(message);
										} catch (MalformedURLException e) {
											e.printStackTrace();
											Message message = mHandler
													.obtainMessage();
											message.what = 6;
											Bundle data = new Bundle();
											data.putString("id", video.getId());
											data.putInt("index", index);
											message.setData(data);
											mHandler.sendMessage(message);
										} catch (IOException e) {
											e.printStackTrace();
											Message message = mHandler
													.obtainMessage();
											message.what = 6;
											Bundle data = new Bundle();
											data.putString("id", video.getId());
											data.putInt("index", index);
											message.setData(data);
											mHandler.sendMessage(message);
										}
									}
								}).start();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						for (OnGetPlayLinkListener listener : mGetPlayLinkListeners) {
							if (listener != null) {
								listener.Error(video.getId(), index,
										"n3_a_a");
							}
						}
					}
				});
	}

	/**
	 * 提交一个下载请求
	 * 
	 * @param downloadURL
	 *            下载链接
	 */
	public void download(String downloadURL) {
		download(downloadURL, 0);
	}

	/**
	 * 提交一个下载请求
	 * 
	 * @param downloadURL
	 *            下载链接
	 */
	public void download(String downloadURL, long begin) {
		// An existing task that has not ended is reused, and a paused one is woken. Otherwise a fresh
		// DownloadThread is submitted, and it replaces any earlier entry for this URL.
		if (mPools.containsKey(downloadURL) && (mPools.get(downloadURL) != null)
				&& (((DownloadThread) mPools.get(downloadURL)).getState()
						!= DownloadThread.STATE_COMPLETED)) {
			((DownloadThread) mPools.get(downloadURL))
					.updateState(DownloadThread.STATE_START);
		} else {
			DownloadThread thread = new DownloadThread(downloadURL, begin);
			if (threadPoolService == null) { // shut down on low memory: a new download starts a new pool
				threadPoolService = Executors.newFixedThreadPool(POOLSIZE * Runtime.getRuntime().availableProcessors());
			}
			threadPoolService.execute(thread);
			// The thread is put into mPools after execute; run() reads its offset from the
			// database, so begin only sets the starting value that run() then replaces.
			mPools.put(downloadURL, thread);
		}
	}

	/**
	 * 暂停
	 * 
	 * @param downloadURL
	 */
	public synchronized void pause(String downloadURL) {
		// Pausing only changes state; the loop notices it after finishing its current chunk read.
		if (mPools.get(downloadURL) != null) {
			((DownloadThread) mPools.get(downloadURL))
					.updateState(DownloadThread.STATE_PAUSE);
		}
	}

	/**
	 * 开始
	 * 
	 * @param downloadURL
	 */
	public synchronized void start(String downloadURL, long begin) {
		// Same as download with an offset, but synchronized with pause and stop on this manager.
		download(downloadURL, begin);
	}

	/**
	 * 停止
	 * 
	 * @param downloadURL
	 */
	public synchronized void stop(String downloadURL) {
		// The entry is removed at once, so a download for the same URL made right after starts a
		// fresh thread while the old one ends at its next chunk; a paused thread is woken by
		// updateState to see STOP.
		if (mPools.get(downloadURL) != null) {
			((DownloadThread) mPools.get(downloadURL))
					.updateState(DownloadThread.STATE_STOP);

			mPools.remove(downloadURL);
		}
	}

	/**
	 * 停止所有下载请求
	 */
	public synchronized void stopAll() {
		// Iterates over a copy of the keys because stop removes entries from mPools during the
		// loop.
		Iterator<String> it = new HashMap<String, Object>(mPools)
				.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			stop(key);
		}
	}

	/**
	 * 刷新活动任务状态
	 */
	public void flush() {
		// Works on a copy of the keys for the same reason as stopAll; only completed or empty
		// entries are dropped, so paused tasks keep their threads.
		Iterator<String> it = new HashMap<String, Object>(mPools)
				.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			if (mPools.get(key) != null) {
				if (((DownloadThread) mPools.get(key)).getState() == DownloadThread.STATE_COMPLETED) {
					mPools.remove(key);
				}
			} else {
				mPools.remove(key);
			}
		}
	}

	/**
	 * Stops every task first so paused threads are woken and can end, then lets queued work drain;
	 * the null pool makes the next download build a new one.
	 */
	public void shutdown() {
		stopAll();
		if (threadPoolService != null) {
			threadPoolService.shutdown();
			threadPoolService = null;
		}
	}

	// 下载线程
	private class DownloadThread implements Runnable {
		// 下载状态
		public static final int STATE_START = 0x0000;
		public static final int STATE_PAUSE = 0x0001;
		private static final int STATE_STOP = 0x0002;
		/**
		 * COMPLETED marks any ended task, whether finished, stopped, failed or rejected, which is
		 * why download replaces only entries not in this state.
		 */
		private static final int STATE_COMPLETED = 0x0003;

		private long curLen = 0;
		private long totalSize = 0;
		private String downloadURL = "";
		/**
		 * A task counts as started from the moment it is made, so a pause or stop asked for while it
		 * is still queued or connecting holds when its loop begins.
		 */
		private volatile int state = STATE_START;
		/**
		 * A zero-length array serves only as the monitor that a paused loop waits on and
		 * updateState notifies.
		 */
		private byte[] lock = new byte[0];

		public DownloadThread(String downloadURL) {
			this.downloadURL = downloadURL;
		}

		public DownloadThread(String downloadURL, long begin) {
			this(downloadURL);

			this.curLen = begin;
		}

		/**
		 * A START or STOP that arrives while PAUSEd wakes the loop waiting on lock. Every other
		 * change just sets the state, which the loop reads after its next chunk.
		 */
		public synchronized void updateState(int state) {
			if ((state != DownloadThread.STATE_PAUSE)
					& (this.state == DownloadThread.STATE_PAUSE)) {
				this.state = state;

				MyLogs.e("lock", "before");
				// The new state is written before notifyAll, so the woken loop reads START or STOP
				// from the volatile field as soon as it returns from wait.
				synchronized (lock) {
					// 解锁
					lock.notifyAll();
					MyLogs.e("lock", "notify");
				}
				MyLogs.e("lock", "after");
			} else {
				this.state = state;
			}
		}

		public int getState() {
			return this.state;
		}

		@Override
		public void run() {
			// An invalid URL is reported as message -1 and the method ends without touching the
			// database or the final state assignment below.
			if (!URLUtil.isValidUrl(downloadURL)) {
				Bundle data = new Bundle();
				data.putString("downloadURL", downloadURL);
				data.putString("message", MESSAGE_INVALIDURL);
				setHandMessage(-1, data);
			} else {
				RandomAccessFile randomAccessFile = null;
				InputStream is = null;
				HttpURLConnection connection = null;
				File file = null;

				try {
					// A row for this URL must already exist, written by getPlayVideo or
					// getPlayVideoWithName; it supplies the total size [4], the saved offset [9]
					// and the local path [10].
					Map<String, Object> map = DownloadManager.this.mSQLHelper
							.getDownload(downloadURL);
					totalSize = Long
							.parseLong(""
									+ map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[4]));
					curLen = Long
							.parseLong(""
									+ map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[9]));
					file = new File(
							"" + map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]));
					// A missing file means the saved offset refers to nothing, so the download
					// restarts from byte 0 into a new empty file.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
						curLen = 0;
					}

					randomAccessFile = new RandomAccessFile(file, "rw");

					// Nothing can be fetched when the size is unknown or the file is already full;
					// this is reported as an error, and the finally block still posts a stop and
					// clears the running flag.
					if ((totalSize <= 0) || (curLen >= totalSize)) {
						state = STATE_COMPLETED;
						Bundle data = new Bundle();
						data.putString("downloadURL", downloadURL);
						data.putString("message", "error");
						setHandMessage(-1,
								data);
						return;
					} else {
						connection = (HttpURLConnection) new URL(downloadURL)
								.openConnection();
						connection.setConnectTimeout(5000);
						connection.setRequestProperty("Connection",
								"Keep-Alive");
						// Resuming asks only for the remaining bytes: with curLen 8192 and
						// totalSize 100000 the header is "bytes=8192-99999". A fresh download
						// sends no Range.
						if (curLen > 0) {
							connection.setRequestProperty("Range", "bytes="
									+ curLen + "-" + (totalSize - 1));
						}
						MyLogs.e("Range", "bytes=" + curLen + "-" + totalSize);

						ContentValues values = new ContentValues();
						values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
								downloadURL);
						values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 1);

						Bundle data = new Bundle();
						data.putString("downloadURL", downloadURL);
						// Listeners get onStart before the connection is opened, so a connection
						// failure follows a start with an error and a stop.
						setHandMessage(0, data);

						MyLogs.e("totalSize", downloadURL + "\n" + totalSize);

						MyLogs.e("connection", "before");
						is = connection.getInputStream();
						MyLogs.e("connection", "after");

						MyLogs.e("length", "" + randomAccessFile.length());
						// Writing starts at the saved offset so resumed bytes land after the ones
						// already on disk.
						randomAccessFile.seek(curLen);
						MyLogs.e("curLen", "" + curLen);
						MyLogs.e("RandomAccessFile",
								"" + randomAccessFile.getFilePointer());
						values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
								downloadURL);
						values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[4],
								totalSize);
						values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 1);
						// The row is marked running [11] = 1 and its size rewritten before the
						// first chunk is read.
						DownloadManager.this.mSQLHelper.updateDownload(values);

						byte[] buff = new byte[1024 * 8];
						int len = buff.length;
						// Reads up to 8 KB per pass; a length of 20000 arrives as 8192, 8192 and
						// 3616 bytes if the server fills each read.
						while ((curLen < totalSize)
								& ((len = is.read(buff, 0, buff.length)) != -1)) {
							// The chunk is counted before the state check, so a chunk read just
							// before a stop is counted but never written.
							curLen += len;
							switch (state) {
							// The row is marked inactive before waiting. The thread then blocks in
							// lock.wait() until updateState(START) calls notifyAll, and marks the row
							// active again.
							case STATE_PAUSE:
								synchronized (lock) {
									try {
										values.put(
												MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
												downloadURL);
										values.put(
												MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
												0);
										DownloadManager.this.mSQLHelper
												.updateDownload(values);

										data = new Bundle();
										data.putString("downloadURL",
												downloadURL);
										data.putString("message", "pause");
										setHandMessage(
												1,
												data);

										MyLogs.e("curLen-UPDATE", "pause");
										lock.wait();
										// A stopped task ends at the next chunk, reporting no start.
										if (state == STATE_STOP) {
											continue;
										}
										MyLogs.e("curLen-UPDATE", "start");
										values.put(
												MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
												1);
										DownloadManager.this.mSQLHelper
												.updateDownload(values);

										data = new Bundle();
										data.putString("downloadURL",
												downloadURL);
										setHandMessage(
												0,
												data);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								break;
							// A stop closes the streams, marks the row inactive and returns; the
							// finally block then runs as well and posts a second stop message.
							case STATE_STOP:
								randomAccessFile.close();
								is.close();
								connection.disconnect();

								state = STATE_COMPLETED;
								values = new ContentValues();
								values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
										downloadURL);
								values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
										0);
								DownloadManager.this.mSQLHelper
										.updateDownload(values);

								data = new Bundle();
								data.putString("downloadURL", downloadURL);
								data.putString("message", "stop");
								setHandMessage(2,
										data);
								return;
							}

							// Every chunk is written, saved as the new offset [9] and reported as
							// progress, so a crash loses at most the chunk being written.
							randomAccessFile.write(buff, 0, len);
							values = new ContentValues();
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
									downloadURL);
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[9],
									curLen);
							DownloadManager.this.mSQLHelper.updateDownload(
									values);

							data = new Bundle();
							data.putString("downloadURL", downloadURL);
							data.putLong("downloadedSize", curLen);
							data.putLong("totalSize", totalSize);
							setHandMessage(4,
									data);
						}

						// The file is set to the exact expected size, which trims anything written
						// past totalSize.
						randomAccessFile.setLength(totalSize);
						MyLogs.e("OUT", "OUT");

						// On success the ".temp" suffix is replaced at the last dot, so
						// "/d/A_3(超清).temp" becomes "/d/A_3(超清).mp4", and the row records the new
						// path with completion flag [8] = 1.
						if (curLen >= totalSize) {
							File newFile = new File(
									file.getAbsolutePath().substring(
											0,
											file.getAbsolutePath().lastIndexOf(
													"."))
											+ ".mp4");
							file.renameTo(newFile);

							values = new ContentValues();
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
									downloadURL);
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[8], 1);
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[10],
									newFile.getAbsolutePath());
							DownloadManager.this.mSQLHelper.updateDownload(
									values);

							state = STATE_COMPLETED;

							data = new Bundle();
							data.putString("downloadURL", downloadURL);
							setHandMessage(3,
									data);

							// 移除下载队列
							if (mPools.containsKey(downloadURL)) {
								mPools.remove(downloadURL);
							}
						} else {
							// The stream ended before totalSize bytes arrived; the row keeps its
							// last saved offset so a later start can resume from it.
							data = new Bundle();
							data.putString("downloadURL", downloadURL);
							data.putString("message", "出错2");
							setHandMessage(-1,
									data);

							values = new ContentValues();
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6],
									downloadURL);
							values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11],
									0);
							DownloadManager.this.mSQLHelper
									.updateDownload(values);
						}

						randomAccessFile.close();
						is.close();
						connection.disconnect();
					}
				} catch (MalformedURLException e) {
					error(e);
					e.printStackTrace();
				} catch (IOException e) {
					error(e);
					e.printStackTrace();
				} finally {
					// Runs after every outcome for a valid URL, including success and the early
					// return, so listeners always get onStop last and the row always ends with
					// [11] = 0.
					Bundle data = new Bundle();
					data.putString("downloadURL", downloadURL);
					data.putString("message", "stop");
					setHandMessage(2, data);

					ContentValues values = new ContentValues();
					values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6], downloadURL);
					values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
					DownloadManager.this.mSQLHelper.updateDownload(values);

					try {
						if (randomAccessFile != null) {
							randomAccessFile.close();
						}
						if (is != null) {
							is.close();
						}
						if (connection != null) {
							connection.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				MyLogs.e(TAG, "completed");
				// Marks the task ended after the finally block, even if a pause or start arrived
				// meanwhile.
				state = STATE_COMPLETED;
			}
		}

		/**
		 * Ends the task, passes the exception text to listeners as message -1 and clears the
		 * running flag; the finally block in run() follows with its own stop message.
		 */
		private void error(Exception e) {
			state = STATE_COMPLETED;
			Bundle data = new Bundle();
			data.putString("downloadURL", downloadURL);
			data.putString("message", e.getMessage());
			setHandMessage(-1, data);

			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[6], downloadURL);
			values.put(MySQLiteOpenHelper.TABLE_DOWNLOAD[11], 0);
			DownloadManager.this.mSQLHelper.updateDownload(values);
		}

		/**
		 * All worker results go through mHandler, so listeners never run on the download thread.
		 */
		private void setHandMessage(int what, Bundle data) {
			Message message = mHandler.obtainMessage();
			message.what = what;
			message.setData(data);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Called on mHandler's thread; Error's message is an exception text, "error", "出错2" or the
	 * invalid-URL text, and onStop follows every run that gets past URL validation.
	 */
	public interface OnDownloadListener {
		public void onStart(String downloadURL);

		public void onCompleted(String downloadURL);

		public void onStop(String downloadURL, String message);

		public void onPause(String downloadURL);

		public void onUpdate(String downloadURL, long downloadedSize,
				long totalSize);

		public void Error(String downloadURL, String message);
	}

	/**
	 * Called on mHandler's thread; Error's function is "n3_a_a" for an unconfigured or failed link
	 * request and "web" for any later failure.
	 */
	public interface OnGetPlayLinkListener {
		public void onCompleted(String id, int index, String path, String name);

		public void Error(String id, int index, String function);
	}
}
