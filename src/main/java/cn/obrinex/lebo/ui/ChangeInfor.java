/*
 * Lets the user edit one profile field or the password, and picks which edit panel to show from
 * the "update_id" argument. Field edits are first written to OperateSharePreferences. updateInfo
 * then sends every stored profile value to the server in one GET query, so the server gets the new
 * value together with the unchanged ones. Password changes go through updatePwd, which sends the
 * three password inputs instead. On resultCode "1", either response handler clears the saved login
 * and auto-login flags and replaces the content area with another fragment.
 */
package cn.obrinex.lebo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class ChangeInfor extends BaseFragment implements View.OnClickListener{
	
	/**
	 * MyApplication.MAC_ADDRESS is appended right after WD_UUID=, so every further parameter added
	 * to this base starts with "&".
	 */
	private static final String HOME_HOST = "http://203.0.113.10/clt/clt/modifyPwd.msp?WD_UUID=";
	/**
	 * Uses the same pattern as the password URL: the device value comes first, then the profile
	 * parameters.
	 */
	private static final String HOME_UPDATE = "http://203.0.113.10/clt/clt/userSave.msp?WD_UUID=";
	private Button btn_update_area,btn_update_phone,btn_update_email,btn_update_desc,btn_update_sname,btn_update_pwd;
	/**
	 * Created on the first successful reply and reused for later ones, so repeated successes never
	 * build a second instance.
	 */
	private Fragment my,myInfor;
	private EditText edit_phone,edit_email,edit_desc,edit_sname,edit_oldpwd,edit_newpwd,edit_repasswd;
	/**
	 * Only one of these panels is meant to be visible at a time, chosen by "update_id" below.
	 */
	private LinearLayout update_area,update_phone,update_email,update_desc,update_sname,update_passwd;
	private TextView title;
	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_change_infor);
	}

	@Override
	public void logics() {
		
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);
		btn_update_pwd = (Button) findViewById(R.id.btn_update_pwd);
		btn_update_pwd.setOnClickListener(this);
		btn_update_area = (Button) findViewById(R.id.btn_update_area);
		btn_update_area.setOnClickListener(this);
		btn_update_phone = (Button) findViewById(R.id.btn_update_phone);
		btn_update_phone.setOnClickListener(this);
		btn_update_email = (Button) findViewById(R.id.btn_update_email);
		btn_update_email.setOnClickListener(this);
		btn_update_desc = (Button) findViewById(R.id.btn_update_desc);
		btn_update_desc.setOnClickListener(this);
		btn_update_sname = (Button) findViewById(R.id.btn_update_sname);
		btn_update_sname.setOnClickListener(this);
		
		update_passwd = (LinearLayout) findViewById(R.id.update_passwd);
		update_area = (LinearLayout) findViewById(R.id.update_area);
		update_phone = (LinearLayout) findViewById(R.id.update_phone);
		update_email = (LinearLayout) findViewById(R.id.update_email);
		update_desc = (LinearLayout) findViewById(R.id.update_desc);
		update_sname = (LinearLayout) findViewById(R.id.update_sname);
		edit_oldpwd = (EditText) findViewById(R.id.edit_oldpwd);
		edit_newpwd = (EditText) findViewById(R.id.edit_newpwd);
		edit_repasswd = (EditText) findViewById(R.id.edit_repasswd);
		
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		// The inputs start with the stored values, because the save buttons copy them back into
		// preferences before updateInfo reads them.
		edit_phone.setText(OperateSharePreferences.getInstance(getActivity()).getUserPhone());
		edit_email = (EditText) findViewById(R.id.edit_email);
		edit_email.setText(OperateSharePreferences.getInstance(getActivity()).getUserEmail());
		edit_sname = (EditText) findViewById(R.id.edit_sname);
		edit_sname.setText(OperateSharePreferences.getInstance(getActivity()).getUserSName());
		edit_desc = (EditText) findViewById(R.id.edit_desc);
		edit_desc.setText(OperateSharePreferences.getInstance(getActivity()).getUserDesc());
		
		title = (TextView) findViewById(R.id.title);
		// Expects "title" for the header and "update_id" as a string from "1" to "8". With no
		// arguments, the title and the panels keep their layout defaults, and a value outside "1"
		// to "8" leaves the panels unchanged.
		Bundle bundle = getArguments();
		if (bundle != null) {
			title.setText(bundle.getString("title"));
			// "1" hides all six panels, which is the same as "8".
			if (bundle.getString("update_id").equals("1")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
				
			}else if (bundle.getString("update_id").equals("2")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.VISIBLE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
			}else if (bundle.getString("update_id").equals("3")) {
				update_area.setVisibility(View.VISIBLE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
			}else if (bundle.getString("update_id").equals("4")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.VISIBLE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
			}else if (bundle.getString("update_id").equals("5")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.VISIBLE);
				update_desc.setVisibility(View.GONE);
			}else if (bundle.getString("update_id").equals("6")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.VISIBLE);
			}else if (bundle.getString("update_id").equals("7")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.VISIBLE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
			}else if (bundle.getString("update_id").equals("8")) {
				update_area.setVisibility(View.GONE);
				update_phone.setVisibility(View.GONE);
				update_sname.setVisibility(View.GONE);
				update_passwd.setVisibility(View.GONE);
				update_email.setVisibility(View.GONE);
				update_desc.setVisibility(View.GONE);
				
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The password inputs are sent straight to the server and are never stored in preferences.
		case R.id.btn_update_pwd:
			updatePwd();
			
			break;
		case R.id.btn_update_area:
			
			// No area value is saved from this screen before the request, so it carries whatever
			// area is already in preferences.
			updateInfo();
			break;
		case R.id.btn_update_sname:
			// The save must come before updateInfo, which reads every value from preferences and
			// not from the inputs; in the other order the old value would be sent.
			OperateSharePreferences.getInstance(getActivity()).saveSName(edit_sname.getText().toString());
			updateInfo();
			break;
		case R.id.btn_update_phone:
			OperateSharePreferences.getInstance(getActivity()).savePhone(edit_phone.getText().toString());
			updateInfo();
			break;
		case R.id.btn_update_email:
			OperateSharePreferences.getInstance(getActivity()).saveEmail(edit_email.getText().toString());
			updateInfo();
			break;
		case R.id.btn_update_desc:
			OperateSharePreferences.getInstance(getActivity()).saveUserDesc(edit_desc.getText().toString());
			updateInfo();
			break;
		
			
		}
	}

	private void updatePwd() {
		
		// Builds the whole request as one URL. WD_CLIENT_TYPE=03 and type=0 are fixed, loginName
		// is appended as stored, and the three password inputs are wrapped by
		// MySystemManager.urlEncode. With old "a", new "b" and confirm "b", the tail reads
		// &password=a&newPassword=b&confirmPassword=b&type=0, assuming urlEncode leaves such
		// letters as they are.
		MySystemManager.parseJson(getActivity(),HOME_HOST
				+ MyApplication.MAC_ADDRESS
				+ "&WD_CLIENT_TYPE=03&loginName=" + OperateSharePreferences.getInstance(getActivity()).getUserName() + "&password=" + MySystemManager.urlEncode(edit_oldpwd.getText().toString())
				+ "&newPassword=" + MySystemManager.urlEncode(edit_newpwd.getText().toString())
				+ "&confirmPassword=" + MySystemManager.urlEncode(edit_repasswd.getText().toString())
				+ "&type=0",new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							// The reply can arrive after the fragment has left its activity;
							// getActivity() is then null, and the toasts and preference calls
							// below need it, so the handler stops here.
							if (getActivity() == null) {
								return;
							}
							// The server's message is shown whatever the result code is.
							Toast.makeText(getActivity(), response.optString("resultMsg"), Toast.LENGTH_SHORT).show();
							// Only resultCode "1" forces a new login: both stored login flags are
							// cleared before the screen changes.
							if (response.optString("resultCode").equals("1")) {
								Toast.makeText(getActivity(), "请重新登录", Toast.LENGTH_SHORT).show();
								OperateSharePreferences.getInstance(getActivity()).saveLoginState(false);
								OperateSharePreferences.getInstance(getActivity()).saveIsAutoLogin(false);
								if (my == null) {
									my = new My();
								}
								// commitAllowingStateLoss lets the swap go through even when the
								// reply lands after the activity saved its state, where commit
								// would throw. The back-stack entry "setting" lets Back return to
								// this form.
								getFragmentManager().beginTransaction().replace(R.id.content, my, "setting").addToBackStack("setting").commitAllowingStateLoss();
							}
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		
	}

	private void updateInfo() {
		
		// Sends the full profile from preferences, including birthday, sex and profession, which
		// this screen never edits. Every value except loginName is wrapped by urlEncode, and the
		// parameter names mail and mobil are kept exactly as the server URL uses them.
		MySystemManager.parseJson(getActivity(),HOME_UPDATE
				+ MyApplication.MAC_ADDRESS
				+ "&loginName=" + OperateSharePreferences.getInstance(getActivity()).getUserName() 
				+ "&mail=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserEmail())
				+ "&mobil=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserPhone())
				+ "&area=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserArea())
				+ "&birthday=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserBirth())
				+ "&perDesc=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserDesc())
				+ "&sex=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserSex())
				+ "&sname=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getUserSName())
				+ "&profession=" + MySystemManager.urlEncode(OperateSharePreferences.getInstance(getActivity()).getProfession())
				,new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), response.optString("resultMsg"), Toast.LENGTH_SHORT).show();
							// Success is handled as in updatePwd, except that MyInfor replaces
							// this form with no back-stack entry, so Back does not return to it.
							if (response.optString("resultCode").equals("1")) {
								OperateSharePreferences.getInstance(getActivity()).saveLoginState(false);
								OperateSharePreferences.getInstance(getActivity()).saveIsAutoLogin(false);
								if (myInfor == null) {
									myInfor = new MyInfor();
								}
								getFragmentManager().beginTransaction().replace(R.id.content, myInfor, "setting").commitAllowingStateLoss();
							}
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		
	}
}
