/*
 * Splash screen that waits two seconds and then opens either the guide or the main page, depending
 * on whether the installed version code is newer than the one stored in preferences. While the
 * delay runs, onCreate sets up the MobclickAgent analytics calls and resets the static media ids
 * on MyApplication. If auto-login is enabled in preferences, it also fires a login request whose
 * result confirms or wipes the stored credentials. The delayed message and the login request run
 * independently, so navigation never waits for the login reply.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

//启动页面的代码
public class Loading extends Activity {

    private final String TAG = Loading.class.getSimpleName();

    /**
     * Handles only message 0, which onCreate posts once, so the navigation branch runs at most
     * once per instance unless onDestroy removes it first.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //发来的消息编号为0
                case 0:
                    // 0. 获取当前应用试试版本号
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = getApplicationContext().getPackageManager().
                                getPackageInfo(getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If the package lookup failed, the version falls back to 0, which is not
                    // greater than any stored version of 0 or more, so the main page opens.
                    int appVersion = packageInfo == null ? 0 : packageInfo.versionCode;
                    // 1. 获取上一次存储在本地的版本号
                    int sharedPrefVersion = OperateSharePreferences.getInstance(
                            getApplicationContext()).getVersion();
                    // 如果当前版本号大于上一次保存在本地的版本号，加载用户指南页面，否则加载主页
                    if (appVersion > sharedPrefVersion) {
                        // Example: installed versionCode 5 with 4 stored opens the guide and
                        // stores 5; the next launch compares 5 with 5 and opens Main instead, so
                        // the guide appears once per upgrade.
                        Intent intent = new Intent(Loading.this, Guide.class)
                                .putExtra("action", 1);
                        startActivity(intent);
                        // 保存当前版本号
                        OperateSharePreferences.getInstance(getApplicationContext())
                                .saveVersion(appVersion);
                    } else {
                        startActivity(new Intent(Loading.this, Main.class));
                    }
                    // The splash closes in both branches, so Back from the next page does not
                    // return here.
                    Loading.this.finish();
                    break;

            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_loading);
        
        MySystemManager.volleyClear();

        // Per-activity duration tracking is switched off; onPause and onResume below still call
        // the library's session hooks.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setDebugMode(true);
        OperateSharePreferences mPreferences = OperateSharePreferences.getInstance(Loading.this);
        //此处判定用户是否为自动登录状态,若是自动登录状态调用登录接口,请求服务器保持登录状态
        if (mPreferences.isAutoLogin()) {
            // The request is queued before the two-second timer starts and nothing links the two,
            // so the reply may arrive after this screen has finished.
            login();
        }
        
        MyApplication.MEDIA_ASSETS_VOD_ID = "";
        MyApplication.MEDIA_ASSETS_LIVE_ID = "";
        ((MyApplication) getApplication()).getN1_A();
        
        // Navigation is deferred by 2000 ms through the handler above.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    private void login() {
        // The query uses the stored user name, the URL-encoded stored password, the device values
        // kept on MyApplication, client type 03 and type 0.
        MySystemManager.parseJson(
                getApplicationContext(),
                HOME_HOST + "&WD_UUID=" + MyApplication.MAC_ADDRESS
                + "&loginName=" + OperateSharePreferences
                .getInstance(getBaseContext()).getUserName()
                + "&phoneType=" +  MyApplication.PHONE_TYPE
                + "&WD_CLIENT_TYPE=03&psw="
                + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getApplicationContext())
                .getPassword()) + "&type=0",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response is ignored and leaves the stored login state unchanged.
                        if (response != null) {
                            //resultCode== 1自动登录成功,否则清除保存的用户信息
                            if (response.optString("resultCode").equals("1")) {
                                // On resultCode "1" the login flag is set and a dialog_toast is
                                // shown centred, with half the default x offset and three times
                                // the default y offset.
                                OperateSharePreferences mPreferences = OperateSharePreferences.getInstance(getApplicationContext());
                                mPreferences.saveLoginState(true);
                                View viewToast = LayoutInflater.from(Loading.this).inflate(R.layout.dialog_toast, null);
                        		((TextView)viewToast.findViewById(R.id.txt_toast)).setText("登录成功");
                        		Toast msg = new Toast(Loading.this);
                        		msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() * 3);
                        		msg.setView(viewToast);
                        		msg.show();
                            } else {
                                // Any other resultCode empties all four groups of saved user info
                                // and turns off both the login state and auto-login, so the next
                                // launch skips this request.
                                OperateSharePreferences.getInstance(Loading.this).saveUserInfo("", "", "");
                                OperateSharePreferences.getInstance(Loading.this).saveUserInfo1("", "", "", "");
                                OperateSharePreferences.getInstance(Loading.this).saveUserInfo2("", "", "");
                                OperateSharePreferences.getInstance(Loading.this).saveUserInfo3("", "", "");
                                OperateSharePreferences.getInstance(Loading.this).saveLoginState(false);
                                OperateSharePreferences.getInstance(Loading.this).saveIsAutoLogin(false);
                                // 显示登录失败错误信息
                                String resultMsg = response.optString("resultMsg");
                                View viewToast = LayoutInflater.from(Loading.this).inflate(R.layout.dialog_toast, null);
                                TextView txt_toast = ((TextView)viewToast.findViewById(R.id.txt_toast));
                                txt_toast.setText(resultMsg);
                                Toast msg = new Toast(Loading.this);
                                msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, msg.getYOffset() * 3);
                                msg.setView(viewToast);
                                msg.show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure only shows a toast and logs, leaving credentials and
                        // auto-login as they were, so the next launch tries again.
                        Toast.makeText(getApplicationContext(), "当前网络不可用，请稍后重试",Toast.LENGTH_SHORT).show();
                        MyLogs.e(TAG, error.getLocalizedMessage() + "");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library sees each pause and resume of this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // 启动页已关闭(如按了返回键), 不再打开主页或引导页
        handler.removeMessages(0);
        super.onDestroy();
    }

    private static final String HOME_HOST = "http://203.0.113.10/clt/clt/login.msp?";

}
