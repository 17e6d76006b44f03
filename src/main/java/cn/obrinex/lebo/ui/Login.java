/*
 * Login screen that sends the typed account and password to the login endpoint and, on success,
 * stores the returned profile, the password and the login state in OperateSharePreferences.
 * onCreate wires the buttons through logics() and then reads the optional "video" and "video_live"
 * extras. onBackPressed uses those extras to reopen the player page the user came from. A
 * successful login ends by calling onBackPressed, so the same routing decides where the user lands
 * after logging in.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

// 登录
public class Login extends Activity implements View.OnClickListener {

    private EditText account;
    private EditText passwd;
    private Button login;

    private Button forget_passwd;
    private Button login_enroll;
    private TextView title ;

    private CheckBox autoLogin;
    
    /**
     * Routing depends on video_live. When the caller passed none it is null and Back just
     * finishes; "video" or "live" hands the VideoInfo back to PlayVideo or PlayLive under that
     * same key.
     */
    @Override
    public void onBackPressed() {

        //返回时根据来源重新打开点播或直播播放页面
      if(video_live!=null){
          if(video_live.equals("video")){
              Intent intent= new Intent();
              intent.setClass(this, PlayVideo.class);
              intent.putExtra("video",video);
              // finish() only schedules the close, so the startActivity call after it still opens
              // the player.
              finish();
              startActivity(intent);
          }else if(video_live.equals("live")){
              Intent intent= new Intent();
              intent.setClass(this, PlayLive.class);
              intent.putExtra("live",video);
              finish();
              startActivity(intent);
          }
      }else{
          finish();
             super.onBackPressed();
      }
        

        
    }
       @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_login);
        
        logics();
        Intent intent = getIntent();
        // These overwrite the field defaults. getStringExtra returns null when the extra is
        // absent, so the "" initial value of video_live never survives onCreate.
        video = intent.getParcelableExtra("video");
        video_live=intent.getStringExtra("video_live");

      
    }
       VideoInfo video;
       String video_live="";
    
    
    /**
     * Must run after setContentView, because every findViewById here reads the ui_login layout.
     */
    private void logics() {
        findViewById(R.id.back).setOnClickListener(this);
        account = (EditText) findViewById(R.id.account_text);
        passwd = (EditText) findViewById(R.id.passwd_text);
        login = (Button) findViewById(R.id.login_login);
        autoLogin = (CheckBox) findViewById(R.id.login_check);
        login_enroll = (Button) findViewById(R.id.login_enroll);
        forget_passwd = (Button) findViewById(R.id.forget_passwd);

        // 用户登录
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              login();
            }
        });
        
        login_enroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                    intent.setClass(Login.this, Registration.class);
                    startActivity(intent);
            }
        });
        forget_passwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent();
                    intent.setClass(Login.this, RetrievePassword.class);
                    startActivity(intent);
            }
        });
        
        title = (TextView) findViewById(R.id.title);
        title.setText("用户登录");
        
    }


    /**
     * 用户登录
     */
    private void login() {        
        // Sends the typed account, the URL-encoded typed password, the device values from
        // MyApplication, client type 03 and type 0; only a non-null response is handled.
        MySystemManager.parseJson(
                this,
                HOME_HOST + "WD_UUID="+ MyApplication.MAC_ADDRESS +"&loginName="+ account.getText().toString()+"&phoneType="+MyApplication.PHONE_TYPE+"&WD_CLIENT_TYPE=03&psw="
                + MySystemManager.urlEncode(passwd.getText().toString()) + "&type=0",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            // 登录成功,保存用户信息后返回
                            if (response.optString("resultCode").equals("1")) {
                                // On resultCode "1", resultMsg is read as a JSON object, and its
                                // fields are saved in four groups with each missing field stored
                                // as an empty string.
                                JSONObject object = null;
								try {
									object = response.getJSONObject("resultMsg");
								} catch (JSONException e) {
									e.printStackTrace();
								}
                                OperateSharePreferences.getInstance(Login.this).saveUserInfo(object.optString("userId", ""), object.optString("name", ""), object.optString("pic", ""));
                                OperateSharePreferences.getInstance(Login.this).saveUserInfo1(object.optString("sname", ""),object.optString("sex", ""),object.optString("area", ""), object.optString("profession", ""));
                                OperateSharePreferences.getInstance(Login.this).saveUserInfo2(object.optString("birthday", ""),object.optString("blood", ""), object.optString("constellation", ""));
                                OperateSharePreferences.getInstance(Login.this).saveUserInfo3(object.optString("mobile", ""), object.optString("mail", ""),object.optString("perDesc", ""));
                                // The password is read from the field again when the reply
                                // arrives, so it stores whatever the box holds at that moment.
                                OperateSharePreferences.getInstance(Login.this).savePassword(passwd.getText().toString());
                                // 设置已经登录
                                OperateSharePreferences.getInstance(Login.this).saveLoginState(true);
                                //是否自动登录
                                if(autoLogin.isChecked()){
                                	// Auto-login is written only when the box is checked, so an
                                	// unchecked login does not reset an earlier true setting.
                                	OperateSharePreferences.getInstance(Login.this).saveIsAutoLogin(autoLogin.isChecked());
                                }
                                Toast.makeText(Login.this, "登录成功", Toast.LENGTH_LONG).show();
                                // Leaving through onBackPressed returns to the player the user
                                // came from, or just closes this screen.
                                onBackPressed();
                                // 登录失败
                            } else if (response.optString("resultCode").equals("0")) {
                                // 显示登录失败错误信息
                                String message = response.optString("resultMsg");
                                // resultCode "0" clears the login flag and shows resultMsg as
                                // plain text. Any other code, a null response or a network error
                                // changes nothing and shows no message.
                                OperateSharePreferences.getInstance(Login.this).saveLoginState(false);
                               Toast.makeText(Login.this, message,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back view is routed here; the other buttons use their own listeners set in
        // logics().
        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        }
    }

    private static final String HOME_HOST = "http://203.0.113.10/clt/clt/login.msp?";

}
