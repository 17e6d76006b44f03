// Stand-in for VLC-Android's player-control listener: a plain stand-in with the methods the players
// implement.
package org.videolan.vlc.interfaces;

public interface OnPlayerControlListener {

	void onPlayPause();

	void onSeek(int delta);

	void onSeekTo(long position);

	long onWheelStart();

	void onShowInfo(String info);
}
