/*
 * Drives the home page's banner pager: it reports 1000 pages for any non-empty list and maps each
 * page onto the list by remainder. Pages are ImageViews cached in a 1000-slot list that initViews
 * resets; instantiateItem asks getViews to build or reuse the view for a position, then fills it
 * either from an image URL or a drawable resource, depending on the row's choice field. Tapping a
 * page opens the video player for the row tagged on it.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.ui.PlayVideo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页广告滚动轮播适配器
 * 
 * 
 */
public class HeadAdapter extends PagerAdapter {

    public static final int COUNT = 1000;

    List<ImageView> mViews;
    List<Map<String, Object>> mDatas;
    LayoutInflater mLayoutInflater;

    Context mContext;

    public HeadAdapter(Context context, List<Map<String, Object>> datas) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount reports 0 instead of failing.
        this.mDatas = datas == null ? new ArrayList<Map<String, Object>>()
                : datas;
        mLayoutInflater = LayoutInflater.from(mContext);
        initViews();
    }

    public void setDatas(List<Map<String, Object>> datas) {
        // The held list is refilled in place; a list passed to the constructor is changed too.
        // Given the held list itself, clearing it first would empty it, so it is kept as it is.
        if (datas != mDatas) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        initViews();
    }

    public List<Map<String, Object>> getDatas() {
        return mDatas;
    }

    /**
     * Holds one view slot per page, filled lazily by getViews; the constructor and setDatas reset
     * it.
     */
    private void initViews() {
        if (mViews == null) {
            mViews = new ArrayList<ImageView>(COUNT);
        } else {
            mViews.clear();
        }

        // Filling with nulls lets getViews test and set any slot from 0 to 999 without an index
        // error.
        for (int i = 0; i < COUNT; i++) {
            mViews.add(null);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size() == 0 ? 0 : COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page's own view: after setDatas the slot at this position is empty or a new view.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        getViews(position);
        // A choice of 0 means img_uri is a URL loaded by ImageLoader; any other value means
        // img_uri is an Integer drawable resource used as the background. The row needs a String
        // choice or the cast or equals fails.
        if (((String) ((Map<String, Object>) mViews.get(position).getTag())
                .get("choice")).equals("0")) {
            getViews(position);
            String url = (String) ((Map<String, Object>) mViews.get(position)
                    .getTag()).get("img_uri");
            ImageLoader.getInstance().displayImage(url, mViews.get(position));
        } else {
            mViews.get(position).setBackgroundResource(
                    (Integer) ((Map<String, Object>) mViews.get(position)
                            .getTag()).get("img_uri"));
        }
        // The cached view itself is added and returned, so isViewFromObject matches by identity.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    public View getViews(int position) {
        ImageView iv;
        if (mViews.get(position) == null) {

            iv = (ImageView) mLayoutInflater.inflate(
                    R.layout.item_autoscrollpager, null);
            // Only a new view is tagged: with 4 rows, slot 9 is tagged with row 9 % 4 = 1 and
            // keeps that row until initViews clears the slots.
            iv.setTag(mDatas.get(position % mDatas.size()));
            mViews.set(position, iv);
        } else {
            iv = mViews.get(position);
        }
        // A fresh listener is set every call; it reads the row from the view's tag, which must be
        // a HashMap, and sends its id, nodeId, type and video_Url to the player with an empty
        // name.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                HashMap<String, Object> map = (HashMap<String, Object>) v
                        .getTag();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setId(map.get("video_id") + "");
                videoInfo.setKind(map.get("nodeId") + "");
                videoInfo.setName("");
                videoInfo.setType(map.get("video_type") + "");
                videoInfo.setUrlBase(map.get("video_Url") + "");
                intent.setClass(mContext, PlayVideo.class);
                intent.putExtra("video", videoInfo);
                mContext.startActivity(intent);
            }
        });

        return iv;
    }

}
