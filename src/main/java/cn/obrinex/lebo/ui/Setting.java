/*
 * Lets the user choose play and download quality from a resource string array and toggle
 * mobile-data use and push, saving each change through OperateSharePreferences. onActivityCreated
 * loads the preferences and builds one list adapter over the models array. logics wires the views
 * and restores saved values with set. onClick opens a picker dialog for whichever quality row or
 * arrow was tapped.
 */
package cn.obrinex.lebo.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.base.OperateSharePreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Setting extends BaseFragment implements View.OnClickListener {

	private TextView txt_isPlayHD, txt_isDownloadHD;

	private ImageView imgView_isPlayHD, imgView_isDownloadHD;

	private CheckBox chk_isGprs, chk_isPush;

	/**
	 * Kept in the adapter's row order, so a dialog's which index picks models[which].
	 */
	private String[] models;

	/**
	 * Shared by both picker dialogs and built once from models.
	 */
	private SimpleAdapter mListAdapter;

	private OperateSharePreferences mSharePreferences;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(R.layout.ui_setting);
		mSharePreferences = OperateSharePreferences
				.getInstance(getActivity());
		models = getResources().getStringArray(R.array.models);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < models.length; i++) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("model", models[i]);
			data.add(temp);
		}
		mListAdapter = new SimpleAdapter(getActivity(), data,
				R.layout.item_model, new String[] { "model" },
				new int[] { R.id.text });
	}

	@Override
	public void logics() {
		((TextView) findViewById(R.id.title)).setText(R.string.title_setting);
		findViewById(R.id.history).setVisibility(View.GONE);
		findViewById(R.id.v_line).setVisibility(View.GONE);
		findViewById(R.id.function).setVisibility(View.GONE);

		txt_isPlayHD = (TextView) findViewById(R.id.select_isPlayHd);
		txt_isPlayHD.setOnClickListener(this);
		imgView_isPlayHD = (ImageView) findViewById(R.id.select_isPlayHd_arrow);
		imgView_isPlayHD.setOnClickListener(this);

		txt_isDownloadHD = (TextView) findViewById(R.id.select_isDownloadHd);
		txt_isDownloadHD.setOnClickListener(this);

		imgView_isDownloadHD = (ImageView) findViewById(R.id.select_isDownloadHd_arrow);
		imgView_isDownloadHD.setOnClickListener(this);

		chk_isGprs = (CheckBox) findViewById(R.id.net_choice);
		chk_isPush = (CheckBox) findViewById(R.id.push);

		set();

		// set() runs before these listeners are attached, so restoring the saved states with
		// setChecked does not fire them and write the values back.
		chk_isGprs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSharePreferences.saveIsUseGprs(isChecked);
			}
		});

		chk_isPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSharePreferences.saveIsPush(isChecked);
			}
		});

	}

	/**
	 * Copies the stored quality names and switch states into the views; the views must already be
	 * found in logics.
	 */
	private void set() {
		txt_isPlayHD.setText(mSharePreferences.getPlayModel());
		txt_isDownloadHD.setText(mSharePreferences.getDownloadModel());
		chk_isGprs.setChecked(mSharePreferences.isUseGprs());
		chk_isPush.setChecked(mSharePreferences.isPush());
	}

	@Override
	public void onClick(View v) {
		AlertDialog alertDialog;
		// The text and its arrow share one case, so tapping either opens the same dialog.
		switch (v.getId()) {
		case R.id.select_isPlayHd_arrow:
		case R.id.select_isPlayHd:
			alertDialog = new AlertDialog.Builder(getActivity())
					.setAdapter(mListAdapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The row is updated on screen and saved at once; the dialog
									// closes after a pick, or on a tap outside it.
									txt_isPlayHD.setText(models[which]);
									mSharePreferences.savePlayModel(models[which]);
								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			break;
		case R.id.select_isDownloadHd_arrow:
		case R.id.select_isDownloadHd:
			alertDialog = new AlertDialog.Builder(getActivity())
					.setAdapter(mListAdapter,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Works like the play picker but stores the download quality.
									txt_isDownloadHD.setText(models[which]);
									mSharePreferences.saveDownloadModel(models[which]);

								}
							}).create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
			break;
		}
	}
}
