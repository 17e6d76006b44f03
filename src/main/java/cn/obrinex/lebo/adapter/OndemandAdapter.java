/*
 * Shows each map in a list as an item_customize row, with the map's name and a button labelled by
 * its isOrder value. getView binds only the text and the button label. deleteRecord sends a
 * request through MySystemManager.parseJson with the device MAC address and the stored user name
 * appended, and shows a toast when the JSON reply reports success.
 */
package cn.obrinex.lebo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.tools.MySystemManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OndemandAdapter extends BaseAdapter implements View.OnClickListener {

	private final String TAG = OndemandAdapter.class.getSimpleName();

	List<Map<String, Object>> data;
	private Activity context;
	/**
	 * These fields point at the views of the row bound most recently, because getView reassigns
	 * them on every call.
	 */
	private TextView text;
	private Button btn_customize;

	public OndemandAdapter(Activity context, List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_customize, null);
		}
		text = (TextView) convertView.findViewById(R.id.ondemand_info);
		btn_customize = (Button) convertView.findViewById(R.id.btn_customize);
		Map<String, Object> map = data.get(position);
		text.setText("" + map.get("name"));
		// Comparing as strings accepts either a number or a string "0". A missing key becomes
		// "null", which gets the 退订 label.
		if ("0".equals("" + map.get("isOrder"))) {
			btn_customize.setText("订购");
		} else {
			btn_customize.setText("退订");
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	private void deleteRecord(String url) {
		// url must already contain a query string, because the extra parameters are joined with &
		// rather than ?.
		MySystemManager.parseJson(
				context,
				url
						+ "&uuid="
						+ MyApplication.MAC_ADDRESS
						+ "&loginName="
						+ OperateSharePreferences.getInstance(
								context).getUserName(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response == null) {
							return;
						}
						// optString with a default of "" treats a missing resultCode like any
						// value other than "1", so no toast is shown.
						if (response.optString("resultCode", "").equals(
								"1")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
	}
}
