/*
 * Describes one media item in the picker: its file path, a temp path, its Uri, date, media type,
 * duration and mime type, plus UI state such as the checked flag and select count. It can be
 * passed between components as a Parcelable. A bean counts as invalid when either of its two paths
 * is empty. A bean built with the empty constructor already has sourceType set to SYSTEM and
 * mediaType set to the type helper's other-image code. All state is held in plain fields with get
 * and set pairs and no checks.
 */
package com.meltenix.imagepicker.dbHelper.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltenix.imagepicker.utils.MediaTypeUtil;

/**
 * 保存单个媒体文件（缩略图）信息的JavaBean
 *
 */

public class ThumbnailBean implements Parcelable {

    /**
     * These are the two values used for sourceType, but setSourceType accepts any int.
     */
    public final static int SYSTEM  = 0;
    public final static int DECODE  = 1;

    private String  originPath;
    private long    timeMillis;
    private Uri uri;
    /**
     * The default is read from the shared MediaTypeUtil instance each time a bean is created.
     */
    private int     mediaType   = MediaTypeUtil.getInstance().getTYPE_OTHER_IMAGE();
    private long duration;
    private String tempPath;
    private int mSelectCount    = 0;
    private boolean autoPlay    = false;
    private int sourceType      = SYSTEM;
    private String mimeType;
    private boolean isChecked = false;

    /**
     * This constructor leaves tempPath null, so isInvalid stays true for beans built this way
     * until setTempPath is called; duration, mimeType and sourceType keep their defaults.
     */
    public ThumbnailBean(String path, long date, boolean isChecked, Uri uri, int selectCount, int type) {
        super();

        this.originPath = path;
        this.timeMillis = date;
        this.uri = uri;
        this.mediaType = type;
        this.mSelectCount = selectCount;
        this.isChecked = isChecked;
    }


    public ThumbnailBean() {}

    public String getMimeType() {

        return mimeType;
    }

    public void setMimeType(String mimeType) {

        this.mimeType = mimeType;
    }

    /**
     * Returns true if either path is null or empty, so a bean from the empty constructor stays
     * invalid until both paths are set.
     */
    public boolean isInvalid() {

        return TextUtils.isEmpty(originPath) || TextUtils.isEmpty(tempPath);
    }

    public String getTempPath() {

        return tempPath;
    }

    public void setTempPath(String tempPath) {

        this.tempPath = tempPath;
    }

    public static final Creator<ThumbnailBean> CREATOR = new Creator<ThumbnailBean>() {

        @Override
        public ThumbnailBean[] newArray(int index) {

            // The parameter is the array length, not an index.
            return new ThumbnailBean[index];
        }

        @Override
        public ThumbnailBean createFromParcel(Parcel source) {

            return new ThumbnailBean(source);
        }
    };

    /**
     * Must read fields in exactly the order writeToParcel writes them: two strings, a long, the
     * Uri string, two ints, two flags, then a long, a string and an int. Any change on one side
     * must be made on the other.
     */
    public ThumbnailBean(Parcel p) {

        originPath = p.readString();
        tempPath = p.readString();
        timeMillis = p.readLong();
        // Rebuilds the Uri from the string that writeToParcel produced, so the reader gets an
        // equal Uri rather than the same instance.
        uri = Uri.parse(p.readString());
        mediaType = p.readInt();
        sourceType = p.readInt();
        // Any value other than 1 reads as false, matching the 1 or 0 written for each flag.
        autoPlay = p.readInt() == 1 ? true: false;
        isChecked = p.readInt() == 1 ? true: false;
        duration = p.readLong();
        mimeType = p.readString();
        mSelectCount = p.readInt();
    }

    @Override
    public int describeContents() {

        // Returning 0 tells Android that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(originPath);
        dest.writeString(tempPath);
        dest.writeLong(timeMillis);
        // toString is called on uri directly, so uri must be non-null before the bean is written.
        dest.writeString(uri.toString());
        dest.writeInt(mediaType);
        dest.writeInt(sourceType);
        // Flags are written as ints, 1 for true and 0 for false, because the reader compares
        // against 1.
        dest.writeInt(autoPlay == true ? 1 : 0);
        dest.writeInt(isChecked == true ? 1 : 0);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeInt(mSelectCount);
    }

    public String getPath() {

        return originPath;
    }

    public void setPath(String path) {

        this.originPath = path;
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

    public void setType(int type) {

        this.mediaType = type;
    }

    public int getSelectCount() {

        return mSelectCount;
    }

    public void setSelectCount(int selectCount) {

        this.mSelectCount = selectCount;
    }

    public long getDuration() {

        return duration;
    }

    public void setDuration(long duration) {

        this.duration = duration;
    }

    @Override
    public String toString() {

        // Prints only the path, date, Uri, type, duration and select count; tempPath, sourceType,
        // mimeType and the flags are left out.
        return "MediaTypeUtil{" +
                "originPath='" + originPath + '\'' +
                ", timeMillis=" + timeMillis +
                ", uri=" + uri +
                ", mediaType=" + mediaType +
                ", duration=" + duration +
                ", mSelectCount=" + mSelectCount +
                '}';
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

        // Matches only when mediaType equals exactly the GIF code from MediaTypeUtil.
        return mediaType == MediaTypeUtil.getInstance().getTypeGif();
    }


    public void setChecked(boolean checked) {

        isChecked = checked;
    }
}
