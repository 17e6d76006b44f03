// Stand-in for VLC-Android's player-control interface: a plain stand-in with the calls the players make.
package org.videolan.vlc.interfaces;

public interface IPlayerControl {

	void setOnPlayerControlListener(OnPlayerControlListener listener);

	void setSeekable(boolean seekable);

	void setState(boolean isPlaying);
}
