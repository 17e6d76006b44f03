// Stand-in for VLC-Android's classic player control: a plain stand-in LinearLayout with backward,
// play/pause and forward buttons (layout player_contol_classic) that call the listener:
// onSeek(-10000), onPlayPause(), onSeek(10000).
package org.videolan.vlc.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.videolan.vlc.interfaces.IPlayerControl;
import org.videolan.vlc.interfaces.OnPlayerControlListener;

import cn.obrinex.lebo.R;

public class PlayerControlClassic extends LinearLayout implements IPlayerControl {

	private OnPlayerControlListener mListener;
	private final ImageButton mBackward;
	private final ImageButton mPlayPause;
	private final ImageButton mForward;

	public PlayerControlClassic(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.player_contol_classic, this, true);
		mBackward = (ImageButton) findViewById(R.id.player_overlay_backward);
		mPlayPause = (ImageButton) findViewById(R.id.player_overlay_play);
		mForward = (ImageButton) findViewById(R.id.player_overlay_forward);
		mBackward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onSeek(-10000);
			}
		});
		mPlayPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onPlayPause();
			}
		});
		mForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onSeek(10000);
			}
		});
	}

	@Override
	public void setOnPlayerControlListener(OnPlayerControlListener listener) {
		mListener = listener;
	}

	@Override
	public void setSeekable(boolean seekable) {
		mBackward.setEnabled(seekable);
		mForward.setEnabled(seekable);
	}

	@Override
	public void setState(boolean isPlaying) {
		mPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
	}
}
