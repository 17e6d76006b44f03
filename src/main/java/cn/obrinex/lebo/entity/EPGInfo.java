/*
 * Holds one program-guide entry as mutable fields and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the fields as a fixed sequence of strings and ints.
 * CREATOR.createFromParcel builds a new instance and reads them back in that same sequence, so the
 * two lists must stay aligned field for field and type for type. The getters and setters do no
 * checks, and toString prints only some of the fields for logging.
 */
package cn.obrinex.lebo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class EPGInfo extends Entity implements Parcelable{

    /**频道Id**/
    private String channelId;
	/**视频名称**/
	private String name;
    /**所属频道**/
    private String channel;
	/**播放时间**/
	private String broadcastTime;
	/**状态**/
	private String state;
	/**日期**/
	private String date;
	/**是否可收看**/
	private String canPlay;
    /**EPG_id**/
    private String epgId;
    /**时长**/
    private int len;
    private String link;
    /**背景图片**/
    private int background;
    /**播放链接**/
    private String playUrl;
    /**id**/
    private int _id;

	/**
	 * Android finds this field by name when it unmarshals instances, so it must stay public,
	 * static, final and called CREATOR.
	 */
	public static final Parcelable.Creator<EPGInfo> CREATOR = new Parcelable.Creator<EPGInfo>() {

		@Override
		public EPGInfo createFromParcel(Parcel source) {

			// Uses the no-argument constructor and then assigns the private fields directly, which
			// works because the creator is nested inside the class.
			EPGInfo epg = new EPGInfo();

            // The reads follow writeToParcel, not the order the fields are declared in: channel
            // comes before name, and link sits between broadcastTime and state. Swapping two
            // string reads would raise no error; it would put values into the wrong fields without
            // any sign.
            epg.channelId = source.readString();
			epg.channel = source.readString();
			epg.name = source.readString();
			epg.broadcastTime = source.readString();
            epg.link = source.readString();
			epg.state = source.readString();
			epg.date = source.readString();
			epg.canPlay = source.readString();
            epg.epgId = source.readString();
            // len, background and _id are written as ints. Reading any of them with readString
            // would break the rest of the record.
            epg.len = source.readInt();
            epg.background = source.readInt();
            epg.playUrl = source.readString();
            epg._id = source.readInt();

			return epg;
		}

		@Override
		public EPGInfo[] newArray(int size) {
			return new EPGInfo[size];
		}

	};

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored. A null string is written and read back as null, so unset String fields
     * survive a round trip, while unset int fields arrive as 0.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(channelId);
        out.writeString(channel);
        out.writeString(name);
        out.writeString(broadcastTime);
        out.writeString(link);
        out.writeString(state);
        out.writeString(date);
        out.writeString(canPlay);
        out.writeString(epgId);
        out.writeInt(len);
        out.writeInt(background);
        out.writeString(playUrl);
        out.writeInt(_id);
    }
    /**
     * CREATOR needs this constructor and fills every field after construction.
     */
    public EPGInfo() {

    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }



    public String getName() {
		return name;
	}

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(String broadcastTime) {
        this.broadcastTime = broadcastTime;
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getCanPlay() {
        return canPlay;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCanPlay(String canPlay) {
        this.canPlay = canPlay;
    }

    public String getEpgId() {
        return epgId;
    }

    public void setEpgId(String epgId) {
        this.epgId = epgId;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }



    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }



    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }


    /**
     * Leaves out link, epgId, len and background, so two entries with equal output here can still
     * differ.
     */
    @Override
	public String toString() {
		return "{channelId="+channelId+",channel="+channel+", name=" + name + ",broadcastTime=" + broadcastTime+ ",state="+state+",date="+date+",canPlay="+ canPlay+
                ",_id=" + _id + ",playUrl=" + playUrl + "}";
	}

}
