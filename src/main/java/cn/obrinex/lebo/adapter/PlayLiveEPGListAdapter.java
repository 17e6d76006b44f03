/*
 * Lists a channel's EPG programmes with a time, a name and a state button, and marks the ones the
 * user has scheduled. updateState first removes schedule records older than ten minutes through
 * the SQLite helper. It then copies the 已预定 state onto every programme whose channel id and
 * broadcast time match a remaining schedule, and refreshes the list. Pressing the button of a
 * playable programme posts a message with its play URL to the supplied Handler and drives playback
 * on the hosting PlayLive activity.
 */
package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.obrinex.lebo.R;
import cn.obrinex.lebo.entity.EPGInfo;
import cn.obrinex.lebo.entity.Entities;
import cn.obrinex.lebo.sqlite.MySQLiteOpenHelper;
import cn.obrinex.lebo.tools.MyLogs;
import cn.obrinex.lebo.ui.PlayLive;

import java.util.Calendar;

public class PlayLiveEPGListAdapter extends BaseAdapter {
	
	private final String TAG = PlayLiveEPGListAdapter.class.getSimpleName();
	private final String LIVING = "正在直播";
	private Context mContext;
	/**
	 * Holds EPGInfo elements; updateState and the click handler change their states in place, and
	 * getView renders those states.
	 */
	private Entities entities;
	/**
	 * Receives the play request as what = 3; while it is null, button clicks do nothing.
	 */
	private Handler mHandler;
	private MySQLiteOpenHelper sqlHelper;
	
	public PlayLiveEPGListAdapter(Context context, Entities entities,Handler handler) {
		this.mContext = context;
		this.entities = entities;
		this.mHandler = handler;
	}
	
	public void updateState() {
		sqlHelper = new MySQLiteOpenHelper(mContext);
		Calendar calendar = Calendar.getInstance();
		// Subtracting 10*60*1000 = 600000 ms moves the cutoff passed to deleteSchedule to ten
		// minutes before now.
		calendar.setTimeInMillis(System.currentTimeMillis()-10*60*1000);
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at 0, hence the + 1.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		// The log and the deleteSchedule call both join the fields as plain decimal numbers with
		// no separators or padding, so month 3 and day 5 end in 35, and 9:07:03 becomes 973.
		MyLogs.e(TAG, "date = "+year+month+day+",time = "+hour+minute+second);
		//删除十分钟以前的预定
		sqlHelper.deleteSchedule(""+year+month+day, ""+hour+minute+second);
		Entities schedules = sqlHelper.getSchedules();
		MyLogs.e(TAG, "schedules = "+schedules.toString());
		MyLogs.e(TAG, "size = "+this.entities.size());
		// Every schedule is compared with every programme, so the work grows with the product of
		// both list sizes; a match only ever sets the state and never clears one.
		for (int i = 0; i < schedules.size(); i++) {
			EPGInfo scheduleEpg = (EPGInfo) schedules.get(i);
			MyLogs.e(TAG, "scheduleEpgTime = "+scheduleEpg.getBroadcastTime());
			for (int j = 0; j < this.entities.size(); j++) {
				EPGInfo epg = (EPGInfo) this.entities.get(j);
				MyLogs.e(TAG, "epgTime = "+epg.getBroadcastTime());
				if(epg.getChannelId().equals(scheduleEpg.getChannelId())){
					if(epg.getBroadcastTime().equals(scheduleEpg.getBroadcastTime())){					
						epg.setState("已预定");
					}					
				}
				
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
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
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_epg, null);
			viewHolder = new ViewHolder();
			viewHolder.mBtnSch = (Button) convertView.findViewById(R.id.schedule);
			viewHolder.mTxtName = (TextView) convertView.findViewById(R.id.name);
			viewHolder.mTxtTime = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		EPGInfo epg = (EPGInfo) entities.get(position);
		viewHolder.mTxtTime.setText(epg.getBroadcastTime());
		viewHolder.mTxtName.setText(epg.getName()+"");
		
		viewHolder.mBtnSch.setText(epg.getState()+"");
		viewHolder.mBtnSch.setBackgroundResource(epg.getBackground());
		// The position tag lets the click handler find this row's EPGInfo through v.getTag when
		// the button is pressed.
		viewHolder.mBtnSch.setTag(position);
		// A recycled button may carry an earlier row's click listener; only playable states set one
		// again below.
		viewHolder.mBtnSch.setOnClickListener(null);
		if("".equals(epg.getState())){//不能播放的节目则将按钮设置为空，并去掉点击事件
			viewHolder.mBtnSch.setVisibility(Button.INVISIBLE);
		}else{
			viewHolder.mBtnSch.setVisibility(Button.VISIBLE);
		}
		if(epg.getState().equals("")){//设置节目表字体颜色，根据是否可以播放
			viewHolder.mTxtTime.setTextColor(mContext.getResources().getColor(R.color.gray));
		}else if(epg.getState().equals("播放")||epg.getState().equals(LIVING)){//设置节目表字体颜色，根据是否可以播放
			viewHolder.mTxtTime.setTextColor(mContext.getResources().getColor(R.color.white));			
				// The click listener is set only for playable states.
				viewHolder.mBtnSch.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mHandler !=null){
							int pos = (Integer) v.getTag();
							EPGInfo epg = (EPGInfo) entities.get(pos);	
							// isLive is updated before the message is queued, so it already holds
							// the new value when the Handler processes the message.
							if(PlayLive.class.isInstance(mContext)){
								if(epg.getState().equals(LIVING)){
									((PlayLive)mContext).isLive = true;
								}else{
									((PlayLive)mContext).isLive = false;
								}
							}
							Message msg = mHandler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("playUrl", epg.getPlayUrl());
							data.putLong("playTime", 0);//没有播放记录的，暂时传为0
							msg.what = 3;
							msg.setData(data);
						    mHandler.sendMessage(msg);
						    ((PlayLive)mContext).clearPlaying();
						    ((PlayLive)mContext).LivePlaying();
						    // Only when canPlay is "0" does the row switch to 播放中…; that state is
						    // neither 播放 nor 正在直播, so after the refresh the rebound button gets no
						    // click listener.
						    if("0".equals(epg.getCanPlay())){
						    	epg.setState("播放中…");
						    	
						    }
						    notifyDataSetChanged();
						}
					}
				});
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView mTxtTime;
		TextView mTxtName;
		Button mBtnSch;
	}
	
}
