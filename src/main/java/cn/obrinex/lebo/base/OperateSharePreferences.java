/*
 * Keeps app settings and user profile fields in one private SharedPreferences file behind a lazily
 * created singleton. Every save uses an editor and apply(), which updates the in-memory values at
 * once and writes to disk in the background, so a read right after a save already sees the new
 * value. String getters default to "", booleans to false, the version to 0, and the quality
 * getters to DEFAULT_MODEL. Some keys are written both by a grouped saveUserInfo method and by a
 * single-field setter; whichever runs last decides the stored value.
 */
package cn.obrinex.lebo.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences中的设置与用户信息(单例)
 */
public class OperateSharePreferences {

	/**
	 * The file name is part of the stored data: changing it makes every getter return its default,
	 * as if nothing had been saved.
	 */
	private static final String FILE_NAME = "lebo_preferences";
	/**
	 * Returned by the play, live and download quality getters while nothing has been saved under
	 * their key.
	 */
	private static final String DEFAULT_MODEL = "高清模式";

	/**
	 * These strings are the names stored in the file; renaming one loses the value saved under the
	 * old name.
	 */
	private static final String VERSION = "version";
	private static final String LOGIN_STATE = "loginState";
	private static final String AUTO_LOGIN = "autoLogin";
	private static final String PASSWORD = "password";
	private static final String USER_ID = "userId";
	private static final String USER_NAME = "userName";
	private static final String USER_PIC = "userPic";
	private static final String USER_SNAME = "userSName";
	private static final String USER_SEX = "userSex";
	private static final String USER_AREA = "userArea";
	private static final String USER_PROFESSION = "userProfession";
	private static final String USER_BIRTH = "userBirth";
	private static final String USER_BLOOD = "userBlood";
	private static final String USER_CONSTELLATION = "userConstellation";
	private static final String USER_PHONE = "userPhone";
	private static final String USER_EMAIL = "userEmail";
	private static final String USER_DESC = "userDesc";
	private static final String PLAY_MODEL = "playModel";
	private static final String DOWNLOAD_MODEL = "downloadModel";
	private static final String USE_GPRS = "useGprs";
	private static final String PUSH = "push";
	private static final String NET_STATE = "netState";
	private static final String IS_WIFI = "isWifi";
	private static final String IS_GPRS = "isGPRS";

	private static OperateSharePreferences instance;
	private SharedPreferences mPreferences;

