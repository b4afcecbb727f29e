/*
 * Describes one media item (path, name, timestamp, URI, media type, duration, size and selection
 * state) that can be stored in a LitePal table and passed between components as a Parcelable. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order. The
 * URI, MIME type, VIP flag and selection count are not written, so after unparcelling they come
 * back as null, false or zero. save() first deletes an earlier record with the same path, so
 * saving the same file again replaces its row.
 */
package com.brimevex.screenrec.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltenix.imagepicker.utils.MediaTypeUtil;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

public class LpThumbnailBean extends LitePalSupport implements Parcelable {
    //视频来源, 当前是默认的系统视频选择器来源
    public static final int SYSTEM = 0;
    //视频来源, 当前是视频解码的来源
    public static final int DECODE = 1;

    /**
     * Lets the platform rebuild single items and arrays from a Parcel, with each item built by the
     * Parcel constructor.
     */
    public static final Creator<LpThumbnailBean> CREATOR = new Creator<LpThumbnailBean>() {
        @Override
        public LpThumbnailBean[] newArray(int size) {
            return new LpThumbnailBean[size];
        }

        @Override
        public LpThumbnailBean createFromParcel(Parcel in) {
            return new LpThumbnailBean(in);
        }
    };
    private String name;
    //视频来源
    private int sourceType = SYSTEM;
    //是否是自动解码播放的视频
    private boolean autoPlay = false;
    private String originPath;
    //视频的时间戳(毫秒)
    private long timeMillis;
    private Uri uri;
    /**
     * A default-constructed item counts as video until setType changes it, and isGif compares
     * against the same helper's gif value.
     */
    private int mediaType = MediaTypeUtil.getInstance().getTypeVideo();
    //长度
    private long duration;
    //是否是VIP视频
    private boolean isVip = false;

    private boolean isChecked = false;
    //大小
    private long fileSize = 0;

    private String mimeType;

    /**
     * Not written to the Parcel, so it resets to zero whenever the item is passed through one.
     */
    private int mSelectCount = 0;

    public LpThumbnailBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value.
     */
    public LpThumbnailBean(Parcel in) {
        this.mediaType = in.readInt();
        this.originPath = in.readString();
        this.name = in.readString();
        this.timeMillis = in.readLong();
        this.sourceType = in.readInt();
        // Booleans are carried as ints, where 1 means true and any other value means false.
        this.autoPlay = in.readInt() == 1;
        this.isChecked = in.readInt() == 1;
        this.fileSize = in.readLong();
        this.duration = in.readLong();
    }

    public LpThumbnailBean(String originPath, long timeMillis, boolean isChecked, Uri uri, int type, int mediaType, long fileSize) {
        this.originPath = originPath;
        this.timeMillis = timeMillis;
        this.uri = uri;
        this.mediaType = mediaType;
        this.fileSize = fileSize;
        this.isChecked = isChecked;
        this.duration = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * True when the path or the name is null or empty. The seven-argument constructor sets no
     * name, so items built with it stay invalid until setName is called.
     */
    public boolean isInvalid() {
        return TextUtils.isEmpty(originPath) || TextUtils.isEmpty(name);
    }

    public String getPath() {
        return originPath;
    }

    public void setPath(String originPath) {
        this.originPath = originPath;
    }

    public long getDate() {
        return timeMillis;
    }

    public void setDate(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getType() {
        return mediaType;
    }

    public void setType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isGif() {
        return mediaType == MediaTypeUtil.getInstance().getTypeGif();
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setSelectCount(int selectCount) {
        this.mSelectCount = selectCount;
    }

    @Override
    public String toString() {
        return "MediaTypeUtil{" +
                "originPath='" + originPath + '\'' +
                ", timeMillis=" + timeMillis +
                ", uri=" + uri +
                ", mediaType=" + mediaType +
                ", duration=" + duration +
                ", fileSize=" + fileSize +
                ", mSelectCount=" + mSelectCount +
                '}';
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    @Override
    public boolean save() {
        // Looks up the first stored row with the same originPath and deletes it before inserting
        // this one, so saving /a.mp4 twice leaves one row rather than two. Only that first match
        // is removed.
        LpThumbnailBean bean = LitePal.where("originPath =?", getPath()).findFirst(LpThumbnailBean.class);
        if (bean != null) {                             //  已存在的话就删除后，再添加创建
            bean.delete();
        }
        return super.save();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the Parcel constructor.
        dest.writeInt(this.mediaType);
        dest.writeString(this.originPath);
        dest.writeString(this.name);
        dest.writeLong(this.timeMillis);
        dest.writeInt(this.sourceType);
        dest.writeInt(this.autoPlay ? 1 : 0);
        dest.writeInt(this.isChecked ? 1 : 0);
        dest.writeLong(this.fileSize);
        dest.writeLong(this.duration);
    }
}
