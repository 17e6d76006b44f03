/*
 * Builds the personal-space screen as a fragment. After BaseFragment calls logics, each row of the
 * layout gets a click handler that either starts an activity or swaps a child fragment into
 * R.id.content on the back stack. The child fragment is created on first use. The login and
 * customize rows decide what to do from the login flag in OperateSharePreferences, read at click
 * time. The login row's label is set once from that flag. The update row sends a version-check
 * request through MySystemManager.parseJson and, from the flag in the JSON reply, shows a dialog
 * that either just closes or offers to open a download link.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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

public class My extends BaseFragment {
	private Button back;
	private TextView title;
	/**
	 * Child fragments created on the first click of their row and reused on later clicks, so each
	 * row always shows the same instance.
	 */
	private Fragment myInfor, setting, myFavorite, feedback, about,
			myShare;
	/**
	 * Filled from the host activity's "login" intent extra in logics and stays empty when no extra
	 * is given.
	 */
	String login = "";
		/**
		 * Base of the version-check request; it ends with "?" so update can append its query pairs
		 * directly.
		 */
		private static final String HOME_HOST="http://203.0.113.10/clt/clt/update.msp?";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// logics looks up its views with findViewById, so it needs this layout in place.
		setContentView(R.layout.ui_my);
	}
    private LinearLayout my_customize;
	private LinearLayout my_login,

	my_setting, my_favourite, my_about, my_update, my_feedback,my_help,my_share;

	@Override
	public void logics() {
		   Intent intent = getActivity().getIntent();
	        // The null check keeps the empty default when the activity was started without the
	        // extra.
	        if(intent.getStringExtra("login")!= null){
	       	 login =intent.getStringExtra("login");
	        }								

		back = (Button) findViewById(R.id.back);
		// The back button of the shared title layout is hidden on this screen.
		back.setVisibility(View.GONE);
		
		my_login = (LinearLayout) findViewById(R.id.my_login);
		my_customize = (LinearLayout) findViewById(R.id.my_customize);
		// Must run after my_login is found, since isLogined reads the login_state label inside it.
		isLogined();
		
		my_setting = (LinearLayout) findViewById(R.id.my_setting);
		my_favourite = (LinearLayout) findViewById(R.id.my_favorite);
		/**
		 * 关于
		 */
		my_about = (LinearLayout) findViewById(R.id.my_about);
		/**
		 * 升级
		 */
		my_update = (LinearLayout) findViewById(R.id.my_update);
		my_feedback = (LinearLayout) findViewById(R.id.my_feedback);
		my_share = (LinearLayout) findViewById(R.id.my_share);
        my_help = (LinearLayout) findViewById(R.id.my_help);
		my_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), Guide.class);
				startActivity(i);
			}
		});
		
		/***
		 * 个人定制
		 */
		my_customize.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Login state is read on each click, so a login completed in another activity
				// counts here without rebuilding the fragment.
				if (OperateSharePreferences.getInstance(getActivity())
						.getLoginState()) {
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), MyCustomize.class);
					startActivity(intent2);
				} else {
					Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		

		my_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OperateSharePreferences.getInstance(getActivity())
						.getLoginState()) {
					// replace swaps the reused MyInfor into R.id.content, and addToBackStack lets
					// the back key return to this screen.
					if (myInfor == null) {
						myInfor = new MyInfor();
					}
					getFragmentManager()
							.beginTransaction()
							.replace(R.id.content, myInfor, "setting")
							.addToBackStack("setting").commit();

				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), Login.class);
					startActivity(intent);
				}
			}
		});

		my_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (setting == null) {
					setting = new Setting();
				}
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content, setting, "setting")
						.addToBackStack("setting").commit();
			}

		});

		my_favourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myFavorite == null) {
					myFavorite = new MyFavorite();
				}
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content, myFavorite, "MyFavorite")
						.addToBackStack("MyFavorite").commit();
			}

		});
		// The version check runs only when this row is clicked, and each click sends a new
		// request.
		my_update.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								update();
							}
						});

		my_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (feedback == null) {
					feedback = new Feedback();
				}
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content, feedback, "Feedback")
						.addToBackStack("Feedback").commit();
				
			}
		});
		my_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (about == null) {
					about = new About();
				}
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content, about, "About")
						.addToBackStack("About").commit();
			}
		});
		my_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (myShare == null) {
					myShare = new MyShare();
				}
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content, myShare, "MyShare")
						.addToBackStack("MyShare").commit();
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText("个人空间");
	}

	/***
	 * 判断是否登录状态
	 */
	private void isLogined() {
		// Only the login_state label text changes: R.string.my_login2 when logged in,
		// R.string.my_login otherwise. It reflects the state at the time logics ran.
		if (OperateSharePreferences.getInstance(getActivity()).getLoginState()) {
			TextView login_state = (TextView) my_login
					.findViewById(R.id.login_state);
			login_state.setText(R.string.my_login2);
		} else {
			TextView login_state = (TextView) my_login
					.findViewById(R.id.login_state);
			login_state.setText(R.string.my_login);
		}

	}
	

	/**
	 * 检查版本更新
	 * 
	 */
	private void update() {
		String version = MyApplication.APK_VERSION;
		String uuid = MyApplication.MAC_ADDRESS;
		String clientName = MyApplication.APK_NAME;
		// Example: APK_VERSION "1.2", MAC_ADDRESS "m" and APK_NAME "n" give HOME_HOST +
		// "version=1.2&uuid=m&clientName=n&WD_CHANNEL=CJMOBILETV&clientType=03".
		String url = HOME_HOST + "version="
				+ version + "&uuid=" + uuid + "&clientName=" + clientName
				+ "&WD_CHANNEL=CJMOBILETV&clientType=03";

		MySystemManager.parseJson(getActivity(), url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
							// optInt yields 0 when flag is missing or not numeric, so such a reply
							// is handled like the flag 0 case.
							final int flag = json.optInt("flag");
							
							// A missing downloadUrl becomes an empty string, which is what the
							// update buttons would open.
							final String url = json.optString("downloadUrl", "");
							
							final String describe = json.optString("desc", "");
							
							// The reply arrives asynchronously; if the fragment was detached
							// meanwhile, getActivity is null and no dialog is built.
							if (getActivity() == null) {
								return;
							}
							final Dialog dialog = new Dialog(getActivity(),
									R.style.dialog);
							LayoutInflater inflater = (LayoutInflater) getActivity()
									.getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
							View view = inflater.inflate(
									R.layout.dialog_update, null);
							// Flag 0: the update button is hidden and the layout's own message
							// stays, so the dialog only offers to close.
							if (flag == 0) {
								View btn_update = view
										.findViewById(R.id.btn_update);
								btn_update.setVisibility(View.GONE);
								view.findViewById(R.id.btn_close)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
								dialog.setContentView(view);
								dialog.show();
							} else if (flag == 1) {
								// Flag 1: the message says the version is not the latest and asks
								// whether to update.
								TextView txt_update = (TextView) view
										.findViewById(R.id.textView2);
								txt_update.setText("你使用的版本不是最新版本，是否更新");
								TextView btn_update = (TextView) view
										.findViewById(R.id.btn_update);
								btn_update.setText("确认");

								view.findViewById(R.id.btn_update)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Opens downloadUrl with ACTION_VIEW, leaving the
														// download to whichever app handles the link, then
														// closes the dialog.
														Intent i = new Intent(
																Intent.ACTION_VIEW);
														i.setData(Uri
																.parse(url));
														getActivity()
																.startActivity(
																		i);
														dialog.dismiss();
													}
												});
								view.findViewById(R.id.btn_close)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
								dialog.setContentView(view);
								dialog.show();
							} else if (flag == 2) {
								TextView txt_update = (TextView) view
										.findViewById(R.id.textView2);
								txt_update.setText("你使用的版本不是最新版本，如果不更新将会影响正常使用，是否更新");
								TextView btn_update = (TextView) view
										.findViewById(R.id.btn_update);
								btn_update.setText("确认");

								view.findViewById(R.id.btn_update)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent i = new Intent(
																Intent.ACTION_VIEW);
														i.setData(Uri
																.parse(url));
														getActivity()
																.startActivity(
																		i);
														dialog.dismiss();
													}
												});
								view.findViewById(R.id.btn_close)
										.setOnClickListener(
												new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														dialog.dismiss();
													}
												});
								dialog.setContentView(view);
								dialog.show();
							}
					}
				}, new Response.ErrorListener() {

					// A failed request shows nothing to the user.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

	}

}
