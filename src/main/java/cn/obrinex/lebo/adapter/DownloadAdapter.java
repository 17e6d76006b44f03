/*
 * Lists downloaded videos with size, thumbnail and a play button, and in edit mode swaps the play
 * button for a checkbox that marks the row through its map's isDelete flag. The checkbox listener,
 * countDelete and the delete button's label stay in step: each toggle rewrites the label with the
 * current count, and delete or clear remove marked rows from the list, their files on disk and
 * their database records before resetting the label to zero. Playing hands the stored local path
 * to the full-screen player.
 */
package cn.obrinex.lebo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.ui.FullScreenPlayer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 *已下载适配器
 */
public class DownloadAdapter extends BaseAdapter {
    private final String TAG = DownloadAdapter.class.getSimpleName();

    private Activity activity;

    private List<Map<String, Object>> list;

    private boolean isEdit;

    private Button btn_delete;

    private MySQLiteOpenHelper mSQLHelper;

    public DownloadAdapter(Activity activity, Button btn_delete,
            List<Map<String, Object>> list) {
        super();
        this.activity = activity;
        this.list = list;
        this.btn_delete = btn_delete;
        // The label starts at a count of zero; every later change rewrites it in the same text(n)
        // form.
        btn_delete.setText(activity.getResources().getString(R.string.favorte_del) + "(0)");
        mSQLHelper = MySQLiteOpenHelper.getInstance();
    }

    /**
     * 删除选中的下载
     */
    public void delete() {
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            // Every row must carry a non-null Boolean under isDelete, or unboxing throws.
            if ((Boolean) map.get("isDelete")) {
                list.remove(i);
                // Column 10 holds the local file path and column 6 the key used to delete the
                // database record.
                File file = new File(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10])+"");
                file.delete();
                mSQLHelper.deleteDownload(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[6]) + "");
                // Removing at i shifts the next row into i, so the index steps back to check it;
                // with rows A (marked) and B, A is removed, B moves to 0 and is still examined.
                i--;
            }
        }
        notifyDataSetChanged();
        btn_delete.setText(activity.getResources().getString(R.string.favorte_del) + "(0)");
    }

    /**
     * 选择删除的数量
     * 
     * @return
     */
    public int countDelete() {
        int num = 0;
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            if ((Boolean) map.get("isDelete"))
                num++;
        }
        return num;
    }

    /**
     * 设置编辑状态
     * 
     * @param isEdit
     */
    public void setEditState(boolean isEdit) {
        this.isEdit = isEdit;
        // Leaving edit mode unmarks every row, so entering it again starts with nothing selected.
        if (!isEdit) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> map = list.get(i);
                map.put("isDelete", false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空所有记录
     */
    public void clear() {
        // Always removes index 0 until the list is empty, deleting each file; the database rows go
        // in one call afterwards.
        for (int i = 0; list.size() > 0;) {
            Map<String, Object> map = list.remove(i);
            File file = new File(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10])+"");
            file.delete();
        }
        mSQLHelper.deleteDownloadeds();
        notifyDataSetChanged();
        btn_delete.setText(activity.getResources().getString(R.string.favorte_del) + "(0)");
    }

    @Override
    public int getCount() {
        return list.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_downloaded, null);
        }
        Map<String, Object> map = list.get(position);
        // 名称
        TextView name = (TextView) convertView.findViewById(R.id.name);
        name.setText(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[3]) + "");
        // 大小
        TextView file_size = (TextView) convertView
                .findViewById(R.id.file_size);
        // Column 4 is parsed as an integer byte count and reduced with integer division: 5,500,000
        // gives 5MB, anything under 1,048,576 gives 0MB, and a non-numeric value throws.
        int size = Integer.parseInt(map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[4]) + "");
        file_size.setText(size / (1024 * 1024) + "MB");
        // 图像
        ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
        ImageLoader.getInstance().displayImage(
                map.get(MySQLiteOpenHelper.TABLE_DOWNLOAD[5]) + "", pic);
        // 播放
        ImageView play = (ImageView) convertView.findViewById(R.id.play);
        // The position travels in the tag because the view is recycled; the listener reads the tag
        // at click time rather than a captured value.
        play.setTag(position);
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                activity.startActivity(new Intent(activity, FullScreenPlayer.class)
                        .putExtra("name", list.get(position).get(MySQLiteOpenHelper.TABLE_DOWNLOAD[3]) + "")
                        .putExtra("flag", 0)
                        .putExtra("url", list.get(position).get(MySQLiteOpenHelper.TABLE_DOWNLOAD[10]) + "")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        // 删除选择
        CheckBox box = (CheckBox) convertView.findViewById(R.id.checkBox1);
        // The tag is updated before setChecked, so if a recycled box's earlier listener fires it
        // writes this row's own value back to this row.
        box.setTag(position);
        box.setChecked((Boolean) map.get("isDelete"));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                Map<String, Object> map = list.get((Integer) buttonView
                        .getTag());
                map.put("isDelete", isChecked);

                // Recounts all rows on each toggle to refresh the button label.
                btn_delete.setText(activity.getResources().getString(R.string.favorte_del)+ "(" + countDelete() + ")");
            }
        });

        if (isEdit) {
            play.setVisibility(View.GONE);
            box.setVisibility(View.VISIBLE);
        } else {
            play.setVisibility(View.VISIBLE);
            box.setVisibility(View.GONE);
        }

        return convertView;
    }

}
