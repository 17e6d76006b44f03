/*
 * Plays the intent's "url" in a landscape, title-less, full-screen VideoView, starting at once,
 * with "name" as the overlay title. A playback error shows a toast and closes the screen, and
 * reaching the end also closes it. Tapping the picture toggles pause. onPause pauses playback and
 * onDestroy stops it.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.VideoView;

// 全屏播放: 播放extra "url"(自定义频道的直播流或已下载的本地文件), 标题为extra "name"
public class FullScreenPlayer extends Activity {

    private VideoView mSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android refuses it once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.player);

        ((TextView) findViewById(R.id.player_overlay_title))
                .setText(getIntent().getStringExtra("name"));

        mSurface = (VideoView) findViewById(R.id.player_surface);
        mSurface.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Toast.makeText(FullScreenPlayer.this, "无法播放该视频",
                        Toast.LENGTH_SHORT).show();
                // Closing right after the toast keeps the user from being left on a blank player.
                finish();
                return true;
            }
        });
        mSurface.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                finish();
            }
        });
        // 点击画面: 暂停/继续
        mSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSurface.isPlaying()) {
                    mSurface.pause();
                } else {
                    mSurface.start();
                }
            }
        });
        // A null or unplayable path ends up in the error listener above, which closes the screen.
        mSurface.setVideoPath(getIntent().getStringExtra("url"));
        mSurface.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After the user returns, playback stays paused until the picture is tapped.
        mSurface.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends playback and frees the player whenever the screen goes away, whether through
        // finish() in a listener or through back.
        mSurface.stopPlayback();
    }
}
