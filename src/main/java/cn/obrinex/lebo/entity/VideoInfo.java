/*
 * Carries a large set of fields for one video and passes them between Android components as a
 * Parcelable. writeToParcel writes the fields in one fixed sequence of strings, ints, a float and
 * a one-element boolean array. CREATOR.createFromParcel reads them back in exactly that sequence
 * into a new instance. Parcel data carries no field names, so adding or removing a field means
 * changing both methods at the same position; one shifted read assigns every later value to the
 * wrong field. The other methods are plain accessors with no validation.
 */
package cn.obrinex.lebo.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo extends Entity implements Parcelable{

	private String name;
	
	private String thumb;
	
	private String path;
	
	private String id;

	/**
	 * Kept as a plain boolean but parceled as a one-element boolean array, and both the writer and
	 * the reader depend on that shape.
	 */
	private boolean isMovie;

	private String show;
	
	private String url;
	
	private String urlBase;
	
	private String downloadUrl;
	
	private String downloadUrlBase;

	private String length;
	
	private String updateTime;
	
	private int playNum;

	/**
	 * The only float field. It must be read with readFloat, because readInt at this position would
	 * return the raw bits instead of the value.
	 */
	private float score;
	
	private String director;
	
	private String roleName;

	private String year;
	
	private String zoom;

	private String type;
	
	private String kind;
	
	private int sets;
	
	private int index;
	
	private String desc;
	
	private String tag;
	
	private String copyright;
	
	private String viewingTime;
	
	private String viewingProgress;
	
	private int whichSet;
	
	/**
	 * Unlike the String state in EPGInfo, this state is an int and is parceled with writeInt and
	 * readInt.
	 */
	private int state;
	
	private int downloadedSize;
	
	private String videoPath;
	
	private String categoryId;
	
	private String playing;
	
	private String upcoming;
	
	private String epgPath;
    /**图片**/
	private int img;
	
	/**
	 * Android finds this field by name when it unmarshals a VideoInfo, so its name and its public
	 * static final modifiers must stay as they are.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {

		@Override
		public VideoInfo createFromParcel(Parcel source) {

			VideoInfo video = new VideoInfo();

			video.name = source.readString();
			video.thumb = source.readString();
			video.path = source.readString();
			video.id = source.readString();
			// readBooleanArray fills an array the caller supplies and throws if the stored length
			// differs from it. This array must therefore have exactly the length of 1 that
			// writeToParcel writes.
			boolean[] movieFlag = new boolean[1];
			source.readBooleanArray(movieFlag);
			video.isMovie = movieFlag[0];
			video.show = source.readString();
			video.url = source.readString();
			video.urlBase = source.readString();
			video.downloadUrl = source.readString();
			video.downloadUrlBase = source.readString();
			video.length = source.readString();
			video.updateTime = source.readString();
			// The ints and the float sit at fixed positions between the strings. For example,
			// playNum comes right after updateTime and score right after playNum, matching
			// writeToParcel.
			video.playNum = source.readInt();
			video.score = source.readFloat();
			video.director = source.readString();
			video.roleName = source.readString();
			video.year = source.readString();
			video.zoom = source.readString();
			video.type = source.readString();
			video.kind = source.readString();
			video.sets = source.readInt();
			video.index = source.readInt();
			video.desc = source.readString();
			video.tag = source.readString();
			video.copyright = source.readString();
			video.viewingTime = source.readString();
			video.viewingProgress = source.readString();
			video.whichSet = source.readInt();
			video.state = source.readInt();
			video.downloadedSize = source.readInt();
			video.videoPath = source.readString();
			video.categoryId = source.readString();
			video.playing = source.readString();
			video.upcoming = source.readString();
			video.epgPath = source.readString();
			// img is the last value in the record, so a new field is simplest to append after it,
			// in both this method and writeToParcel.
			video.img = source.readInt();
			return video;
		}

		// Returns an array of the given size whose slots are all null.
		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}

	};

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is unused. Null strings round-trip as null, while unset numeric and boolean fields
     * arrive as 0 and false.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeString(name);
        out.writeString(thumb);
        out.writeString(path);
        out.writeString(id);
        // Wraps the boolean in a new one-element array, which is why the reader must supply an
        // array of length 1.
        out.writeBooleanArray(new boolean[]{isMovie});
        out.writeString(show);
        out.writeString(url);
        out.writeString(urlBase);
        out.writeString(downloadUrl);
        out.writeString(downloadUrlBase);
        out.writeString(length);
        out.writeString(updateTime);
        out.writeInt(playNum);
        out.writeFloat(score);
        out.writeString(director);
        out.writeString(roleName);
        out.writeString(year);
        out.writeString(zoom);
        out.writeString(type);
        out.writeString(kind);
        out.writeInt(sets);
        out.writeInt(index);
        out.writeString(desc);
        out.writeString(tag);
        out.writeString(copyright);
        out.writeString(viewingTime);
        out.writeString(viewingProgress);
        out.writeInt(whichSet);
        out.writeInt(state);
        out.writeInt(downloadedSize);
        out.writeString(videoPath);
        out.writeString(categoryId);
        out.writeString(playing);
        out.writeString(upcoming);
        out.writeString(epgPath);
        out.writeInt(img);

    }

    /**
     * CREATOR uses this constructor before it assigns each field.
     */
    public VideoInfo() {
		
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Boolean bean naming gives this field the getter isMovie and the setter setMovie.
	 */
	public boolean isMovie() {
		return isMovie;
	}

	public void setMovie(boolean isMovie) {
		this.isMovie = isMovie;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlBase() {
		return urlBase;
	}

	public void setUrlBase(String urlBase) {
		this.urlBase = urlBase;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getDownloadUrlBase() {
		return downloadUrlBase;
	}

	public void setDownloadUrlBase(String downloadUrlBase) {
		this.downloadUrlBase = downloadUrlBase;
	}

	/**
	 * length is kept as text, unlike the int len in EPGInfo, so callers that need a number must
	 * parse it themselves.
	 */
	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public int getSets() {
		return sets;
	}

	public void setSets(int sets) {
		this.sets = sets;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getViewingTime() {
		return viewingTime;
	}

	public void setViewingTime(String viewingTime) {
		this.viewingTime = viewingTime;
	}

	public String getViewingProgress() {
		return viewingProgress;
	}

	public void setViewingProgress(String viewingProgress) {
		this.viewingProgress = viewingProgress;
	}

	public int getWhichSet() {
		return whichSet;
	}

	public void setWhichSet(int whichSet) {
		this.whichSet = whichSet;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * downloadedSize is an int, so values above Integer.MAX_VALUE cannot be stored here.
	 */
	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getPlaying() {
		return playing;
	}

	public void setPlaying(String playing) {
		this.playing = playing;
	}

	public String getUpcoming() {
		return upcoming;
	}

	public void setUpcoming(String upcoming) {
		this.upcoming = upcoming;
	}

	public String getEpgPath() {
		return epgPath;
	}

	public void setEpgPath(String epgPath) {
		this.epgPath = epgPath;
	}

	/**
	 * Returns the int img value, which is the last value written to the parcel.
	 */
	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

}
