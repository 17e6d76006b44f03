/*
 * Sends JSON GET requests through one Volley queue that is created on first use and bound to the
 * application context. Before sending, the URL's non-ASCII characters are percent-encoded. toAscii
 * escapes only characters a URI can't hold raw, so reserved characters such as & or + inside a
 * query value must be escaped first with urlEncode. The class also clears that same queue's cache
 * and offers small system helpers: a loading dialog, display metrics, an external-storage check,
 * and UTF-8 encoding and decoding of single values.
 */
package cn.obrinex.lebo.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import cn.obrinex.lebo.base.MyApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ClearCacheRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络请求(共用一个Volley队列)及系统相关的工具方法
 */
public class MySystemManager {

	/**
	 * Created by getRequestQueue and then shared by every request and by volleyClear for the life
	 * of the process. Access goes through the synchronized getter, so two threads can't create two
	 * queues.
	 */
	private static RequestQueue mRequestQueue;

	private static synchronized RequestQueue getRequestQueue(Context context) {
		if (mRequestQueue == null) {
			// Uses the application context so the long-lived queue holds no Activity. A null
			// context, as passed by volleyClear, falls back to MyApplication.getAppContext().
			Context appContext = context != null ? context.getApplicationContext()
					: MyApplication.getAppContext();
			// Covers a context whose getApplicationContext() returns null.
			if (appContext == null) {
				appContext = MyApplication.getAppContext();
			}
			mRequestQueue = Volley.newRequestQueue(appContext);
		}
		return mRequestQueue;
	}

	/**
	 * GET请求, 返回JSONObject; 回调在主线程, errorListener可为null
	 */
	public static void parseJson(Context context, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		// The (JSONObject) null cast selects the constructor that takes a request body, and the
		// null means no body is sent.
		getRequestQueue(context).add(new JsonObjectRequest(Request.Method.GET,
				toAscii(url), (JSONObject) null, listener, errorListener));
	}

	/**
	 * GET请求, 返回JSONArray; 回调在主线程, errorListener可为null
	 */
	public static void parseJsonArray(Context context, String url,
			Response.Listener<JSONArray> listener,
			Response.ErrorListener errorListener) {
		// This constructor takes only a URL and issues a GET.
		getRequestQueue(context).add(new JsonArrayRequest(toAscii(url), listener,
				errorListener));
	}

	/**
	 * 地址中的中文等非ASCII字符按UTF-8编码, 如Android的HTTP客户端所做(调用方有的参数未编码)
	 */
	private static String toAscii(String url) {
		try {
			// Example: a query holding 乐 becomes %E4%B9%90, its three UTF-8 bytes. ASCII
			// characters, including & and +, stay as they are.
			return new URI(url).toASCIIString();
		} catch (URISyntaxException e) {
			// A string that doesn't parse as a URI, such as one containing a raw space, goes to
			// Volley unchanged.
			return url;
		}
	}

	/**
	 * 清空共用队列的缓存(在缓存线程中执行); 正在进行的请求不取消
	 */
	public static void volleyClear() {
		RequestQueue queue = getRequestQueue(null);
		// The null callback means nothing is notified when the clear finishes. If no request has
		// been made yet, this call creates the queue from MyApplication's context.
		queue.add(new ClearCacheRequest(queue.getCache(), null));
	}

	/**
	 * 加载中对话框(未显示)
	 */
	public static Dialog getProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		return dialog;
	}

	public static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	/**
	 * 是否有SD卡(外部存储已挂载)
	 */
	public static boolean isHaveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	public static String urlEncode(String str) {
		// null maps to an empty string rather than to the text "null".
		if (str == null) {
			return "";
		}
		try {
			// Encodes every reserved character and turns spaces into '+'. For example, a+b&c
			// becomes a%2Bb%26c, so the value can't split or alter the query it is placed in.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required of every Java platform, so this branch only satisfies the
			// checked exception.
			return str;
		}
	}

	public static String urlDecode(String str) {
		if (str == null) {
			return "";
		}
		try {
			// Turns %XX escapes back into UTF-8 characters and '+' into a space, so a%2Bb%26c
			// gives back a+b&c.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}
}
