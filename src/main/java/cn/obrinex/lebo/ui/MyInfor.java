/*
 * Shows the signed-in user's profile, read from OperateSharePreferences, and lets the user edit it
 * or log out. logics() looks up the rows and text views, fills each text view from the stored
 * values and registers this fragment as the click listener for every row. onClick either opens
 * ChangeInfor in the R.id.content container, with an "update_id"/"title" bundle, or shows an
 * in-place dialog for sex or blood type. A dialog choice is saved to preferences first, and then
 * updateInfo() sends every stored field to the server, so preferences are the single source for
 * both the screen and the request. The exit button goes through a confirm dialog to
 * disValidation(), which wipes the stored user data and swaps in the My fragment on success.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Fragment for the profile screen that also handles the click events of every profile row itself.
 */
public class MyInfor extends BaseFragment implements
		View.OnClickListener {
	private Button back;
	private TextView title;

	private ImageView user_pic;
	/**
	 * Clickable profile rows, one per editable field, each bound to this fragment's onClick in
	 * logics().
	 */
	private LinearLayout my_avatar, my_sname, my_account, my_sex, my_area,
			my_birth, my_blood, my_constellation, my_phone, my_email, my_desc,
			my_pwd_update;
	/**
	 * Value labels, filled from preferences in logics(); txt_sex and txt_blood are also refreshed
	 * after a successful update.
	 */
	private TextView txt_account, txt_sname, txt_sex, txt_area, txt_birth,
			txt_blood, txt_constellation, txt_phone, txt_email, txt_desc,txt_grade;
	private Button btn_exit;
	 /**
	  * Cached fragments reused across clicks: changeInfor hosts the single-field edit screen and
	  * my is shown after logout.
	  */
	 private Fragment changeInfor,my;  
	 /**
	  * Argument bundle, rebuilt on each click before it is handed to changeInfor.
	  */
	 Bundle bundle;
	  
	/**
	 * 注销接口
	 */
	private static final String HOME_HOST = "http://203.0.113.10/clt/clt/logout.msp?WD_UUID=";
	/**
	 * 更新用户接口
	 */
	private static final String HOME_UPDATE = "http://203.0.113.10/clt/clt/userSave.msp?WD_UUID=";


	/**
	 * Only inflates the layout through BaseFragment's setContentView; view lookup and data binding
	 * happen in logics().
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_user_info);
	}

	/**
	 * Binds views and copies the stored profile into them, so it must run after the layout is set
	 * or findViewById finds nothing.
	 */
	public void logics() {

		title = (TextView) this.findViewById(R.id.title);
		title.setText("个人信息");
		back = (Button) this.findViewById(R.id.back);

		btn_exit = (Button) this.findViewById(R.id.btn_exit);
		// Logout asks for confirmation only when preferences say the user is logged in; otherwise
		// it just shows a "not logged in" toast.
		btn_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OperateSharePreferences
						.getInstance(MyInfor.this.getActivity())
						.getLoginState()) {
					// The confirm dialog reuses the disbinding layout and only swaps its message
					// for the logout text.
					final Dialog dialog = new Dialog(getActivity(), R.style.dialog);  
					LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View view = inflater.inflate(R.layout.dialog_disbinding, null);  
					TextView txt_binding_no =(TextView) view.findViewById(R.id.txt_binding_no);
					txt_binding_no.setText(R.string.my_exit);
					// Confirming starts the asynchronous logout request and closes the dialog at
					// once, without waiting for the server reply.
					view.findViewById(R.id.btn_disbinding_true).setOnClickListener(new View.OnClickListener(){  
						@Override  
						public void onClick(View v) {  

							disValidation();
							 dialog.dismiss();

						}
					});
					// The close button only dismisses the dialog; no request is sent.
					view.findViewById(R.id.disbinding_close).setOnClickListener(new View.OnClickListener(){  
						@Override  
						public void onClick(View v) {  
							dialog.dismiss();
						}});
					// 定义Dialog布局和参数  
					dialog.setContentView(view);  
					dialog.show(); 
					
					
				} else {
					Toast.makeText(MyInfor.this.getActivity(),
							"您尚未登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		my_avatar = (LinearLayout) this.findViewById(R.id.my_avatar);
		my_avatar.setOnClickListener(this);
		user_pic = (ImageView) this.findViewById(R.id.user_pic);
		// The avatar is loaded asynchronously by ImageLoader from the picture URL stored in
		// preferences.
		ImageLoader.getInstance().displayImage(
				OperateSharePreferences.getInstance(this.getActivity())
						.getUserPic(), user_pic);
		
		// Every row gets the same listener (this), and onClick tells rows apart by view id.
		my_sname = (LinearLayout) this.findViewById(R.id.my_sname);
		my_sname.setOnClickListener(this);
		my_account = (LinearLayout) this.findViewById(R.id.my_account);
		my_account.setOnClickListener(this);
		my_sex = (LinearLayout) this.findViewById(R.id.my_sex);
		my_sex.setOnClickListener(this);
		my_area = (LinearLayout) this.findViewById(R.id.my_area);
		my_area.setOnClickListener(this);
		my_birth = (LinearLayout) this.findViewById(R.id.my_birth);
		my_birth.setOnClickListener(this);
		my_blood = (LinearLayout) this.findViewById(R.id.my_blood);
		my_blood.setOnClickListener(this);
		my_constellation = (LinearLayout) this
				.findViewById(R.id.my_constellation);
		my_constellation.setOnClickListener(this);
		my_phone = (LinearLayout) this.findViewById(R.id.my_phone);
		my_phone.setOnClickListener(this);
		my_email = (LinearLayout) this.findViewById(R.id.my_email);
		my_email.setOnClickListener(this);
		my_desc = (LinearLayout) this.findViewById(R.id.my_desc);
		my_desc.setOnClickListener(this);
		my_pwd_update = (LinearLayout) this.findViewById(R.id.my_pwd_update);
		my_pwd_update.setOnClickListener(this);
		
		// Each label shows whatever preferences hold, so values saved by ChangeInfor or by the
		// dialogs appear the next time logics() runs.
		txt_sname = (TextView) this.findViewById(R.id.txt_sname);
		txt_sname.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserSName());
		
		txt_account = (TextView) this.findViewById(R.id.txt_account);
		txt_account.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserName());
		
		txt_grade = (TextView) this.findViewById(R.id.txt_grade);
		txt_grade.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserProfession());
		
		txt_sex = (TextView) this.findViewById(R.id.txt_sex);
		txt_sex.setText(OperateSharePreferences
				.getInstance(this.getActivity()).getUserSex());
		
		txt_area = (TextView) this.findViewById(R.id.txt_area);
		txt_area.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserArea());
		txt_birth = (TextView) this.findViewById(R.id.txt_birth);
		txt_birth.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserBirth());
		txt_blood = (TextView) this.findViewById(R.id.txt_blood);
		txt_blood.setText(OperateSharePreferences
				.getInstance(this.getActivity()).getUserBlood());
		txt_constellation = (TextView) this.findViewById(R.id.txt_constellation);
		txt_constellation.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserConstellation());
		txt_phone = (TextView) this.findViewById(R.id.txt_phone);
		txt_phone.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserPhone());
		txt_email = (TextView) this.findViewById(R.id.txt_email);
		txt_email.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserEmail());
		txt_desc = (TextView) this.findViewById(R.id.txt_desc);
		txt_desc.setText(OperateSharePreferences.getInstance(
				this.getActivity()).getUserDesc());
		
	}

	/**
	 * Routes a row click by view id; the avatar, account, birth and constellation rows have no
	 * action yet and fall through to break.
	 */
	@Override
	public void onClick(View v) {
		final Dialog dialog;
		switch (v.getId()) {
		case R.id.my_avatar:

			break;
		// Text fields are edited in ChangeInfor, which tells the fields apart by "update_id": 2
		// nickname, 3 area, 4 phone, 5 e-mail, 6 signature, 7 password.
		case R.id.my_sname:
			if (  changeInfor == null) {  
				changeInfor = new ChangeInfor();  
			}  
			// A fresh bundle replaces the previous arguments, so a reused changeInfor gets this
			// row's id and title rather than those of the last row.
			bundle = new Bundle();
			bundle.putString("update_id", "2");
			bundle.putString("title", "修改昵称");
			changeInfor.setArguments(bundle);
			// Replacing the content with back-stack entry "setting" lets the back key return to
			// this profile screen.
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").addToBackStack("setting").commit(); 
			break;
		case R.id.my_sex:// 性别
			dialog = new Dialog(getActivity(), R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_info, null);

			// The shared dialog_info layout holds several choice groups; only the sex group is
			// made visible here.
			LinearLayout sex = (LinearLayout) view.findViewById(R.id.sex);
			sex.setVisibility(View.VISIBLE);
			final RadioButton radioMan = (RadioButton) view
					.findViewById(R.id.sex_man);
			final RadioButton radioLady = (RadioButton) view
					.findViewById(R.id.sex_lady);

			Button btn_sex = (Button) view.findViewById(R.id.btn_sex);

			dialog.setCanceledOnTouchOutside(true);
			// 定义Dialog布局和参数
			dialog.setContentView(view);
			dialog.show();
			// The confirm button saves the checked option's label text as the sex value, then
			// pushes the whole profile to the server.
			btn_sex.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The stored value is the radio button's displayed text, so changing that
					// string resource changes what is saved and sent.
					if (radioMan.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveSex(
										radioMan.getText()
												.toString());
						OperateSharePreferences.getInstance(
								MyInfor.this.getActivity()).getUserSex();
						updateInfo();
						dialog.dismiss();
					} else if (radioLady.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveSex(
										radioLady.getText()
												.toString());
						updateInfo();
						dialog.dismiss();
					}else{
						// With neither option checked, nothing is saved, but the current stored
						// profile is still sent before the dialog closes.
						updateInfo();
						dialog.dismiss();
					}
				}
			});

			break;
		case R.id.my_account:

			break;
		case R.id.my_area:
			if (  changeInfor == null) {  
				changeInfor = new ChangeInfor();  
			}  
			bundle = new Bundle();
			bundle.putString("update_id", "3");
			bundle.putString("title", "选择地区");
			changeInfor.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").addToBackStack("setting").commit(); 
			
			break;
		case R.id.my_birth:

			break;
		// Same pattern as the sex dialog, using the blood group of dialog_info with four options.
		case R.id.my_blood:// 血型
			final Dialog bloodDialog = new Dialog(getActivity(), R.style.dialog);
			LayoutInflater bloodInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View bloodView = bloodInflater.inflate(R.layout.dialog_info,
					null);
			LinearLayout my_blood = (LinearLayout) bloodView
					.findViewById(R.id.blood);
			my_blood.setVisibility(View.VISIBLE);
			final RadioButton blood_a = (RadioButton) bloodView
					.findViewById(R.id.blood_a);
			final RadioButton blood_b = (RadioButton) bloodView
					.findViewById(R.id.blood_b);
			final RadioButton blood_ab = (RadioButton) bloodView
					.findViewById(R.id.blood_ab);
			final RadioButton blood_o = (RadioButton) bloodView
					.findViewById(R.id.blood_o);

			Button btn_blood = (Button) bloodView.findViewById(R.id.btn_blood);

			bloodDialog.setCanceledOnTouchOutside(true);
			// 定义Dialog布局和参数
			bloodDialog.setContentView(bloodView);
			bloodDialog.show();
			btn_blood.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Only a checked option saves, sends and closes; with nothing checked the
					// click does nothing and the dialog stays open.
					if (blood_a.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveBlood(
										blood_a.getText()
												.toString());
						updateInfo();
						bloodDialog.dismiss();
					} else if (blood_b.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveBlood(
										blood_b.getText()
												.toString());
						updateInfo();
						bloodDialog.dismiss();
					} else if (blood_ab.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveBlood(
										blood_ab.getText()
												.toString());
						updateInfo();
						bloodDialog.dismiss();
					} else if (blood_o.isChecked()) {
						OperateSharePreferences
								.getInstance(
										MyInfor.this.getActivity())
								.saveBlood(
										blood_o.getText()
												.toString());
						updateInfo();
						bloodDialog.dismiss();
					}
				}
			});
			break;
		case R.id.my_constellation:

			break;
		// Phone, e-mail and signature follow the same ChangeInfor pattern as the nickname row,
		// each with its own id and title.
		case R.id.my_phone:
			if (  changeInfor == null) {  
				changeInfor = new ChangeInfor();  
			}  
			bundle = new Bundle();
			bundle.putString("update_id", "4");
			bundle.putString("title", "手机号");
			changeInfor.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").addToBackStack("setting").commit(); 
			break;
		case R.id.my_email:
			
			if (  changeInfor == null) {  
				changeInfor = new ChangeInfor();  
			}  
			bundle = new Bundle();
			bundle.putString("update_id", "5");
			bundle.putString("title", "E-mail");
			changeInfor.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").addToBackStack("setting").commit(); 
			
			break;
		case R.id.my_desc:
			if (  changeInfor == null) {  
				changeInfor = new ChangeInfor();  
			}  
			bundle = new Bundle();
			bundle.putString("update_id", "6");
			bundle.putString("title", "个人签名");
			changeInfor.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").addToBackStack("setting").commit(); 
			
			break;
		case R.id.my_pwd_update:

			// Unlike the other rows, the password row always builds a new ChangeInfor and commits
			// without addToBackStack.
			changeInfor = new ChangeInfor();  
			bundle = new Bundle();
			bundle.putString("update_id", "7");
			bundle.putString("title", "修改密码");
			changeInfor.setArguments(bundle);
			getFragmentManager().beginTransaction().replace(R.id.content, changeInfor, "setting").commit(); 
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the full profile from preferences to the update endpoint, so callers must save the
	 * changed field before calling it.
	 */
	private void updateInfo() {
		// The query is built from MyApplication.MAC_ADDRESS, the login name and every profile
		// field; each value passes through MySystemManager.urlEncode except the login name and
		// blood.
		String url = HOME_UPDATE + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserName()
				+ "&mail="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserEmail())
				+ "&mobil="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserPhone())
				+ "&area="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserArea())
				+ "&birthday="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserBirth())
				+ "&perDesc="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserDesc())
				+ "&blood="
				+ OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserBlood()
				+ "&sex="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserSex())
				+ "&sname="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserSName())
				+ "&profession="
				+ MySystemManager.urlEncode(OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getProfession())
				;
		// The request goes through MySystemManager.parseJson, and its result arrives later in one
		// of the two listeners below.
		MySystemManager.parseJson(MyInfor.this.getActivity(),url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) { // 解析结果不为空
							// The reply can arrive after the fragment has been detached, when
							// getActivity() is null and the UI and preferences calls would fail.
							if (getActivity() == null) {
								return;
							}
							// resultCode "1" counts as success; any other value, including a
							// missing one (optString gives ""), is reported as a failure.
							if (response.optString("resultCode")
									.equals("1")) {
								OperateSharePreferences
										.getInstance(
												MyInfor.this.getActivity())
										.saveLoginState(false);

								OperateSharePreferences
										.getInstance(
												MyInfor.this.getActivity())
										.saveIsAutoLogin(false);

								// Only the two fields the dialogs edit are redrawn here, from the
								// values already stored.
								txt_sex.setText(OperateSharePreferences.getInstance(getActivity()).getUserSex());
								txt_blood.setText(OperateSharePreferences.getInstance(getActivity()).getUserBlood());
								Toast.makeText(MyInfor.this.getActivity(),
										"修改成功", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(MyInfor.this
										.getActivity(), "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or parse errors show the same failure toast, but only while the
						// fragment is still attached.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(MyInfor.this.getActivity(), "修改失败",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 注销
	private void disValidation() {

		// The logout request carries MyApplication.MAC_ADDRESS, the stored login name and a fixed
		// client type "03".
		String url = HOME_HOST + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(MyInfor.this.getActivity()).getUserName() + "&WD_CLIENT_TYPE=03";
		// The reply is handled asynchronously; the caller has already closed the confirm dialog.
		MySystemManager.parseJson(this.getActivity(),url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) { // 解析结果不为空
							// resultCode "0" means logout failed and "1" means success; any other
							// code gets no response at all.
							if (response.optString("resultCode")
									.equals("0")) {
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(MyInfor.this.getActivity(),
										"注销失败", Toast.LENGTH_SHORT)
										.show();
							} else if (response.optString("resultCode")
									.equals("1")) {
								// 清空用户数据
								OperateSharePreferences.getInstance(
										MyInfor.this.getActivity())
										.saveUserInfo("", "", "");
								// The four saveUserInfo calls overwrite every stored profile field
								// with empty strings, so labels and later requests see no user
								// data.
								OperateSharePreferences.getInstance(
										MyInfor.this.getActivity())
										.saveUserInfo1("", "", "", "");
								OperateSharePreferences.getInstance(
										MyInfor.this.getActivity())
										.saveUserInfo2("", "", "");
								OperateSharePreferences.getInstance(
										MyInfor.this.getActivity())
										.saveUserInfo3("",  "", "");
								// Clearing the login and auto-login flags makes the exit button
								// show "not logged in" from now on.
								OperateSharePreferences
										.getInstance(
												MyInfor.this.getActivity())
										.saveLoginState(false);

								OperateSharePreferences
										.getInstance(
												MyInfor.this.getActivity())
										.saveIsAutoLogin(false);

								// The stored data is already cleared at this point, so a detached
								// fragment skips only the toast and the screen switch.
								if (getActivity() == null) {
									return;
								}
								Toast.makeText(
										MyInfor.this.getActivity(),
										"注销成功", Toast.LENGTH_SHORT).show();
								// The My fragment is created once and reused on later logouts.
								if (my == null) {  
									my = new My();  
								}  
								// commitAllowingStateLoss lets the switch go through even if the
								// reply arrives after the activity has saved its state, and no
								// back-stack entry is added.
								getFragmentManager().beginTransaction().replace(R.id.content, my, "setting").commitAllowingStateLoss(); 
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request leaves the stored login untouched and only shows the
						// failure toast when the fragment is still attached.
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(MyInfor.this.getActivity(), "注销失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
