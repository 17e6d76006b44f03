/*
 * Sets up process-wide state when the app starts: a crash handler, a connectivity receiver, the
 * saved locale, a device identifier, and the image loader. It builds the shared query suffix
 * FLAG_VERSION from that identifier and the package version. It also holds interface URL maps that
 * getN1_A fills through a chain of requests: the root response, then the n3_a_2 response, then the
 * menu. share() builds the social share panel from the static share fields, which callers set
 * beforehand.
 */
package cn.obrinex.lebo.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.download.DownloadManager;
import cn.obrinex.lebo.receiver.NetBroadcastReceiver;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.vlc.Util;
import org.videolan.vlc.VlcCrashHandler;

@SuppressWarnings({ "unused", "static-access" })
public class MyApplication extends Application {

	// Assigned in onCreate, so getAppContext and getAppResources return null before then.
	private static MyApplication instance;
	// Created lazily by getController. The add*Platform methods dereference it directly, so
	// share() fetches it before calling them.
	private static UMSocialService controller;
	// Kept so onTerminate unregisters the same receiver instance that onCreate registered.
	private NetBroadcastReceiver mNetReceiver;

	public static final String TAG = "MyApplication";

	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";
	
	public static String UP_INTERFACE="http://203.0.113.10:8081/nn_cms/nn_cms_view/xjcbc/n1_a.php";
	// Query suffix for every request URL. onCreate appends the device identifier and then
	// "&nns_version=" plus the versionName, so it ends as
	// "...&nns_mac_id=<id>&nns_version=<versionName>".
	public static String FLAG_VERSION="?nns_user_agent=nn_phone/android_phone/1.0.0&nns_output_type=json&nns_mac_id=";
	public static String MAC_ADDRESS;
	public static String APK_VERSION;
	public static String PHONE_TYPE;
	// Filled by getMenu as "nns_media_assets_id=" plus a packet_id, and stays empty until the menu
	// response arrives.
	public static String MEDIA_ASSETS_VOD_ID = "";
	public static String MEDIA_ASSETS_LIVE_ID = "";
	public static String APK_NAME = "wuxianlebo";
	
	// Read when share() runs, so share text, title and image URL must be set before calling it.
	public static String shareUrl = "http://mp.weixin.qq.com/s?__biz=MjM5NzI3NzUwOQ==&mid=202696796&idx=1&sn=082a91515d87b8061d362d0ea77659be#rd";
	public static String shareContent = "";
	public static String shareTitle = "";
	public static String imgUrl = "";
	
	// Maps each tag of the root interface response to its url. It stays null until the first
	// successful getN1_A, and getInterFace keys its retry path on that null.
	private HashMap<String, Object> map;
	// Holds the seven n3_a_* urls from the n3_a_2 response, or null until that response is parsed.
	private HashMap<String, Object> map_n3_a_2;
    
	// Read by addWXPlatform as the image of the WeChat Moments post.
	public static UMImage uMImgBitmap =null;// 微信朋友圈分享图片

	public void onCreate() {
		super.onCreate();
		
		// VLC 崩溃日志处理
		VlcCrashHandler crashHandler = new VlcCrashHandler();
		// 注册crashHandler
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		// 此部分添加网络事件监听广播
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Listens for CONNECTIVITY_ACTION broadcasts for the life of the application.
		mNetReceiver = new NetBroadcastReceiver();
		registerReceiver(mNetReceiver, filter);

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Set the locale
		String locale = pref.getString("set_locale", "");
		// An empty preference leaves the system locale untouched.
		if (locale != null && !locale.equals("")) {
			Locale locObj = null;
			// Examples: "zh-TW" gives TRADITIONAL_CHINESE, "zh-HK" gives CHINA through the prefix
			// test, "bn" gives bn_IN, and "fr-CA" falls to the else branch and becomes "fr".
			if (locale.equals("zh-TW"))
				locObj = Locale.TRADITIONAL_CHINESE;
			else if (locale.startsWith("zh"))
				locObj = Locale.CHINA;
			else if (locale.equals("pt-BR"))
				locObj = new Locale("pt", "BR");
			else if (locale.equals("bn-IN") || locale.startsWith("bn"))
				locObj = new Locale("bn", "IN");
			else {
				if (locale.contains("-"))
					locale = locale.substring(0, locale.indexOf('-'));
				locObj = new Locale(locale);
			}
			// Both the JVM default and the base resources configuration are updated, so formatting
			// and resource lookup use the same locale.
			Locale.setDefault(locObj);
			Configuration config = new Configuration();
			config.locale = locObj;
			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());
		}
		instance = this;

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		TelephonyManager telephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		String szImei = telephonyMgr.getDeviceId();
		String androidId = Secure.getString(this.getContentResolver(),
				Secure.ANDROID_ID);
		// Picks the identifier in this order: ANDROID_ID, then the IMEI, then the Wi-Fi MAC with
		// colons turned into dashes, for example "aa:bb:cc" becomes "aa-bb-cc".
		if (androidId != null) {
			MAC_ADDRESS = androidId;
		} else {
			if (szImei != null) {
				MAC_ADDRESS = szImei;
			} else {
				MAC_ADDRESS = info.getMacAddress().replaceAll(":", "-");
			}
		}

