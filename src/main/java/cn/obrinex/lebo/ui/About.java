/*
 * Shows an about screen with a version line built from MyApplication.APK_VERSION and four buttons,
 * all handled by the one onClick switch below. The layout is set in onActivityCreated. logics then
 * looks up its views, hides the header's history, divider and function controls, and registers
 * this fragment as the click listener of each button.
 */
package cn.obrinex.lebo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.MyApplication;

public class About extends BaseFragment implements View.OnClickListener{
	private Button back;
	private TextView title;
	/**
	 * uri and intent are shared by the two buttons that launch other apps; each click overwrites
	 * them before use.
	 */
	private Uri uri;
	private Intent intent;
	private Button num,visit,contact;
	private TextView versionCode;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_about);
	}
	
	@Override
	public void logics() {
		title = (TextView) findViewById(R.id.title);
		title.setText("关于");
		versionCode = (TextView) findViewById(R.id.versionCode);
		versionCode.setText("无线乐播影视ANDROID版"+MyApplication.APK_VERSION+"版");
		
		// These header controls belong to a layout shared with other screens and have no role
		// here.
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);
		((TextView)findViewById(R.id.title)).setText(R.string.title_about);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		visit = (Button) findViewById(R.id.about_visit);
		visit.setOnClickListener(this);
		num = (Button) findViewById(R.id.about_num);
		num.setOnClickListener(this);
		contact = (Button) findViewById(R.id.about_contact);
		contact.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back goes through the activity's own back handling rather than finishing anything
			// itself.
			getActivity().onBackPressed();
			break;
		case R.id.about_visit:
			uri = Uri.parse("http://www.vendor.example");  
			// ACTION_VIEW lets the system choose an app that can open the web address.
			intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);
			break;
		case R.id.about_num:
			// The dialog is final so the close button's listener can dismiss it; the score button
			// only shows a toast.
			final Dialog dialog = new Dialog(getActivity(),R.style.dialog);
		    
		    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
		    View layout= inflater.inflate(R.layout.dialog_score, null);
		    layout.findViewById(R.id.btn_score).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getActivity(),"打分成功", Toast.LENGTH_SHORT).show();
					
				}
			});
		    layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
		    
		    dialog.setContentView(layout);
		    dialog.show();
			break;
		case R.id.about_contact:
			uri = Uri.parse("tel:10086");
			// ACTION_DIAL opens the dialer with the number filled in and places no call until the
			// user confirms.
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