	/**
	 * Using the application context keeps the singleton from holding an Activity for the life of
	 * the process; the fallback covers a context whose getApplicationContext() returns null.
	 */
	private OperateSharePreferences(Context context) {
		Context appContext = context.getApplicationContext();
		mPreferences = (appContext != null ? appContext : context)
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * synchronized makes concurrent first calls create just one instance; the context passed on
	 * later calls is ignored.
	 */
	public static synchronized OperateSharePreferences getInstance(Context context) {
		if (instance == null) {
			instance = new OperateSharePreferences(context);
		}
		return instance;
	}

	/**
	 * Each call makes its own editor and applies one key, whereas the multi-key saves chain
	 * several puts on one editor so those fields are applied together.
	 */
	private void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	private void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key reads as "", so a caller cannot tell a saved empty string from a value never
	 * saved.
	 */
	private String getString(String key) {
		return mPreferences.getString(key, "");
	}

	// 版本号(引导页)
	public void saveVersion(int version) {
		mPreferences.edit().putInt(VERSION, version).apply();
	}

	public int getVersion() {
		// Returns 0 before the first saveVersion call.
		return mPreferences.getInt(VERSION, 0);
	}

	// 登录状态
	public void saveLoginState(boolean state) {
		putBoolean(LOGIN_STATE, state);
	}

	public boolean getLoginState() {
		return mPreferences.getBoolean(LOGIN_STATE, false);
	}

	// 自动登录
	public void saveIsAutoLogin(boolean autoLogin) {
		putBoolean(AUTO_LOGIN, autoLogin);
	}

	public boolean isAutoLogin() {
		return mPreferences.getBoolean(AUTO_LOGIN, false);
	}

	public void savePassword(String password) {
		putString(PASSWORD, password);
	}

	public String getPassword() {
		return getString(PASSWORD);
	}

	// 用户信息
	public void saveUserInfo(String userId, String name, String pic) {
		// Passing null for any argument removes that key, as SharedPreferences.Editor.putString
		// defines, so its getter then returns "".
		mPreferences.edit().putString(USER_ID, userId).putString(USER_NAME, name)
				.putString(USER_PIC, pic).apply();
	}

	public void saveUserInfo1(String sname, String sex, String area, String profession) {
		mPreferences.edit().putString(USER_SNAME, sname).putString(USER_SEX, sex)
				.putString(USER_AREA, area).putString(USER_PROFESSION, profession).apply();
	}

	public void saveUserInfo2(String birthday, String blood, String constellation) {
		mPreferences.edit().putString(USER_BIRTH, birthday).putString(USER_BLOOD, blood)
				.putString(USER_CONSTELLATION, constellation).apply();
	}

	public void saveUserInfo3(String mobile, String mail, String desc) {
		mPreferences.edit().putString(USER_PHONE, mobile).putString(USER_EMAIL, mail)
				.putString(USER_DESC, desc).apply();
	}

	/**
	 * Writes only USER_SNAME, the same key saveUserInfo1 sets.
	 */
	public void saveSName(String sname) {
		putString(USER_SNAME, sname);
	}

	public void saveSex(String sex) {
		putString(USER_SEX, sex);
	}

	public void saveBlood(String blood) {
		putString(USER_BLOOD, blood);
	}

	public void savePhone(String phone) {
		putString(USER_PHONE, phone);
	}

	public void saveEmail(String email) {
		putString(USER_EMAIL, email);
	}

	public void saveUserDesc(String desc) {
		putString(USER_DESC, desc);
	}

	public String getUserName() {
		return getString(USER_NAME);
	}

	public String getUserPic() {
		return getString(USER_PIC);
	}

	public String getUserSName() {
		return getString(USER_SNAME);
	}

	public String getUserSex() {
		return getString(USER_SEX);
	}

	public String getUserArea() {
		return getString(USER_AREA);
	}

	public String getProfession() {
		return getString(USER_PROFESSION);
	}

	public String getUserProfession() {
		return getString(USER_PROFESSION);
	}

	public String getUserBirth() {
		return getString(USER_BIRTH);
	}

	public String getUserBlood() {
		return getString(USER_BLOOD);
	}

	public String getUserConstellation() {
		return getString(USER_CONSTELLATION);
	}

	public String getUserPhone() {
		return getString(USER_PHONE);
	}

	public String getUserEmail() {
		return getString(USER_EMAIL);
	}

	public String getUserDesc() {
		return getString(USER_DESC);
	}

	// 播放/下载清晰度
	public void savePlayModel(String model) {
		putString(PLAY_MODEL, model);
	}

	public String getPlayModel() {
		// The live getter below reads this same PLAY_MODEL key, so saving a play quality also
		// changes what getPlayLiveModel returns.
		return mPreferences.getString(PLAY_MODEL, DEFAULT_MODEL);
	}

	// 直播清晰度与点播共用播放清晰度
	public String getPlayLiveModel() {
		return mPreferences.getString(PLAY_MODEL, DEFAULT_MODEL);
	}

	public void saveDownloadModel(String model) {
		// Download quality has its own key but falls back to the same default as play quality, so
		// the two start equal and then change independently.
		putString(DOWNLOAD_MODEL, model);
	}

	public String getDownloadModel() {
		return mPreferences.getString(DOWNLOAD_MODEL, DEFAULT_MODEL);
	}

	// 是否使用2G/3G网络
	public void saveIsUseGprs(boolean useGprs) {
		putBoolean(USE_GPRS, useGprs);
	}

	public boolean isUseGprs() {
		return mPreferences.getBoolean(USE_GPRS, false);
	}

	// 推送
	public void saveIsPush(boolean push) {
		putBoolean(PUSH, push);
	}

	public boolean isPush() {
		return mPreferences.getBoolean(PUSH, false);
	}

	// 网络状态
	public void saveNetState(boolean state) {
		// Only the last saved state is kept; nothing here updates it when connectivity changes.
		putBoolean(NET_STATE, state);
	}

	public boolean getNetState() {
		return mPreferences.getBoolean(NET_STATE, false);
	}

	public void saveIsWifi(boolean wifi) {
		putBoolean(IS_WIFI, wifi);
	}

	public void saveIsGPRS(boolean gprs) {
		putBoolean(IS_GPRS, gprs);
	}
}
