/*
 * Plain serializable record holding one vault item's fields as stored values. Accessor names
 * differ from field names: getPath and setPath use originPath, getDate and setDate use timeMillis,
 * and getType and setType use mediaType.
 */
package com.meltenix.imagepicker.dbHelper.bean;

import java.io.Serializable;

/**
 * The stored record of a vault item (SpMd5Util, keyed by the md5 of its path): ThumbnailBean's
 * fields with the Uri kept as a string, so the whole record can be serialized.
 */
public class LocalThumbnailBean implements Serializable {
    /**
     * Fixed serial version, so stored records keep deserializing as long as field changes stay
     * compatible; changing it makes earlier stored records unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String originPath;
    /**
     * Time in milliseconds, reached through getDate and setDate.
     */
    private long timeMillis;
    /**
     * Kept as text because android.net.Uri is Parcelable, not Serializable.
     */
    private String uri;
    private int mediaType;
    private long duration;
    private String tempPath;
    private int sourceType;
    /**
     * The checked flag is serialized too, so a stored record keeps its selection state.
     */
    private boolean isChecked;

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

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getType() {
        return mediaType;
    }

    public void setType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
