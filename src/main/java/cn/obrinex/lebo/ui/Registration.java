/*
 * register() first checks the three fields locally. It then sends the account, the password and
 * MyApplication.MAC_ADDRESS to the register endpoint as a GET through MySystemManager.parseJson. A
 * resultCode of "1" in the JSON answer closes the screen after a toast. Any other answer shows the
 * server's resultMsg and keeps the form open. A network failure shows a generic retry toast. The
 * title bar's back button and the submit button share onClick.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

// 用户注册
public class Registration extends Activity implements View.OnClickListener {

    private EditText account;
    private EditText passwd;
    private EditText re_passwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_registration);

        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("用户注册");
        account = (EditText) findViewById(R.id.account_text);
        passwd = (EditText) findViewById(R.id.passwd_text);
        re_passwd = (EditText) findViewById(R.id.re_passwd_text);
        findViewById(R.id.login_enroll).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            onBackPressed();
            break;
        case R.id.login_enroll:
            register();
            break;
        }
    }

    /**
     * 用户注册
     */
    private void register() {
        String accountValue = account.getText().toString();
        String passwdValue = passwd.getText().toString();
        String rePasswdValue = re_passwd.getText().toString();
        // Only the account is trimmed for this check, so a password made of spaces counts as
        // filled. Empty fields stop here, before any request is sent.
        if (accountValue.trim().equals("") || passwdValue.equals("")
                || rePasswdValue.equals("")) {
            Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison is exact and case-sensitive: a+b&c against a+b&d fails here without
        // contacting the server.
        if (!passwdValue.equals(rePasswdValue)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The password is URL-encoded so characters such as + and & arrive as typed; a+b&c goes
        // out as psw=a%2Bb%26c. The whole URL then passes through toAscii.
        MySystemManager.parseJson(
                this,
                HOME_HOST + "WD_UUID=" + MyApplication.MAC_ADDRESS + "&loginName="
                        + accountValue + "&psw=" + MySystemManager.urlEncode(passwdValue) + "&WD_CLIENT_TYPE=03",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null answer is ignored, and the form stays open with no toast.
                        if (response != null) {
                            // 注册成功后返回登录页面
                            if (response.optString("resultCode").equals("1")) {
                                // optString gives "" for a missing key, so an empty or absent
                                // resultMsg falls back to the local success text.
                                String msg = response.optString("resultMsg");
                                Toast.makeText(Registration.this,
                                        msg.equals("") ? "注册成功" : msg,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // The server's message is shown as is, for example 该用户名已被注册 for a
                                // taken account, and the screen stays open for another try.
                                Toast.makeText(Registration.this,
                                        response.optString("resultMsg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley failure, from no connection to an error status, gets this
                        // same text.
                        Toast.makeText(Registration.this, "当前网络不可用，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Ends with '?', so register() appends its parameters directly after it.
     */
    private static final String HOME_HOST = "http://203.0.113.10/clt/clt/register.msp?";

}
