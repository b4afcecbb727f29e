/*
 * Holds the album folder list for the whole app in one eagerly created instance. Callers either
 * swap in a list directly with setAlbumData or have cloneAlbumData rebuild the held list from
 * another list. cloneAlbumData copies each folder and each thumbnail and sorts the thumbnail
 * copies into photo and video lists by media type. getAlbumData returns the held list itself, so a
 * change any caller makes to it is seen by every other caller.
 */
package com.meltenix.imagepicker.dbHelper;

import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.utils.MediaTypeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局保存相册文件夹数据的单例
 *
 */

public class GlobalData {

    private static final String TAG = GlobalData.class.getSimpleName();

    private final static GlobalData instance = new GlobalData();

    public static GlobalData getInstance() {

        return instance;
    }

    /**
     * Starts as an empty list, so getAlbumData returns null only after setAlbumData has been given
     * null.
     */
    private List<ImageFolder> albumData = new ArrayList<ImageFolder>();

    private GlobalData() {

    }

    public List<ImageFolder> getAlbumData() {

        return albumData;
    }

    public void setAlbumData(List<ImageFolder> albumData) {

        // Keeps the caller's list itself, not a copy, so a later cloneAlbumData clears and refills
        // that same list.
        this.albumData = albumData;
    }

    /**
     * 复制一份数据结构，改变应用的数据状态
     */
    public void cloneAlbumData(List<ImageFolder> folders) {
        // The list is cleared before folders is read, so passing in the held list itself, as
        // returned by getAlbumData, leaves it empty.
        albumData.clear();

        // A null or empty input leaves the held list empty.
        if (folders != null && folders.size() != 0) {

            for (ImageFolder folder : folders) {

                ImageFolder newFolder = new ImageFolder();
                newFolder.setName(folder.getName());
                newFolder.setBucketId(folder.getBucketId());
                newFolder.setDir(folder.getDir());
                newFolder.setCount(folder.getCount());
                // The first thumbnail is shared with the source folder, while the entries of the
                // data list are cloned.
                newFolder.setFirstThumbnailBean(folder.getFirstThumbnailBean());
                // Every copied folder starts unchecked, whatever state the source folder was in.
                newFolder.setChecked(false);
                newFolder.setNeedRefresh(folder.isNeedRefresh());
                newFolder.setPhotoCount(folder.getPhotoCount());
                newFolder.setVideoCount(folder.getVideoCount());

                ArrayList<ThumbnailBean> thumbnails = new ArrayList<ThumbnailBean>();
                ArrayList<ThumbnailBean> photoThumbs = new ArrayList<ThumbnailBean>();
                ArrayList<ThumbnailBean> videoTumbs = new ArrayList<ThumbnailBean>();

                ArrayList<ThumbnailBean> datas = folder.getData();
                // A missing data list is treated as empty, which gives a folder whose three lists
                // are all empty.
                if (datas == null || datas.size() == 0) {

                    datas = new ArrayList<ThumbnailBean>();
                }

                for (ThumbnailBean thumbnail : datas) {

                    ThumbnailBean newThumbnail = cloneThumbnail(thumbnail);

                    thumbnails.add(newThumbnail);

                    // Each clone goes into the full list and into at most one of the photo and
                    // video lists. Image is tested first, so a type that both helpers accept
                    // counts as a photo, and a type that neither accepts appears only in the full
                    // list.
                    if (MediaTypeUtil.getInstance().isImage(newThumbnail.getType())) {
                        photoThumbs.add(newThumbnail);
                    } else if (MediaTypeUtil.getInstance().isVideo(newThumbnail.getType())) {
                        videoTumbs.add(newThumbnail);
                    }

                }

                newFolder.setData(thumbnails);
                newFolder.setPhotoThumbnailBeans(photoThumbs);
                newFolder.setVideoThumbnailBeans(videoTumbs);

                albumData.add(newFolder);
            }

        }
    }

    /**
     * 复制缩略图数据
     */
    public ThumbnailBean cloneThumbnail(ThumbnailBean old) {

        ThumbnailBean newThumbnail = new ThumbnailBean();

        // The copy of old's flag below overwrites this value, so the clone keeps the source's
        // checked state, unlike the folder copy, which always starts unchecked.
        newThumbnail.setChecked(false);
        newThumbnail.setPath(old.getPath());
        // The Uri object is shared with old rather than rebuilt; autoPlay is not copied and keeps
        // its default of false.
        newThumbnail.setUri(old.getUri());
        newThumbnail.setType(old.getType());
        newThumbnail.setMimeType(old.getMimeType());
        newThumbnail.setDate(old.getDate());
        newThumbnail.setDuration(old.getDuration());
        newThumbnail.setSelectCount(old.getSelectCount());
        newThumbnail.setSourceType(old.getSourceType());
        newThumbnail.setTempPath(old.getTempPath());
        newThumbnail.setChecked(old.isChecked());

        return newThumbnail;
    }

}
