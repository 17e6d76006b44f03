/*
 * Shows one subscribable product and lets the user order or cancel it. On create, logics wires the
 * title, back button, order button and product label, then sends two requests to the product-list
 * URL. getData fills the label, button text, orderState, productId and desc from the entry whose
 * name matches the product name. getMyData takes that entry's url into productUrl. The order
 * button, or the confirm button in the detail dialog, calls getProduct or reProduct according to
 * the current state. Each successful reply updates orderState and the button text, then leaves the
 * screen.
 */
package cn.obrinex.lebo.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订购页面
 * 
 */
public class MyCustomize extends Activity implements View.OnClickListener {
	private Button back;
	private TextView title;
	private TextView txt_customize;
	private Button btn_customize;
	/**
	 * Empty until getData finds the matching entry; sent as productId when ordering.
	 */
	String productId = "";
	/**
	 * Filled by getMyData from the matching entry's url and used as the base of the cancel
	 * request.
	 */
	String productUrl = "";
	/**
	 * Product description from the entry's pdesc, shown in the detail dialog.
	 */
	String desc = "";
	/**
	 * 0 means not ordered and 1 means ordered; it picks the dialog button label and whether
	 * confirm orders or cancels.
	 */
	int orderState=0;

	/**
	 * Product-list endpoint; the device id is appended right after WD_UUID=.
	 */
	private static final String HOME_HOST = "http://203.0.113.10/clt/clt/productList.msp?WD_UUID=";// 可定制信息
	/**
	 * Order endpoint; getProduct appends the device id, loginName and productId.
	 */
	private static final String HOME_PRODUCT = "http://203.0.113.10/clt/clt/serviceAdd.msp?WD_UUID=";// 订购点播产品
	private static final String RE_PRODUCT = "http://203.0.113.10/clt/clt/serviceDel.msp?WD_UUID=";// 退订点播产品

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_my_customize);
		logics();

	}

	public void logics() {
		title = (TextView) findViewById(R.id.title);
		title.setText("我的订购");
		back = (Button) findViewById(R.id.back);
		btn_customize = (Button) findViewById(R.id.btn_customize);
		btn_customize.setOnClickListener(this);
		
		txt_customize = (TextView) findViewById(R.id.txt_customize);
		txt_customize.setOnClickListener(this);
		back.setOnClickListener(this);
		// Both requests are asynchronous. Until getData's reply arrives, the button keeps its
		// layout text and productId stays empty.
		getData();
		getMyData();

	}

	/**
	 * 获取可定制状态
	 * 
	 */
	private void getData() {
		String url = HOME_HOST + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName();
		MySystemManager.parseJson(MyCustomize.this, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (json != null) {
							JSONArray jsonArray = json.optJSONArray("dataList");
							// A missing or empty dataList leaves every field at its default.
							if (jsonArray != null && jsonArray.length() != 0) {
								int i = 0;
								while (i < jsonArray.length()) {
									JSONObject jsonObject = jsonArray
											.optJSONObject(i);
									// Every entry is scanned without stopping, so if several
									// entries match, the last one's values win.
									if (jsonObject.optString("name").equals(
											"无线乐播")) {
										txt_customize.setText(jsonObject.optString("name")+"(点击查看详情)");
										// isOrder "0" means not ordered. Any other value,
										// including a missing key (optString gives ""), is treated
										// as ordered.
										if ("0".equals(jsonObject
												.optString("isOrder"))) {
											orderState=0;
											btn_customize.setText("订购");
										} else {
											orderState=1;
											btn_customize.setText("退订");
										}
										productId = jsonObject.optString(
												"productId", "");
										desc = jsonObject.optString("pdesc",
												"");

									}
									i++;
								}
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}

	/**
	 * 获取无线乐播订购的初始信息
	 * 
	 */
	private void getMyData() {
		String url = HOME_HOST + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName();

		MySystemManager.parseJson(MyCustomize.this, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (json != null) {
							JSONArray jsonArray = json.optJSONArray("dataList");
							if (jsonArray != null && jsonArray.length() != 0) {
								int i = 0;
								while (i < jsonArray.length()) {
									JSONObject jsonObject = jsonArray
											.optJSONObject(i);
									if (jsonObject.optString("name").equals(
											"无线乐播")) {
										// Only the url is taken here; the label, state and ids
										// come from getData's copy of the same list.
										productUrl = jsonObject.optString("url", "");
									}
									i++;
								}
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
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.btn_customize:
			// The choice follows the button's current text. getData, getProduct and reProduct
			// always set the text together with orderState.
			String buttonText=btn_customize.getText().toString();
			if(("订购").equals(buttonText)){
			getProduct();
			}else{
				reProduct();
			}

			break;
		case R.id.txt_customize:
			// The detail dialog shows desc and a confirm button labeled from orderState; touching
			// outside the dialog closes it.
			final Dialog dialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.dialog_binding, null);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setContentView(view);
			dialog.show();
			Button btn_binding_true = (Button) view
					.findViewById(R.id.btn_binding_true);
			if(orderState==0){
				btn_binding_true.setText("订购");
			}else if(orderState==1){
				btn_binding_true.setText("退订");
			}
			TextView txt_binding_yes = (TextView) view
					.findViewById(R.id.txt_binding_yes);
			txt_binding_yes.setText(desc);
			view.findViewById(R.id.binding_close).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			btn_binding_true.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decides by orderState at click time, and the dialog closes right after the
					// request is sent, before its reply.
					if(orderState==0){
					getProduct();
					}else if(orderState==1){
						reProduct();
					}
					dialog.dismiss();
				}
			});
			break;
		}
	}

	/***
	 * 退订
	 */
	private void reProduct() {
		// productUrl is empty until getMyData's reply arrives; WD_UUID and loginName are appended
		// to it.
		String url = productUrl+"&WD_UUID=" + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName();
		MySystemManager.parseJson(MyCustomize.this, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (json != null) {
							// Only resultCode "1" counts as success. A null reply shows nothing,
							// and any other code shows the failure toast.
							if (json.optString("resultCode").equals("1")) {
								Toast.makeText(MyCustomize.this, "退订成功",
										Toast.LENGTH_SHORT).show();
								orderState=0;
								btn_customize.setText("订购");
								// On success the screen is left through onBackPressed, which
								// finishes this activity.
								onBackPressed();
							} else {
								Toast.makeText(MyCustomize.this, "退订失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyCustomize.this, "退订失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 订购点播产品
	 * 
	 */
	private void getProduct() {
		// Example: productId "p1" gives HOME_PRODUCT + device id + "&loginName=" + user name +
		// "&productId=p1".
		String url = HOME_PRODUCT + MyApplication.MAC_ADDRESS + "&loginName="
				+ OperateSharePreferences.getInstance(this).getUserName()
				+ "&productId=" + productId;

		MySystemManager.parseJson(MyCustomize.this, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						if (json != null) {
							if (json.optString("resultCode").equals("1")) {
								// On success the toast asks the user to watch for a text message
								// rather than confirming the order.
								Toast.makeText(MyCustomize.this, "请注意查收短信",
										Toast.LENGTH_SHORT).show();
								orderState=1;
								btn_customize.setText("退订");
								onBackPressed();
							} else {
								Toast.makeText(MyCustomize.this, "订购失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MyCustomize.this, "订购失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
