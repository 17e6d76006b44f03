/*
 * Shows the user's favourite videos and removes them both from the list and on the server. Rows
 * hold name, image and a play button; in edit mode, toggled by Edit and Hide, the play button
 * gives way to a checkbox that writes the row's favorite_check flag and refreshes the delete
 * button's count label through countDelete. delete and deleteAll drop rows from the list straight
 * away and send one server request per removed row to the URL stored under video_del; the reply
 * only shows a toast. Tapping play opens the video player with a VideoInfo built from the row.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.base.MyApplication;
import cn.obrinex.lebo.base.OperateSharePreferences;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.MySystemManager;
import cn.obrinex.lebo.ui.PlayVideo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *我的收藏适配器
 */
public class FavoriteAdapter extends BaseAdapter implements View.OnClickListener {
    Context context;
    /**当前收藏的数据**/
    List<Map<String, Object>> data;

    /**
     * Button whose label shows how many rows are ticked, in the form text(n).
     */
    private Button delete;
    /** 是否在编辑 **/
    boolean isEdit;
    /**
     * Holds the name view of whichever row was bound last; it is reassigned on each getView call.
     */
    private TextView text;
    private String deleteUrl;

    public FavoriteAdapter(Context context, Button delete,
            List<Map<String, Object>> data) {

        this.context = context;
        this.data = data;
        this.delete = delete;
        delete.setText(context.getResources().getString(R.string.favorte_del)+ "(0)");
    }

    /**
     * 删除收藏
     */
    public void delete() {
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = data.get(i);
            // Rows need a non-null Boolean favorite_check; after a removal the index steps back so
            // the row shifted into i is examined too.
            if ((Boolean) map.get("favorite_check")) {
                data.remove(i);
                deleteUrl = map.get("video_del") + "";
                // The row leaves the list before the server answers, so a failed request still
                // hides it locally.
                deleteFavorite(deleteUrl);
                i--;
            }
        }
        notifyDataSetChanged();

        delete.setText(context.getResources().getString(R.string.favorte_del) + "(0)");
    }

    /**
     * 选择的删除的数量
     * 
     * @return
     */
    public int countDelete() {
        int num = 0;
        for (int i = 0; i < data.size(); i++) {
            Map<String, Object> map = data.get(i);
            if ((Boolean) map.get("favorite_check"))
                num++;
        }
        return num;
    }

    /**
     * 删除全部收藏
     */
    public void deleteAll() {
        // Always takes index 0 until the list is empty, sending one delete request per favourite.
        for (int i = 0; data.size() > 0;) {
            Map<String, Object> map = data.get(i);
            data.remove(i);
            deleteUrl = map.get("video_del") + "";
            deleteFavorite(deleteUrl);
        }
        notifyDataSetChanged();
        delete.setText(context.getResources().getString(R.string.favorte_del)+ "(0)");
    }

    /**
     * 隐藏删除选择
     */
    public void Hide() {
        // Leaving edit mode hides the checkboxes but keeps ticked rows marked.
        isEdit = false;
        notifyDataSetChanged();
    }

    /**
     * 显示删除选择
     */
    public void Edit() {
        isEdit = true;
        notifyDataSetChanged();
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
        // Views are reused; visibility, text, image and check state are all set again below for
        // the new row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_myfavoritelist, null);
        }
        text = (TextView) convertView.findViewById(R.id.favorite_name);

        TextView director = (TextView) convertView
                .findViewById(R.id.favorite_director);
        TextView actor = (TextView) convertView.findViewById(R.id.favorite_actor);

        ImageView favorite_image = (ImageView) convertView.findViewById(R.id.favorite_imge);
        ImageView favorite_play =(ImageView) convertView.findViewById(R.id.favorite_play);
        // The row position rides in the tag so onClick, shared by all rows, can find its map.
        favorite_play.setTag(position);
        favorite_play.setOnClickListener(this);
        RatingBar bar = (RatingBar) convertView.findViewById(R.id.favorite_ratingBar);
        
        CheckBox box = (CheckBox) (convertView.findViewById(R.id.favorite_check));
        if (isEdit) {
            box.setVisibility(View.VISIBLE);
            favorite_play.setVisibility(View.GONE);
        } else {
            box.setVisibility(View.GONE);
            favorite_play.setVisibility(View.VISIBLE);
        }
        Map<String, Object> map = data.get(position);
        text.setText(map.get("video_name") + "");
        ImageLoader.getInstance().displayImage(
                map.get("favorite_image") + "", favorite_image);
        // The tag is set before setChecked so a recycled box's earlier listener, if fired, writes
        // this row's own value back to this row.
        box.setTag(position);
        box.setChecked((Boolean) map.get("favorite_check"));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                Map<String, Object> map = data.get((Integer) buttonView.getTag());
                map.put("favorite_check", isChecked);
                delete.setText(context.getResources().getString(R.string.favorte_del) + "(" + countDelete() + ")");
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The map supplies name, id, play URL and nodeId as the kind; a missing key becomes the
        // text null.
        int i = (Integer) v.getTag();
        Map<String, Object> map = data.get(i);
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setName(map.get("video_name") + "");
        videoInfo.setId(map.get("video_id") + "");
        videoInfo.setUrlBase(map.get("video_play") + "");
        videoInfo.setKind(map.get("nodeId") + "");
        Intent intent = new Intent();
        intent.putExtra("video", videoInfo);
        intent.setClass(context, PlayVideo.class);
        context.startActivity(intent);

    }

    /**
     * 向服务器请求删除一条收藏
     * @param deleteUrl
     */
    private void deleteFavorite(String deleteUrl) {
        // The stored URL gets device, client type and login name appended, each starting with an
        // ampersand.
        String url = deleteUrl + "&WD_UUID=" + MyApplication.MAC_ADDRESS
                + "&WD_CLIENT_TYPE=03" + "&loginName="
                + OperateSharePreferences.getInstance(context).getUserName();
        MySystemManager.parseJson(context, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject obj) {
                        if (obj != null) {
                            String resultCode = obj.optString("resultCode", "");
                            // Only resultCode 1 gives feedback; other codes and network errors are
                            // ignored and the row stays removed.
                            if (resultCode.equals("1")) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }
}
