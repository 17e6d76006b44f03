/*
 * Builds the recommendation screen. Each list entry is a map holding a title, a category_id, a
 * moreUrl and an Entities of VideoInfo, and it is shown as a titled row with a horizontal strip of
 * tiles. getView binds the title, tags the more link, the arrow and the strip with the row
 * position, and has flushHorizontal match the strip's children to that row's videos. The adapter
 * is the click listener for all of these views. onClick uses the view id and tags either to switch
 * the Main bottom menu and show a VideoList fragment for the category, or to open PlayLive or
 * PlayVideo for a single tile.
 */
package cn.obrinex.lebo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.entity.VideoInfo;
import cn.obrinex.lebo.tools.CommonUtils;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.ui.Main;
import cn.obrinex.lebo.ui.PlayLive;
import cn.obrinex.lebo.ui.PlayVideo;
import cn.obrinex.lebo.ui.VideoList;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class RecommendListAdapter extends BaseAdapter implements View.OnClickListener{

	private final String TAG = RecommendListAdapter.class.getSimpleName();
	
	/**
	 * A quarter of the screen width, so four tiles fill one screen width of the strip.
	 */
	private int mItemWidth;
	private Activity activity;
	private List<Map<String, Object>> list;

	private LinearLayout.LayoutParams paramsOndemand;
	
	private LinearLayout.LayoutParams paramsLive;
	
	private FragmentManager fm;
	
	/**
	 * Created on the first category click and reused afterwards; each click gives it new arguments
	 * before it replaces R.id.content.
	 */
	private Fragment videoList;
	
	
	public RecommendListAdapter(Activity activity, FragmentManager fm, List<Map<String, Object>> list) {
		super();
		this.fm = fm;
		this.activity = activity;
		this.list = list;
		// getDimension returns pixels as a float, and the cast truncates it, so 120.7 px becomes
		// 120.
		paramsOndemand = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.recommend_width), (int) activity.getResources().getDimension(R.dimen.recommend_height)); 

		paramsLive = new LinearLayout.LayoutParams((int)activity.getResources().getDimension(R.dimen.recommend_live_width_height),(int)activity.getResources().getDimension(R.dimen.recommend_live_width_height));
		
		mItemWidth = CommonUtils.getScreenWidth(activity)/4;
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_recommend, null);
		}
		TextView subTitle = (TextView) convertView.findViewById(R.id.sub_title);
		TextView more = (TextView) convertView.findViewById(R.id.more);
		// The more link, the arrow and the strip carry the row position as an Integer tag; onClick
		// parses the first two from the tag's string form and casts the strip's tag.
		more.setTag(position);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
		arrow.setTag(position);
		more.setOnClickListener(this);
		arrow.setOnClickListener(this);
		LinearLayout horizontal = (LinearLayout) convertView.findViewById(R.id.horizontalScroll);
		horizontal.setTag(position);
		Map<String, Object> map = list.get(position);
		subTitle.setText("" + map.get("title"));
		// The map must hold an Entities under videoinfos; flushHorizontal reuses the strip's
		// existing tile views where it can.
		flushHorizontal(horizontal, (Entities)map.get("videoinfos"));
		return convertView;
	}
	
	private void flushHorizontal(LinearLayout horizontal, Entities data){
		// Extra tiles are removed from the end, so the tiles that remain keep their index tags in
		// order.
		if(horizontal.getChildCount() > data.size()){
			horizontal.removeViews(data.size(), horizontal.getChildCount()-data.size());
		}else{
			// Only the missing tiles are inflated, each tagged with its index as a string; for
			// example, 3 children and 5 videos add tiles tagged "3" and "4".
			for(int i=horizontal.getChildCount(); i<data.size(); i++){
				View view = LayoutInflater.from(activity).inflate(R.layout.item_recommend_horizontallistview, null);
				view.setTag(i+"");
				view.setOnClickListener(this);
				horizontal.addView(view);
			}
		}
		MyLogs.e("data", data.size()+"");
		MyLogs.e("horizontal", horizontal.getChildCount()+"");
		for(int i=0; i<data.size(); i++){
			// The string tag equals the tile's child index, because tiles are only ever added or
			// removed at the end.
			View view = horizontal.findViewWithTag(i+"");
			// addView gives each tile default LinearLayout params, so lp is not null here and only
			// its width is replaced.
			ViewGroup.LayoutParams lp = view.getLayoutParams();
			lp.width = mItemWidth;
			view.setLayoutParams(lp);
			TextView name = (TextView) view.findViewById(R.id.textView1);
			ImageView image = (ImageView) view.findViewById(R.id.imageView1);
			name.setSelected(true);
			VideoInfo video = (VideoInfo) data.get(i);
			name.setText(video.getName());
			// Type "0" (on demand) uses the on-demand image params, and any other type (live) uses
			// the square live size.
			if(video.getType().trim().equals("0")){
				image.setLayoutParams(paramsOndemand);
			}else{
				image.setLayoutParams(paramsLive);
			}
			// A non-empty thumbnail URL is loaded asynchronously; an empty one shows the local
			// resource from getImg instead.
			if(!video.getThumb().equals("")){
				ImageLoader.getInstance().displayImage(video.getThumb(), image);
			}else{
				image.setBackgroundResource(video.getImg());
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		// For the more link and the arrow this is the row position; for a tile it is the tile
		// index, and the case below takes the row from the parent strip.
		int position = Integer.parseInt(v.getTag() + "");
		VideoInfo video;
		Intent intent;
		switch (v.getId()) {
		case R.id.more:
		case R.id.arrow:
			// The category is matched by its displayed title. Each on-demand title maps to a fixed
			// cid passed to VideoList; 体育, which has none of its own, sends its row's category_id.
			String title = list.get(position).get("title") + "";
			//根据点击的分类设置底部菜单栏
			if(title.equals("直播")){
				// For 直播 only the bottom menu changes, so when the host is not Main this click has
				// no effect.
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_live);
				}
			}else if(title.equals("电视剧")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "2");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				// Each category branch follows the same steps: it switches the bottom menu to on
				// demand, gives videoList the title, cid and moreUrl, and replaces R.id.content on
				// the back stack so that Back restores the previous content.
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("电影")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "1");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("综艺")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "4");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("时尚")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				// The title is written as a literal, which equals the row title because this
				// branch matched it.
				bundle.putString("title", "时尚");
				bundle.putString("cid", "5");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("动漫")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "6");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("音乐")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "7");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("纪录片")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", "8");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}else if(title.equals("体育")){
				if(videoList == null){
					videoList = new VideoList();
				}
				if(Main.class.isInstance(activity)){
					((Main)activity).changeGroupChecked(R.id.radio_on_demand);
				}
				Bundle bundle = new Bundle();
				bundle.putString("title", list.get(position).get("title") + "");
				bundle.putString("cid", list.get(position).get("category_id") + "");
				bundle.putString("moreUrl", list.get(position).get("moreUrl") + "");
				videoList.setArguments(bundle);
				fm.beginTransaction().replace(R.id.content, videoList, "videoList").addToBackStack("videoList").commit();
			}
			// A title that matches no branch leaves the screen unchanged.
			break;
		case R.id.item:
			// The tile's parent is the strip, whose Integer tag gives the row; the tile's own
			// string tag indexes that row's videos.
			position = (Integer) ((LinearLayout)v.getParent()).getTag();
			video = (VideoInfo) ((Entities)list.get(position).get("videoinfos")).get(Integer.parseInt(v.getTag()+""));
			// Any type other than "0" after trimming is treated as live and sent to PlayLive under
			// the live extra; "0" goes to PlayVideo under the video extra.
			if(!video.getType().trim().equals("0")){
				intent = new Intent(activity , PlayLive.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing player instance to the top and closes
				// the activities above it instead of stacking another.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("live", video);
				// A missing category_id is sent as the string "null", because the value is joined
				// with an empty string.
				intent.putExtra("cid", list.get(position).get("category_id")+"");
			}else{
				intent = new Intent();
				intent.setClass(activity, PlayVideo.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("video", video);
				intent.putExtra("cid", list.get(position).get("category_id")+"");
			}
			activity.startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
