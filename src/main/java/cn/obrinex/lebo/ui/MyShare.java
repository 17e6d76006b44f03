/*
 * Shows the user's share-account screen, with one row each for WeChat, Sina Weibo and Tencent
 * Weibo, each row having a status label and an icon. onActivityCreated takes the social-SDK
 * controller and the WeChat API from MyApplication, and logics finds the views and wires the
 * clicks. setState runs on every resume and after each SDK callback, and rewrites the labels and
 * icons from the SDK. onClick reads those labels to pick a dialog: a notice when WeChat is not
 * installed, an unbind dialog for a bound Weibo account, or a bind dialog otherwise.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;

/**
 * 
 * 我的分享界面
 * 
 */
public class MyShare extends BaseFragment implements OnClickListener {

	/**
	 * Each platform row has a clickable layout, a status label and an icon, and the label text is
	 * also the state onClick branches on.
	 */
	private LinearLayout micro_channel, sina_blog, tencent_blog;
	private TextView title, txt_micro_channel, txt_sina_blog, txt_tencent_blog;
	private ImageView img_micro_channel, img_sina_blog, img_tencent_blog;
	/**
	 * Social SDK controller that starts and removes OAuth bindings; it is used only from the
	 * dialog button handlers in onClick.
	 */
	private UMSocialService controller;
	/**
	 * Used only by setState, to check whether the WeChat client is installed.
	 */
	private IWXAPI api;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_myshare);
		MyApplication.getAppContext();
		// setState dereferences api, so both handles must be set before the first resume.
		controller = MyApplication.getController();// 友盟分享
		api = MyApplication.getAppContext().getIWXAPI();// 微信
	}

	@Override
	public void logics() {
		// The shared title bar's history, divider and function controls are hidden, and this
		// screen uses only its title text.
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);

		txt_micro_channel = (TextView) findViewById(R.id.txt_micro_channel);
		txt_sina_blog = (TextView) findViewById(R.id.txt_sina_blog);
		txt_tencent_blog = (TextView) findViewById(R.id.txt_tencent_blog);

		img_micro_channel = (ImageView) findViewById(R.id.img_micro_channel);
		img_sina_blog = (ImageView) findViewById(R.id.img_sina_blog);
		img_tencent_blog = (ImageView) findViewById(R.id.img_tencent_blog);

		micro_channel = (LinearLayout) findViewById(R.id.micro_channel);
		// All three rows route to this fragment's onClick, which tells them apart by view id.
		micro_channel.setOnClickListener(this);

		sina_blog = (LinearLayout) findViewById(R.id.sina_blog);
		sina_blog.setOnClickListener(this);

		tencent_blog = (LinearLayout) findViewById(R.id.tencent_blog);
		tencent_blog.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		title.setText("分享");
	}

	@Override
	public void onResume() {
		// Refreshes the rows each time the screen returns, so a binding that changed meanwhile
		// shows up; it reads the views found in logics, which must already be assigned.
		setState();
		super.onResume();
	}

	/**
	 * Rewrites each row from live checks: the WeChat row from whether the client is installed, and
	 * the two Weibo rows from whether the SDK holds an authorization for that platform. The
	 * share_bound icon marks an installed or bound row, and btn_arrow_bg marks the rest. The label
	 * strings written here are the exact values that onClick later tests.
	 */
	private void setState() {
		if (!api.isWXAppInstalled()) {// 微信
			txt_micro_channel.setText("未安装");
			img_micro_channel.setImageResource(R.drawable.btn_arrow_bg);
		} else {
			txt_micro_channel.setText("已安装");
			img_micro_channel.setImageResource(R.drawable.share_bound);
		}
		if (OauthHelper.isAuthenticated(getActivity(), SHARE_MEDIA.SINA)) {// 新浪微博
			txt_sina_blog.setText("已绑定");
			img_sina_blog.setImageResource(R.drawable.share_bound);
		} else {
			txt_sina_blog.setText("未绑定");
			img_sina_blog.setImageResource(R.drawable.btn_arrow_bg);
		}
		if (OauthHelper.isAuthenticated(getActivity(), SHARE_MEDIA.TENCENT)) {// 腾讯微博
			txt_tencent_blog.setText("已绑定");
			img_tencent_blog.setImageResource(R.drawable.share_bound);
		} else {
			txt_tencent_blog.setText("未绑定");
			img_tencent_blog.setImageResource(R.drawable.btn_arrow_bg);
		}
	}
	@Override
	public void onClick(View v) {
		// One dialog is created per click and captured by the button listeners below so they can
		// dismiss it; in paths that show nothing, it is simply dropped.
		final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		View view = null;
		switch (v.getId()) {
		case R.id.micro_channel:// 微信
			// Acts only when the label is not the installed text, so with WeChat installed a click
			// on this row does nothing. The unbind layout is reused as a notice with its message
			// replaced, and both of its buttons just close it.
			if (txt_micro_channel.getText() != "已安装") {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_disbinding, null);
				((TextView) view.findViewById(R.id.txt_binding_no)).setText("您还没有安装微信客户端");
				view.findViewById(R.id.disbinding_close).setOnClickListener(new OnClickListener() {// 关闭按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				view.findViewById(R.id.btn_disbinding_true).setOnClickListener(new OnClickListener() {// 确定按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.show();
			}
			break;
		case R.id.sina_blog:// 新浪微博
			// The row's label, not a fresh SDK query, decides between the unbind and bind dialogs,
			// so the choice reflects the state at the last setState call.
			if (txt_sina_blog.getText() == "已绑定") {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_disbinding, null);
				view.findViewById(R.id.disbinding_close).setOnClickListener(new OnClickListener() {// 关闭按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				view.findViewById(R.id.btn_disbinding_true).setOnClickListener(new OnClickListener() {// 确定按钮
							@Override
							public void onClick(View v) {
								// Removes the stored Sina authorization; the result arrives later
								// through the listener, while the dialog is dismissed right after
								// the request starts.
								controller.deleteOauth(getActivity(),
										SHARE_MEDIA.SINA, new SocializeClientListener() {

									@Override
									public void onStart() {
										// Logs whether the authorization is still present before
										// removal, for comparison with the log in onComplete.
										Log.d("TestData",
												"sina="
														+ OauthHelper
																.isAuthenticated(
																		getActivity(),
																		SHARE_MEDIA.SINA));

									}

									// Runs when the removal finishes; setState is called first so
									// the row shows the SDK's state whatever the status, and the
									// toast then reports the outcome from status.
									@Override
									public void onComplete(
											int status, SocializeEntity entity) {
										// Status 200 means the authorization was deleted.
										setState();
										Toast.makeText(getActivity(), status == 200 ? "sina解绑成功." : "sina解绑失败.",
												Toast.LENGTH_SHORT).show();
										Log.d("TestData",
												status
														+ "      sina="
														+ OauthHelper
																.isAuthenticated(
																		getActivity(),
																		SHARE_MEDIA.SINA));

									}

								});
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.show();
			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_binding, null);
				view.findViewById(R.id.binding_close).setOnClickListener(new OnClickListener() {// 关闭按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				view.findViewById(R.id.btn_binding_true).setOnClickListener(new OnClickListener() {// 确定按钮
							@Override
							public void onClick(View v) {
								// Rechecks the SDK here because the label may be stale; if Sina is
								// already authorized, it only reports that and starts nothing.
								if (OauthHelper.isAuthenticated(getActivity(),
										SHARE_MEDIA.SINA)) {
									Toast.makeText(getActivity(),
											"新浪平台已经授权.", Toast.LENGTH_LONG)
											.show();
								} else {
									// Starts the Sina OAuth flow, whose outcome arrives
									// asynchronously. Cancel, error and start are ignored, so
									// those outcomes leave the row unchanged until the next
									// resume.
									controller.doOauthVerify(
											getActivity(),
											SHARE_MEDIA.SINA,
											new UMAuthListener() {

										@Override
										public void onCancel(
												SHARE_MEDIA platform) {

										}

										@Override
										public void onComplete(
												Bundle value,
												SHARE_MEDIA platform) {
											// Binding counts as successful only when the returned
											// bundle is non-null and carries a non-empty uid; a
											// null bundle or an empty uid shows the failure toast.
											if (value != null && !TextUtils
															.isEmpty(value
																	.getString("uid"))) {
												Toast.makeText(
														getActivity(),
														"绑定成功.",
														Toast.LENGTH_SHORT)
														.show();

											} else {
												Toast.makeText(
														getActivity(),
														"绑定失败",
														Toast.LENGTH_SHORT)
														.show();
											}
											// Runs after either toast, so the row reflects what
											// the SDK now holds.
											setState();
										}

										@Override
										public void onError(
												SocializeException e,
												SHARE_MEDIA platform) {

										}

										@Override
										public void onStart(
												SHARE_MEDIA platform) {

										}
									});
								}
								// The dialog closes right away, whether or not an OAuth flow was
								// started.
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.show();
			}
			break;
		case R.id.tencent_blog:// 腾讯微博
			// Same flow as the Sina row but for SHARE_MEDIA.TENCENT: the unbind dialog when the
			// label shows bound, otherwise the bind dialog.
			if (txt_tencent_blog.getText() == "已绑定") {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_disbinding, null);
				view.findViewById(R.id.disbinding_close).setOnClickListener(new OnClickListener() {// 关闭按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				view.findViewById(R.id.btn_disbinding_true).setOnClickListener(new OnClickListener() {// 确定按钮
							@Override
							public void onClick(View v) {
								controller.deleteOauth(getActivity(),
										SHARE_MEDIA.TENCENT,
										new SocializeClientListener() {

									@Override
									public void onStart() {
										Log.d("TestData",
												"TENCENT="
														+ OauthHelper
																.isAuthenticated(
																		getActivity(),
																		SHARE_MEDIA.TENCENT));

									}

									@Override
									public void onComplete(
											int status, SocializeEntity entity) {
										setState();
										Toast.makeText(getActivity(), status == 200 ? "TENCENT解绑成功." : "TENCENT解绑失败.",
												Toast.LENGTH_SHORT).show();
										Log.d("TestData",
												status
														+ "      TENCENT="
														+ OauthHelper
																.isAuthenticated(
																		getActivity(),
																		SHARE_MEDIA.TENCENT));

									}

								});
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.show();
			} else {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_binding, null);
				view.findViewById(R.id.binding_close).setOnClickListener(new OnClickListener() {// 关闭按钮
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}

						});
				view.findViewById(R.id.btn_binding_true).setOnClickListener(new OnClickListener() {// 确定按钮
							@Override
							public void onClick(View v) {
								// Rechecks the live authorization before starting the Tencent
								// OAuth flow.
								if (OauthHelper.isAuthenticated(getActivity(),
										SHARE_MEDIA.TENCENT)) {
									Toast.makeText(getActivity(),
											"腾讯平台已经授权.", Toast.LENGTH_LONG)
											.show();
								} else {
									controller.doOauthVerify(
											getActivity(),
											SHARE_MEDIA.TENCENT,
											new UMAuthListener() {

										@Override
										public void onCancel(
												SHARE_MEDIA platform) {

										}

										@Override
										public void onComplete(
												Bundle value,
												SHARE_MEDIA platform) {
											// The same uid test as the Sina flow decides which
											// toast is shown.
											if (value != null && !TextUtils
															.isEmpty(value
																	.getString("uid"))) {
												Toast.makeText(
														getActivity(),
														"绑定成功.",
														Toast.LENGTH_SHORT)
														.show();

											} else {
												Toast.makeText(
														getActivity(),
														"绑定失败",
														Toast.LENGTH_SHORT)
														.show();
											}
											setState();
										}

										@Override
										public void onError(
												SocializeException e,
												SHARE_MEDIA platform) {

										}

										@Override
										public void onStart(
												SHARE_MEDIA platform) {

										}
									});
								}
								dialog.dismiss();
							}
						});
				dialog.setContentView(view);
				dialog.show();
			}
			break;

		default:
			break;
		}
	}

}
