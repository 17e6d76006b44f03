/*
 * Works out a playback duration from an m3u8 playlist. startToReadDur downloads the playlist with
 * FinalHttp to a fixed file. On success, getDurFromFile scans that file on a new thread for the
 * last "pos=...&stime" value and converts it to milliseconds. The result goes to
 * IMyDuration.setDuration, with 0 reported for a failed download, an unreadable file, or a missing
 * or non-numeric position. Parsed results arrive on that worker thread, not on the thread that
 * started the download.
 */
package cn.obrinex.lebo.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class PlayLiveDurTool {
    /**
     * The position is the text between this tag and END_TAG on the same line.
     */
    private static final String START_TAG = "pos=";//每部分开始位置的数据pos=0161&stime=2228&etime=2229
    private static final String END_TAG = "&stime";
    /**
     * 开始下载m3u8格式的文件，并解析它
     *
     * @param m3u8Url 需要解析的m3u8格式的http地址
     * @param call    读取数据后执行启动播放操作
     */
    public static void startToReadDur(final Context context, final String m3u8Url, final IMyDuration call) {
        // The playlist is downloaded into the app's private data directory and overwritten on each
        // call. That directory is the one the system gives the app (/data/data/<pkg> only for the
        // device's first user), so it is asked for rather than built by hand.
        String path = context.getApplicationInfo().dataDir;
        final String savePath = path + "/tmp.m3u8";
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.download(m3u8Url, savePath, new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                call.setDuration(0);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                getDurFromFile(t, call);
            }
        });
    }

    /**
     * 从一个文件中获取时长
     *
     * @param file
     * @param call
     */
    private static void getDurFromFile(final File file, final IMyDuration call) {
        new Thread() {
            public void run() {
                String pos = "";
                try {
                    FileReader fileReader = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Every line is scanned, and pos is overwritten each time both tags are
                        // found, so the last matching line wins; for example,
                        // "pos=0161&stime=2228" yields "0161".
                        int start = line.indexOf(START_TAG);
                        if (start != -1) {
                            start += START_TAG.length();
                            int end = line.indexOf(END_TAG);
                            if (end != -1) {
                                pos = line.substring(start, end);
                            }
                        }
                    }
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    call.setDuration(0);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    call.setDuration(0);
                    return;
                }
                int duration = 0;
                try {
                    int i = Integer.parseInt(pos);
                    // The last digit counts 6000 ms and the remaining digits count 60000 ms each:
                    // 161 gives 1*6*1000 + 16*60*1000 = 966000 ms.
                    duration = i % 10 * 6 * 1000 + i / 10 * 60 * 1000;
                    call.setDuration(duration);
                } catch (NumberFormatException e) {
                    // An empty pos, left when no line matched, also lands here and reports 0.
                    call.setDuration(0);
                    return;
                }

                super.run();
            }
        }.start();
    }

    /**
     * 当时长解析后需要执行的回调接口
     */
    public interface IMyDuration {
        public void setDuration(int duration);
    }
}
