// Stand-in for the ijkplayer widget VideoView: a plain stand-in SurfaceView with no decoder. It keeps
// the path, reads the duration of an HLS playlist (sum of its #EXTINF lines; fetched over
// HttpURLConnection for http paths, read from the file otherwise; 0 = unknown for anything else),
// then reports prepared on the main looper and starts by itself, applying a seek made before.
// It plays by the clock (SystemClock.uptimeMillis) and fires completion once when the position
// reaches a known duration. A path it cannot read reports onError(null, 1, 0).
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;

public class VideoView extends SurfaceView {

	private static final String EXTINF = "#EXTINF:";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	private View mBufferingIndicator;

	private String mPath;
	/** Counts paths and stops, so that an answer for an older path is dropped. */
	private int mGeneration;
	private boolean mPrepared;
	private boolean mPlaying;
	/** Whether to play once prepared (start/pause before prepared change it). */
	private boolean mTargetPlaying;
	private long mDuration;
	/** Position at mStartedAt. */
	private long mPosition;
	private long mStartedAt;
	private long mSeekWhenPrepared;

	private final Runnable mCompletionRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mPlaying)
				return;
			mPosition = mDuration;
			mPlaying = false;
			// Listeners get null as the player argument where ijkplayer passes its IMediaPlayer,
			// so a listener here must not call into that argument.
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(null);
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setMediaBufferingIndicator(View view) {
		mBufferingIndicator = view;
	}

	/** No picture is drawn here, so the layout mode changes nothing. */
	public void setVideoLayout(int layout) {
	}

	public void setVideoPath(final String path) {
		stopPlayback();
		mPath = path;
		mTargetPlaying = true;
		final int generation = mGeneration;
		new Thread() {
			@Override
			public void run() {
				long duration;
				try {
					duration = readDuration(path);
				} catch (Exception e) {
					duration = -1;
				}
				final long result = duration;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (generation != mGeneration)
							return;
						if (result < 0) {
							if (mOnErrorListener != null)
								mOnErrorListener.onError(null, 1, 0);
						} else {
							onPrepared(result);
						}
					}
				});
			}
		}.start();
	}

	/** The summed #EXTINF seconds in ms for an HLS playlist, 0 for other media; throws if unreadable. */
	private static long readDuration(String path) throws Exception {
		InputStream in;
		if (path.startsWith("http")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
		} else {
			in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			String line = reader.readLine();
			if (!path.contains(".m3u8") && (line == null || !line.startsWith("#EXTM3U")))
				return 0;
			long duration = 0;
			for (; line != null; line = reader.readLine()) {
				if (line.startsWith(EXTINF)) {
					int comma = line.indexOf(',');
					String seconds = line.substring(EXTINF.length(), comma < 0 ? line.length() : comma);
					duration += Math.round(Double.parseDouble(seconds.trim()) * 1000);
				}
			}
			return duration;
		} finally {
			reader.close();
		}
	}

	private void onPrepared(long duration) {
		mPrepared = true;
		mDuration = duration;
		mPosition = 0;
		if (mBufferingIndicator != null)
			mBufferingIndicator.setVisibility(View.GONE);
		if (mSeekWhenPrepared != 0)
			seekTo(mSeekWhenPrepared);
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(null);
		if (mTargetPlaying)
			start();
	}

	public void start() {
		mTargetPlaying = true;
		if (!mPrepared || mPlaying)
			return;
		if (mDuration > 0 && mPosition >= mDuration)
			mPosition = 0;
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	public void pause() {
		mTargetPlaying = false;
		if (!mPlaying)
			return;
		mPosition = getCurrentPosition();
		mPlaying = false;
		mHandler.removeCallbacks(mCompletionRunnable);
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public void seekTo(long msec) {
		if (!mPrepared) {
			mSeekWhenPrepared = msec;
			return;
		}
		mSeekWhenPrepared = 0;
		if (msec < 0)
			msec = 0;
		if (mDuration > 0 && msec > mDuration)
			msec = mDuration;
		mPosition = msec;
		mStartedAt = SystemClock.uptimeMillis();
		scheduleCompletion();
	}

	/** -1 before prepared, 0 when unknown. */
	public int getDuration() {
		return mPrepared ? (int) mDuration : -1;
	}

	/** 0 before prepared. */
	public int getCurrentPosition() {
		if (!mPrepared)
			return 0;
		long position = mPosition;
		if (mPlaying)
			position += SystemClock.uptimeMillis() - mStartedAt;
		if (mDuration > 0 && position > mDuration)
			position = mDuration;
		return (int) position;
	}

	public void stopPlayback() {
		mGeneration++;
		mHandler.removeCallbacks(mCompletionRunnable);
		mPrepared = false;
		mPlaying = false;
		mTargetPlaying = false;
		mPosition = 0;
		mSeekWhenPrepared = 0;
	}

	private void scheduleCompletion() {
		mHandler.removeCallbacks(mCompletionRunnable);
		if (mPlaying && mDuration > 0)
			mHandler.postDelayed(mCompletionRunnable, mDuration - getCurrentPosition());
	}
}
