// Stand-in for the afinal HTTP client: a plain stand-in whose download() fetches the URL over
// HttpURLConnection on a background thread into the target file (overwritten; its folder must
// exist), then answers onSuccess(file) or onFailure(throwable, errorNo, message) on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;

public class FinalHttp {

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final File file = new File(target);
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					code = conn.getResponseCode();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;)
						out.write(buffer, 0, n);
					out.close();
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (final Exception e) {
					final int errorNo = code;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, e.toString());
						}
					});
				}
			}
		}.start();
	}
}
