/*
 * Shows a feedback screen where the user picks a sex and an age range from drop-down pickers and
 * types messages that are appended to a chat-style list. logics looks up the views, routes their
 * clicks to onClick, builds the message list over list_send, and then calls initPopWindow, which
 * builds one PopupWindow and two inflated picker lists. onClick swaps that single popup's content
 * between the two pickers and shows it under the matching layout. Picking an item writes its label
 * into txt_sex or txt_age and closes the popup. Sending appends a map to list_send and notifies
 * the FeedbackAdapter.
 */
package cn.obrinex.lebo.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.adapter.FeedbackAdapter;
import cn.obrinex.lebo.base.BaseFragment;
import cn.obrinex.lebo.tools.MySystemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Feedback extends BaseFragment implements View.OnClickListener {

    /**
     * One window serves both pickers, so its content view is replaced before every show.
     */
    private PopupWindow popupWindow;
    private int screenHeight, screenWidth, dialogWidth, dialogHeight;
    private DisplayMetrics metrics;

    private TextView title;
    /**
     * Inflated with a null parent in initPopWindow; they only appear on screen once set as the
     * popup's content.
     */
    private View contentView_sex, contentView_age;
    private FrameLayout sex_layout, age_layout;
    private TextView txt_sex;
    private TextView txt_age;
    private ListView lv_sex, lv_age;
    private SimpleAdapter sex_adapter, age_adapter;

    private Button send, bt_sex, bt_age;
    private EditText et_send;
    private ListView listView;
    /**
     * Message rows; each map holds the typed text under "txt_my" and a sender flag under "mindex".
     */
    private List<Map<String, Object>> list_send;
    private FeedbackAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(R.layout.ui_feedback);
    }

    @Override
    public void logics() {

        // 获取屏幕信息
        metrics = MySystemManager.getMetrics(getActivity());
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        title = (TextView) findViewById(R.id.title);
        title.setText("意见反馈");

        txt_age = (TextView) findViewById(R.id.txt_age);
        txt_sex = (TextView) findViewById(R.id.txt_sex);

        sex_layout = (FrameLayout) findViewById(R.id.sex_layout);
        sex_layout.setOnClickListener(this);
        age_layout = (FrameLayout) findViewById(R.id.age_layout);
        age_layout.setOnClickListener(this);

        // Hides the history entry, its divider line and the function view on this screen.
        findViewById(R.id.history).setVisibility(View.GONE);
        findViewById(R.id.v_line).setVisibility(View.GONE);
        findViewById(R.id.function).setVisibility(View.GONE);
        
        // Inflated with a null parent; as a list header it takes position 0, so message rows start
        // at position 1.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.head_feedback_listview, null);
        listView = (ListView) findViewById(R.id.lv_feedback);
        // The header is added before setAdapter, which older Android releases require for header
        // views.
        listView.addHeaderView(view);
        // getData creates list_send and returns it here; the send branch of onClick appends to
        // that field and then notifies this adapter.
        adapter = new FeedbackAdapter(this.getActivity(), getData());
        listView.setAdapter(adapter);
        send = (Button) findViewById(R.id.send);
        send.setOnClickListener(this);

        bt_sex = (Button) findViewById(R.id.bt_sex);
        bt_sex.setOnClickListener(this);

        bt_age = (Button) findViewById(R.id.bt_age);
        bt_age.setOnClickListener(this);
        et_send = (EditText) findViewById(R.id.et_send);
        // Must run inside logics, because onClick dereferences popupWindow, the content views and
        // both picker lists built there.
        initPopWindow();
    }

    /**
     * Replaces list_send with a new empty list on every call.
     */
    private List<Map<String, Object>> getData() {
        list_send = new ArrayList<Map<String, Object>>();
        return list_send;
    }

    /**
     * Each row has the single key "txt", matching the from-array given to SimpleAdapter in
     * initPopWindow. Row order sets the positions 0 and 1 that the sex item listener maps back to
     * labels.
     */
    private List<Map<String, Object>> getSexData() {
        List<Map<String, Object>> data_sex = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("txt", "男");
        data_sex.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("txt", "女");
        data_sex.add(map2);
        return data_sex;
    }

    /**
     * Six rows; positions 0 to 5 match the cases in the age item listener, so any reordering here
     * needs the same change there.
     */
    private List<Map<String, Object>> getAgeData() {
        List<Map<String, Object>> data_age = new ArrayList<Map<String, Object>>();
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("txt", "18岁以下");
        data_age.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("txt", "18-28岁");
        data_age.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("txt", "29-39岁");
        data_age.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("txt", "40-50岁");
        data_age.add(map4);
        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put("txt", "51-60岁");
        data_age.add(map5);
        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("txt", "60岁以上");
        data_age.add(map6);
        return data_age;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回键
        case R.id.back:
            getActivity().onBackPressed();
            break;

        case R.id.sex_layout:
        // Tapping either the whole layout or its button opens the same picker under sex_layout.
        case R.id.bt_sex: {
            // The content must be swapped before showAsDropDown, because the same window may last
            // have shown the age list.
            popupWindow.setContentView(contentView_sex);
            // 设置pop将要显示的控件
            popupWindow.showAsDropDown(findViewById(R.id.sex_layout));
            lv_sex.setAdapter(sex_adapter);
        }
            break;

        case R.id.age_layout:
        case R.id.bt_age: {
            // Same reuse as the sex branch: the content is set first, then the window is anchored
            // under age_layout.
            popupWindow.setContentView(contentView_age);
            // 设置pop将要显示的控件
            popupWindow.showAsDropDown(findViewById(R.id.age_layout));
            lv_age.setAdapter(age_adapter);
        }
            break;

        // 发送
        case R.id.send: {
            // trim makes whitespace-only input count as empty, so "   " shows the toast; the text
            // stored below is the untrimmed original.
            if (et_send.getText().toString().trim().equals("")) {
                Toast.makeText(getActivity(), "输入内容不能为空",
                        Toast.LENGTH_SHORT).show();
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("txt_my", et_send.getText().toString());
                // Every local message gets mindex 0, which FeedbackAdapter shows as the user's own
                // message, on the right.
                map.put("mindex", 0);
                list_send.add(map);
                adapter.notifyDataSetChanged();
                // The input is cleared only after the message has been added and the adapter
                // notified.
                et_send.setText("");
                // With the header at position 0, the newest message is at position size().
                listView.setSelection(list_send.size());
            }
        }
            break;
        default:
            break;
        }
    }

    private void initPopWindow() {
        // 设置视图显示
        contentView_sex = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_sex, null);
        contentView_age = LayoutInflater.from(getActivity()).inflate(
                R.layout.popup_age, null);

        // The window is created only once, while the two content views are re-inflated on every
        // call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this.getActivity());
        }
        // Both dimensions wrap the content, so the popup takes the size of whichever list is set
        // in it.
        popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // 设置PopupWindow背景，如果不设或者为空，点外不会消失
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));
        // 设置PopupWindow可获取焦点
        popupWindow.setFocusable(true);
        // 设置popupwindow在点击窗口外可消失
        popupWindow.setOutsideTouchable(true);
        // 获取弹框的宽高
        dialogWidth = popupWindow.getWidth();
        dialogHeight = popupWindow.getHeight();

        // Looked up in the popup's inflated view, not in the fragment layout, because the list
        // lives in popup_sex.
        lv_sex = (ListView) contentView_sex.findViewById(R.id.lv_sex);
        sex_adapter = new SimpleAdapter(this.getActivity(), getSexData(),
                R.layout.item_sa, new String[] { "txt" },
                new int[] { R.id.tv_sa });
        lv_sex.setAdapter(sex_adapter);
        lv_sex.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // position is the row index from getSexData. Any other value leaves txt_sex
                // unchanged, but the popup is still dismissed.
                switch (position) {
                case 0:
                    txt_sex.setText("男");
                    break;
                case 1:
                    txt_sex.setText("女");
                    break;

                default:
                    break;
                }
                // Closes the popup after every item click, whatever the position.
                popupWindow.dismiss();
            }
        });

        // Unlike lv_sex, this list gets its adapter only in onClick, when the age picker is
        // opened.
        lv_age = (ListView) contentView_age.findViewById(R.id.lv_age);
        age_adapter = new SimpleAdapter(this.getActivity(), getAgeData(),
                R.layout.item_sa, new String[] { "txt" },
                new int[] { R.id.tv_sa });
        lv_age.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // For example, tapping the third row gives position 2 and sets txt_age to
                // "29-39岁".
                switch (position) {
                case 0:
                    txt_age.setText("18岁以下");
                    break;
                case 1:
                    txt_age.setText("18-28岁");
                    break;
                case 2:
                    txt_age.setText("29-39岁");
                    break;
                case 3:
                    txt_age.setText("40-50岁");
                    break;
                case 4:
                    txt_age.setText("51-60岁");
                    break;
                case 5:
                    txt_age.setText("60岁以上");
                    break;
                default:
                    break;
                }
                popupWindow.dismiss();
            }
        });
    }

}
