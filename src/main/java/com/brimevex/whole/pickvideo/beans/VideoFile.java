/*
 * Carries one video's path, name, date and duration between screens as a Parcelable. The Parcel
 * constructor reads the four fields in exactly the order writeToParcel writes them: two strings,
 * then two longs. Adding or reordering a field therefore means changing both together. CREATOR is
 * what Android uses to rebuild single instances and arrays from a parcel.
 */
package com.brimevex.whole.pickvideo.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video the picker lists and hands back: its file path, name, date taken and duration (ms).
 */
public class VideoFile implements Parcelable {

    private String path;
    private String name;
    private long date;
    private long duration;

    public VideoFile() {
    }

    /**
     * Reads back what writeToParcel wrote, in the same order; a mismatch would shift every later
     * value into the wrong field.
     */
    protected VideoFile(Parcel in) {
        path = in.readString();
        name = in.readString();
        date = in.readLong();
        duration = in.readLong();
    }

    public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
        @Override
        public VideoFile createFromParcel(Parcel in) {
            return new VideoFile(in);
        }

        @Override
        public VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(date);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor or other special object, so no content flags
        // are reported.
        return 0;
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

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
