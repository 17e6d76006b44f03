/*
 * Draws the episode grid on the download page, styling each row by its downloaded flag in one of
 * two looks chosen by isName: a left-aligned text row with a gray or clear background, or a button
 * tile using one of two drawables. Nothing here handles clicks or selection; it only renders name
 * and downloaded state.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *下载页面选集适配器
 */
public class DownloadVideoAdapter extends BaseAdapter {
    private final String TAG = DownloadVideoAdapter.class.getSimpleName();
    private Context context;
    /**当前数据集*/
    private ArrayList<HashMap<String, Object>> data;

    // 九宫格
    /** 宫格布局 */
    FrameLayout.LayoutParams params;
    /** 九宫格显示名称 */
    private boolean isName;

    public DownloadVideoAdapter(Context context,
            ArrayList<HashMap<String, Object>> data) {
        this.context = context;
        this.data = data;
        // One LayoutParams instance is shared by every row that takes the named look.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public boolean isNamed() {
        return this.isName;
    }

    /**
     * Does not refresh the list, so rows already drawn keep their old look until the adapter is
     * notified.
     */
    public void setIsNamed(boolean isNamed) {
        this.isName = isNamed;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps whatever look it had; every branch below resets the background and
        // text colour it uses.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_tv_series, null);
        }
        Button bt_tv_series = (Button) convertView.findViewById(R.id.bt_tv_series);
        TextView txt_tv_series = (TextView) convertView.findViewById(R.id.txt_tv_series);
        Map<String, Object> itemData = data.get(position);
        txt_tv_series.setSelected(true);

        // Each row map needs a non-null Boolean under downloaded, or unboxing throws.
        boolean hasDownloaded = (Boolean) itemData.get("downloaded");
        // 九宫格显示名称
        if (isName) {
            // The named look clears the button background and puts any colour on the text instead:
            // gray with black text when downloaded, none with white text otherwise.
            params.gravity = Gravity.LEFT;
            txt_tv_series.setLayoutParams(params);
            txt_tv_series.setPadding(15, 10, 5, 10);
            if ((itemData.get("name") + "").trim().equals("")) {
                txt_tv_series.setText(itemData.get("name") + "");
            } else {
                txt_tv_series.setText(itemData.get("name") + "");
            }
            if (hasDownloaded) {
                bt_tv_series.setBackgroundResource(0);
                txt_tv_series.setBackgroundColor(Color.GRAY);
                txt_tv_series.setTextColor(Color.BLACK);
            } else {
                bt_tv_series.setBackgroundResource(0);
                txt_tv_series.setBackgroundResource(0);
                txt_tv_series.setTextColor(Color.WHITE);
            }
        } else {
            txt_tv_series.setText(itemData.get("name") + "");
            // The tile look marks downloaded episodes with the tv_series3 drawable and black text,
            // others with tv_series1 and white text.
            if (hasDownloaded) {
                bt_tv_series.setBackgroundResource(R.drawable.tv_series3);
                txt_tv_series.setTextColor(Color.BLACK);
            } else {
                bt_tv_series.setBackgroundResource(R.drawable.tv_series1);
                txt_tv_series.setTextColor(Color.WHITE);
            }
        }
        return convertView;
    }
}
