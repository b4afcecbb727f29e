/*
 * Mutable holder for one album, filled in by its creators; it keeps no rule between its fields.
 * Apart from setDirAndName, which derives the name from the directory, every member just stores or
 * returns a value, and lists are kept by reference, not copied.
 */
package com.meltenix.imagepicker.dbHelper.bean;

import java.io.File;
import java.util.ArrayList;

/**
 * An album: a device media bucket or a vault directory, with its items and cover.
 */
public class ImageFolder {
    /**
     * Album directory path; name is independent of it unless setDirAndName is used.
     */
    private String dir;
    private String name;
    /**
     * Bucket id as a string; it may stay null for albums not built from a media bucket.
     */
    private String bucketId;
    /**
     * Set separately; nothing here keeps it equal to the size of data or to photoCount plus
     * videoCount.
     */
    private int count;
    /**
     * Item used as the album cover; it may be null until set.
     */
    private ThumbnailBean firstThumbnailBean;
    /**
     * Null until setData is called.
     */
    private ArrayList<ThumbnailBean> data;
    private boolean checked;
    private boolean needRefresh;
    /**
     * Photo and video counts are stored independently of the photo and video lists.
     */
    private int photoCount;
    private int videoCount;
    private ArrayList<ThumbnailBean> photoThumbnailBeans;
    private ArrayList<ThumbnailBean> videoThumbnailBeans;

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the directory, and the name to its last path segment.
     */
    public void setDirAndName(String dir) {
        this.dir = dir;
        // The name is the last path segment: "/sdcard/DCIM/Camera" gives "Camera"; a null dir
        // gives a null name instead of an exception.
        this.name = dir == null ? null : new File(dir).getName();
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ThumbnailBean getFirstThumbnailBean() {
        return firstThumbnailBean;
    }

    public void setFirstThumbnailBean(ThumbnailBean firstThumbnailBean) {
        this.firstThumbnailBean = firstThumbnailBean;
    }

    public ArrayList<ThumbnailBean> getData() {
        return data;
    }

    public void setData(ArrayList<ThumbnailBean> data) {
        this.data = data;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public void setPhotoThumbnailBeans(ArrayList<ThumbnailBean> photoThumbnailBeans) {
        this.photoThumbnailBeans = photoThumbnailBeans;
    }

    public void setVideoThumbnailBeans(ArrayList<ThumbnailBean> videoThumbnailBeans) {
        this.videoThumbnailBeans = videoThumbnailBeans;
    }
}