		FLAG_VERSION = FLAG_VERSION + MAC_ADDRESS;
		
		PHONE_TYPE = Build.MODEL;
		
		// Spaces in the model name become dashes, for example "Nexus 5" becomes "Nexus-5".
		PHONE_TYPE = PHONE_TYPE.replaceAll( " ", "-"); 
		
		// Only versionName is used, at the end of onCreate.
		PackageInfo pInfo = getApkInfo();

		// Shows a placeholder while loading, waits 100 ms before each load, and caches in memory
		// and on disk. RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholde1)
				.resetViewBeforeLoading(true).delayBeforeLoading(100)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.NONE)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();
		// Uses three loader threads in FIFO order and a 2 MB LRU memory cache. Disk cache files go
		// under the "http" cache directory and are named by the MD5 of their URL.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).memoryCacheExtraOptions(480, 800)
				.diskCacheExtraOptions(480, 800, null).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiscCache(Util.getDiskCacheDir(this, "http")))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				.writeDebugLogs().defaultDisplayImageOptions(options).build();
		// ImageLoader must be initialised before any image is displayed; doing it here makes it
		// ready before any activity starts.
		ImageLoader.getInstance().init(config);

		APK_VERSION = pInfo.versionName;
		// The version is appended after the identifier, completing the suffix described on
		// FLAG_VERSION.
		FLAG_VERSION = FLAG_VERSION + "&nns_version="+pInfo.versionName;
	}

	@Override
	public void onLowMemory() {
		// Stops downloads only if a DownloadManager instance exists, then clears Volley state
		// before the framework handler runs.
		Log.w(TAG, "System is running low on memory");
		DownloadManager dm = DownloadManager.getInstance();
		if (dm != null)
			dm.shutdown();
		MySystemManager.volleyClear();
		super.onLowMemory();
	}

	public void onTerminate() {
		super.onTerminate();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mNetReceiver);
	}

	public static MyApplication getAppContext() {
		return instance;
	}

	public static Resources getAppResources() {
		return instance == null ? null : instance.getResources();
	}
	public 	Typeface getTypeface() {
	return null;
	}

	public static UMSocialService getController() {
		if (controller == null) {
			controller = UMServiceFactory.getUMSocialService("com.umeng.share",
					RequestType.SOCIAL);
		}
		return controller;
	}

	private IWXAPI api;

	// Creates the WeChat API once, registers it under the same app id, and reuses it on later
	// calls.
	public IWXAPI getIWXAPI() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
		}
		return api;
	}

	// Registers a Moments handler and sets Moments content built from shareTitle, uMImgBitmap and
	// shareUrl as the controller's share media.
	private void addWXPlatform(Activity a) {
		String appId = "YOUR_WX_APP_ID";// 微信分享按钮
		// 添加微信朋友圈平台
		UMWXHandler wxCircleHandler = new UMWXHandler(a, appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		wxCircleHandler.setTitle(shareTitle);
		// 微信分享朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(shareTitle);
		circleMedia.setTitle(shareTitle);
		circleMedia.setShareImage(uMImgBitmap);
		circleMedia.setTargetUrl(shareUrl);
		// Each add*Platform call passes its own typed content to setShareMedia, so WeChat, Sina
		// and Tencent Weibo can each carry different text.
		controller.setShareMedia(circleMedia);
	}
	
	// Tencent Weibo text is the title followed directly by shareUrl, and its image is loaded from
	// imgUrl.
	private void addTXPlatform(Activity a) {
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler());
		UMImage mUMImgBitmap = new UMImage(a, imgUrl);
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setTitle(shareTitle);
		tencent.setShareContent(shareTitle+shareUrl);
		tencent.setShareImage(mUMImgBitmap);
		controller.setShareMedia(tencent);
	}
	
	// Sina text wraps the title in a fixed promotional sentence and appends shareUrl, with the
	// image taken from imgUrl.
	public void addSinaPlatform(final Activity a){
		// 新浪微博分享
				SinaShareContent sinaShareContent = new SinaShareContent();
				sinaShareContent.setTitle(shareTitle);
				UMImage mUMImgBitmap = new UMImage(a, imgUrl);
				sinaShareContent.setShareImage(mUMImgBitmap);
				sinaShareContent
						.setShareContent("我正在使用无线乐播客户端观看"
								+ shareTitle
								+ "。欣赏更多精彩内容，请登录无线乐播视频客户端。客户端下载地址：http://203.0.113.20/terminal/client/MAXRAP.apk。关注无线乐播视频公众账号。"
								+ shareUrl);
				controller.setShareMedia(sinaShareContent);
	}

	// controller is fetched first because all three add*Platform methods dereference it. Platforms
	// are then removed, SSO handlers set and the panel order fixed before openShare shows the
	// panel.
	public void share(Activity a) {
		controller = MyApplication.getController();
		api = getIWXAPI();
		addWXPlatform(a); // 微信分享
		addSinaPlatform(a);//新浪微博
		addTXPlatform(a);//腾讯微博
		controller.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		controller.getConfig().setSsoHandler(new SinaSsoHandler()); // 新浪授权
		controller.getConfig().setSsoHandler(new TencentWBSsoHandler()); // 腾讯微博授权
		controller.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.SINA); // 排序
		controller.openShare(a, false);
	}

	// Returns the url for tag once the root map is loaded. If it is not loaded, it shows a toast,
	// starts an asynchronous reload and returns null for this call. A tag the response lacked also
	// yields null, while a tag whose value had no url object yields "".
	public String getInterFace(String tag) {
		String result = null;
		if (map != null) {
			result = (String) map.get(tag);
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试",
					Toast.LENGTH_SHORT).show();
			getN1_A();
		}

		return result;
	}
	
	public void setN1_A(HashMap<String, Object> map){
		this.map = map;
	}
	
	// Works like getInterFace but reads the n3_a_2 map. A missing map also triggers the root
	// reload, since that reload goes on to refill both maps.
	public String getN3_A_2_InterFace(String tag) {
		String result = null;
		if (map_n3_a_2 != null) {
			result = (String) map_n3_a_2.get(tag);
		} else {
			Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试",
					Toast.LENGTH_SHORT).show();
			getN1_A();
		}

		return result;
	}
	
	public void setN3_A_2(HashMap<String, Object> map){
		map_n3_a_2 = map;
	}
	
	
	private List<Map<String, Object>> mListViewList;
	private List<Map<String,Object>> mPagerList;
	
	// Returns whatever list setGroupData last stored, or null if none has been stored.
	public List<Map<String, Object>> getGroupData(){
		return mListViewList;
	}
	
	public List<Map<String, Object>> getBannerData(){
		return mPagerList;
	}
	
	public void setGroupData(List<Map<String, Object>> list){
		mListViewList =list;
	}
	
	public void setBannerData(List<Map<String, Object>> list){
		mPagerList = list;
	}

	// Request chain: root interface, then the n3_a_2 interface, then the menu. Each step starts
	// only from the success callback of the previous one, and each failure shows the same toast.
	public void getN1_A(){
		String n1_a =UP_INTERFACE+FLAG_VERSION;
		MySystemManager.parseJson(MyApplication.this, n1_a,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							Iterator<String> it = response.keys();
							HashMap<String, Object> map = new HashMap<String, Object>();
							while (it.hasNext()) {
								String tag = it.next();
								// Every top-level key becomes a tag, for example
								// {"n3_a_2":{"url":"U"}} stores n3_a_2 mapped to U.
								String url = optUrl(response, tag);

								map.put(tag, url);
							}
							setN1_A(map);
							// Runs after setN1_A, so getInterFace reads the map just built rather
							// than taking its reload path.
							String n3_a_2 = getInterFace("n3_a_2")+FLAG_VERSION;
							MySystemManager.parseJson(getApplicationContext(), n3_a_2,
									new Response.Listener<JSONObject>() {

										@Override
										public void onResponse(JSONObject response) {
											if (response == null) {
												Toast.makeText(getApplicationContext(),
														"当前网络不可用，请稍后重试",
														Toast.LENGTH_SHORT).show();
											} else {
												// If "n3_a" is absent, n3_a_y is null and optUrl
												// returns "" for all seven keys; n3_a_f is not read.
												JSONObject n3_a_y = response.optJSONObject("n3_a");
												HashMap<String, Object> map = new HashMap<String, Object>();
												
												String n3_a_a = optUrl(n3_a_y, "n3_a_a");
												String n3_a_b = optUrl(n3_a_y, "n3_a_b");
												String n3_a_c = optUrl(n3_a_y, "n3_a_c");
												String n3_a_d = optUrl(n3_a_y, "n3_a_d");
												String n3_a_e = optUrl(n3_a_y, "n3_a_e");
												String n3_a_g = optUrl(n3_a_y, "n3_a_g");
												String n3_a_h = optUrl(n3_a_y, "n3_a_h");
												map.put("n3_a_a", n3_a_a);
												map.put("n3_a_b", n3_a_b);
												map.put("n3_a_c", n3_a_c);
												map.put("n3_a_d", n3_a_d);
												map.put("n3_a_e", n3_a_e);
												map.put("n3_a_g", n3_a_g);
												map.put("n3_a_h", n3_a_h);
												setN3_A_2(map);
												// The menu request starts only after the n3_a_2 map
												// is stored.
												getMenu();
											}
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(VolleyError error) {
											Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
											MyLogs.e(TAG,error.getLocalizedMessage() + "");
										}
									});
						} else {
							Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
						MyLogs.e(TAG,error.getLocalizedMessage() + "");
					}
				});
	}
	
	
	private void getMenu(){
		// Combines the n260_a url, the shared suffix and "&nns_func=menu_recom".
		String menuUrl = getInterFace("n260_a") + FLAG_VERSION +"&nns_func=menu_recom" ;
		MySystemManager.parseJsonArray(this, menuUrl,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						if (response == null) {
							Toast.makeText(getApplicationContext(),
									"当前网络不可用，请稍后重试", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Only the first block of the array is examined.
							JSONObject block = response
									.optJSONObject(0);
							if (block != null) {
								JSONArray datas = block
										.optJSONArray("data");
								if (datas != null) {
									for (int j = 0; j < datas.length(); j++) {
										JSONObject data = datas
												.optJSONObject(j);
										String name = data.optString(
												"name", "");
										// Matching is by exact name. With packet_id "p1" the id
										// becomes "nns_media_assets_id=p1"; if several entries
										// share a name, the last one wins.
										if("点播".equals(name)){
											MEDIA_ASSETS_VOD_ID = "nns_media_assets_id="+data.optString("packet_id", "");
										}else if("直播".equals(name)){
											MEDIA_ASSETS_LIVE_ID = "nns_media_assets_id="+data.optString("packet_id", "");
										}
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(),
								"当前网络不可用，请稍后重试", Toast.LENGTH_SHORT).show();
						MyLogs.e(TAG,error.getLocalizedMessage() + "");
					}
				});
	}

	// 接口对象的url; 对象缺失或不是对象时为""
	private static String optUrl(JSONObject parent, String tag) {
		// Returns the "url" string of parent[tag]. For example {"a":{"url":"U"}} with tag "a"
		// gives "U", and a missing parent, a missing tag or a tag whose value is not an object
		// gives "".
		JSONObject obj = parent == null ? null : parent.optJSONObject(tag);
		return obj == null ? "" : obj.optString("url", "");
	}

	// 获取当前应用程序的包信息
	private PackageInfo getApkInfo() {
		// Stays null if the package lookup throws NameNotFoundException.
		PackageInfo packageInfo = null;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_META_DATA); // 获取app的信息
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
}
