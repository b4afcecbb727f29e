/*
 * Reads images and videos from the Android MediaStore and turns them into folder summaries
 * (ImageFolder) and per-item lists (ThumbnailBean). Folder queries push a GROUP BY on the bucket
 * id into the selection string, so each cursor row is one bucket carrying its item count and a
 * cover item. getAllFolderData then folds each video bucket into the image folder with the same
 * directory and merges everything newest-cover first. Item queries select by path prefix or bucket
 * id, skip rows whose file is missing or of the wrong kind, and merge the image and video lists by
 * descending date. Each query closes its cursor in a finally block and prints any error it
 * catches, returning whatever it had gathered.
 */
package com.meltenix.imagepicker.dbHelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;
import android.text.TextUtils;
import android.util.Log;

import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.utils.MediaFile;
import com.meltenix.imagepicker.utils.MediaTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DbHelper {
    /**
     * Log tag used when a video row is skipped in getVideoThumbnailBeanFromBucketId.
     */
    private static final String TAG = DbHelper.class.getSimpleName();
    private static int HEIGHT = 0;
    private static int mMaxMemory = (int) Runtime.getRuntime().maxMemory();


    /**
     * 得到图片/视频
     */
    public static ArrayList<ImageFolder> getAllFolderData(Context context, boolean isVideo) {
        // Returns either video folders or image folders, never both; the overloads without isVideo
        // combine the two kinds.
        return isVideo ? getAllVideoFolderData(context) : getImageFolderData(context);
    }

    /**
     * 获取图片文件夹数据
     */
    public static ArrayList<ImageFolder> getImageFolderData(Context context) {
        // Passing true makes each folder's cover the row returned by the grouped query, so no
        // second query runs per folder.
        return getAllImageFolderData(context, true);
    }

    /**
     * 获取视频文件夹数据
     */
    public static ArrayList<ImageFolder> getVideoFolderData(Context context) {
        return getAllVideoFolderData(context);
    }

    /**
     * 获取图片和视频文件夹的数据
     */
    public static ArrayList<ImageFolder> getAllFolderData(Context context) {
        return getAllFolderData(context, -1);
    }

    /**
     * 获取图片和视频文件夹的数据
     */
    public static ArrayList<ImageFolder> getAllFolderData(Context context, long videoKeepTime) {
        // Each of the two loads is timed separately and logged, images first, then videos.
        long dateNow = System.currentTimeMillis();
        ArrayList<ImageFolder> listFolder = getImageFolderData(context);
        long dateImage = System.currentTimeMillis();
        Log.e("tellmewhy", "Image load time :" + (dateImage - dateNow) + "ms");
        ArrayList<ImageFolder> listFolder2 = getVideoFolderData(context);
        long dateVideo = System.currentTimeMillis();
        Log.e("tellmewhy", "Video load time :" + (dateVideo - dateImage) + "ms");


        // Maps each image folder's directory to its index in listFolder so doUniformData can find
        // the image folder that shares a directory with a video folder. If two image buckets share
        // a directory, put keeps the later index.
        HashMap<String, Integer> list = new HashMap<String, Integer>();
        if (listFolder != null) {
            for (int i = 0; i < listFolder.size(); i++) {
                ThumbnailBean imageInfo = listFolder.get(i).getFirstThumbnailBean();
                // The directory is the cover path cut at its last separator, e.g.
                // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". This path already went
                // through the same cut in getAllImageFolderData, so it contains a separator.
                String dir = imageInfo.getPath().substring(0, imageInfo.getPath().lastIndexOf(File.separator));
                list.put(dir, i);
            }
        }
        return doUniformData(listFolder, listFolder2, list);
    }

    /**
     * 从media中获取图片
     *
     * @param isNeedFirsrCoverBean 是否需要第一张图片作为cover
     */
    public static ArrayList<ImageFolder> getAllImageFolderData(Context context, boolean isNeedFirsrCoverBean) {
        ArrayList<ImageFolder> photoFolderList = new ArrayList<ImageFolder>();
        Cursor cursor = null;
        try {
            String sortBy;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The provider places the selection inside parentheses in the WHERE clause. The
                // stray ")" and "(" in this string therefore close the WHERE early and add GROUP
                // BY and HAVING, producing "WHERE (1=1) group by (bucket_id) having
                // datetaken=max(datetaken)". The HAVING keeps, for each bucket, the row whose date
                // taken equals the bucket's newest date.
                sortBy = "1=1) group by (" + ImageColumns.BUCKET_ID + ") having " + "datetaken=max(datetaken";
            } else {
                // Without the HAVING clause, the non-aggregated columns of each bucket come from
                // whichever row the grouping yields, so the cover is not pinned to the newest
                // image.
                sortBy = "1=1) group by (" + ImageColumns.BUCKET_ID;
            }
            // count(bucket_id) is evaluated per group, so each row reports how many images its
            // bucket holds; the value is read back through the "count" alias.
            String projection[] = new String[]{"count(" + ImageColumns.BUCKET_ID + ") as count", ImageColumns.BUCKET_DISPLAY_NAME, ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_TAKEN, ImageColumns.ORIENTATION, ImageColumns.BUCKET_ID, ImageColumns.MIME_TYPE};
            ContentResolver mContentResolver = context.getContentResolver();
            // Sorting on max(datetaken) puts the bucket with the newest image first. doUniformData
            // and doFolderDataAlgorithm merge on the assumption that the list is in this
            // descending order.
            cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, sortBy, null, "max(datetaken) DESC");
            if (null == cursor) {
                return photoFolderList;
            }
            if (cursor.moveToFirst()) {
                int idxImageId = cursor.getColumnIndex(ImageColumns._ID);
                int idxImagePath = cursor.getColumnIndex(ImageColumns.DATA);
                int idxMimeType = cursor.getColumnIndex(ImageColumns.MIME_TYPE);
                int idxImageTime = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                cursor.getColumnIndex(ImageColumns.ORIENTATION);
                int idxImageDir = cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME);
                int idxCount = cursor.getColumnIndex("count");
                int idxBucketId = cursor.getColumnIndex(ImageColumns.BUCKET_ID);
                do {
                    ImageFolder photofolder = new ImageFolder();
                    int count = cursor.getInt(idxCount);
                    photofolder.setCount(count);

                    // The bucket display name can be null; the branch below then derives both
                    // directory and name from the file path.
                    String dir = cursor.getString(idxImageDir);
                    Log.e("tellmewhy", "image ,dir =" + dir + ",count = " + count);

                    ThumbnailBean info = new ThumbnailBean();
                    info.setDate(cursor.getLong(idxImageTime));
                    info.setPath(cursor.getString(idxImagePath));
                    info.setMimeType(cursor.getString(idxMimeType));
                    // The type is picked from the path by MediaFile checks in the order GIF, JPG,
                    // PNG; anything else becomes the other-image type.
                    if (MediaFile.isGifFileType(info.getPath())) {
                        info.setType(MediaTypeUtil.getInstance().getTypeGif());
                    } else if (MediaFile.isJPGFileType(info.getPath())) {
                        info.setType(MediaTypeUtil.getInstance().getTypeJpg());
                    } else if (MediaFile.isPNGFileType(info.getPath())) {
                        info.setType(MediaTypeUtil.getInstance().getTypePng());
                    } else {
                        info.setType(MediaTypeUtil.getInstance().getTYPE_OTHER_IMAGE());
                    }

                    // The content URI is the images collection URI with the row's _ID appended.
                    info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                    // A path without a separator makes lastIndexOf return -1 and substring throw.
                    // The catch below then ends the loop, returning the folders built before that
                    // row.
                    String imageDir = info.getPath().substring(0, info.getPath().lastIndexOf(File.separator));
                    if (dir == null) {
                        photofolder.setDirAndName(imageDir);
                    } else {
                        photofolder.setDir(imageDir);
                        photofolder.setName(dir);
                    }
                    photofolder.setBucketId(cursor.getString(idxBucketId));
                    // With true, the cover and the count come straight from the grouped row. With
                    // false, a second query lists the non-GIF images under imageDir. The newest of
                    // them becomes the cover and their number replaces the SQL count, and a folder
                    // holding only GIFs is left out.
                    if (isNeedFirsrCoverBean) {
                        photofolder.setFirstThumbnailBean(info);
                        photoFolderList.add(photofolder);
                    } else {
                        ArrayList<ThumbnailBean> cellPhotos = getImageThumbnailBeanFromPathExcludeGif(context, imageDir);
                        if (cellPhotos != null && cellPhotos.size() > 0) {
                            photofolder.setFirstThumbnailBean(cellPhotos.get(0));
                            photofolder.setCount(cellPhotos.size());
                            photoFolderList.add(photofolder);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            // Any failure, including one inside the loop, stops reading and returns the folders
            // added so far.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return photoFolderList;
    }


    /**
     * 从media中获取图片，不获取gif
     */
    public static ArrayList<ThumbnailBean> getImageThumbnailBeanFromPathExcludeGif(Context context, String dir) {
        // The list is only created inside the try. If getContentResolver throws, the method
        // returns null, which is why the caller in getAllImageFolderData checks for null.
        ArrayList<ThumbnailBean> thumbnailBeans = null;
        Cursor cursor = null;
        try {
            ContentResolver mContentResolver = context.getContentResolver();
            thumbnailBeans = new ArrayList<ThumbnailBean>();
            // An empty or null dir lists every image. Otherwise LIKE "dir/%" matches files in dir
            // and in all of its subdirectories, e.g. "/sdcard/DCIM" also matches
            // "/sdcard/DCIM/Camera/a.jpg". Rows come newest first, with ties ordered by ascending
            // _ID.
            if (TextUtils.isEmpty(dir)) {
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_TAKEN,
                                ImageColumns.ORIENTATION},// columns
                        null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            } else {
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_TAKEN,
                                ImageColumns.ORIENTATION},// columns
                        ImageColumns.DATA + " like ? ", new String[]{dir + File.separator + "%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            }

            // Unlike the other item queries, a null cursor is not checked here. The resulting
            // exception is caught below and an empty list is returned.
            if (cursor.moveToFirst()) {
                int idxImageId = cursor.getColumnIndex(ImageColumns._ID);
                int idxImagePath = cursor.getColumnIndex(ImageColumns.DATA);
                int idxImageTime = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                cursor.getColumnIndex(ImageColumns.ORIENTATION);
                do {
                    ThumbnailBean info = new ThumbnailBean();
                    info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                    info.setPath(cursor.getString(idxImagePath));
                    info.setDate(cursor.getLong(idxImageTime));
                    if (MediaFile.isGifFileType(info.getPath())) {
                        // Inside do-while, continue jumps to the loop condition, so moveToNext
                        // still runs and the GIF row is skipped without repeating.
                        continue;
                    } else if (MediaFile.isJPGFileType(info.getPath())) {
                        info.setType(MediaTypeUtil.getInstance().getTypeJpg());
                    } else if (MediaFile.isPNGFileType(info.getPath())) {
                        info.setType(MediaTypeUtil.getInstance().getTypePng());
                    } else {
                        info.setType(MediaTypeUtil.getInstance().getTYPE_OTHER_IMAGE());
                    }
                    thumbnailBeans.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbnailBeans;
    }

    /**
     * 从media中获取视频
     */
    public static ArrayList<ImageFolder> getAllVideoFolderData(Context context) {
        // Builds the video counterpart of getAllImageFolderData with the same grouped query. Every
        // folder gets the grouped row as its cover and the SQL count as its size.
        ArrayList<ImageFolder> photoFolderList = new ArrayList<ImageFolder>();
        Cursor cursor = null;
        try {
            String sortBy;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The same GROUP BY/HAVING injection as for images. ImageColumns.BUCKET_ID and
                // VideoColumns.BUCKET_ID name the same "bucket_id" column, so the string fits the
                // video table too.
                sortBy = "1=1) group by (" + ImageColumns.BUCKET_ID + ") having " + "datetaken=max(datetaken";
            } else {
                sortBy = "1=1) group by (" + ImageColumns.BUCKET_ID;
            }
            String projection[] = new String[]{"count(" + VideoColumns.BUCKET_ID + ") as count", VideoColumns.BUCKET_DISPLAY_NAME, VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_TAKEN, VideoColumns.BUCKET_ID, VideoColumns.MIME_TYPE};
            ContentResolver mContentResolver = context.getContentResolver();
            cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, sortBy, null, "max(datetaken) DESC");
            if (null == cursor) {
                return photoFolderList;
            }
            if (cursor.moveToFirst()) {
                int idxImageId = cursor.getColumnIndex(VideoColumns._ID);
                int idxImagePath = cursor.getColumnIndex(VideoColumns.DATA);
                int idxImageTime = cursor.getColumnIndex(VideoColumns.DATE_TAKEN);
                int idxImageDir = cursor.getColumnIndex(VideoColumns.BUCKET_DISPLAY_NAME);
                int idxCount = cursor.getColumnIndex("count");
                int idxBucketId = cursor.getColumnIndex(VideoColumns.BUCKET_ID);
                int idxMimeType = cursor.getColumnIndex(VideoColumns.MIME_TYPE);
                do {
                    ImageFolder photofolder = new ImageFolder();
                    int count = cursor.getInt(idxCount);
                    photofolder.setCount(count);

                    String dir = cursor.getString(idxImageDir);
                    Log.e("tellmewhy", "video ,dir =" + dir + ",count = " + count);

                    ThumbnailBean info = new ThumbnailBean();
                    // Every entry here is typed as video, whatever its MIME type; the MIME type is
                    // stored alongside.
                    info.setType(MediaTypeUtil.getInstance().getTypeVideo());
                    info.setMimeType(cursor.getString(idxMimeType));
                    info.setDate(cursor.getLong(idxImageTime));
                    info.setPath(cursor.getString(idxImagePath));
                    info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                    // The directory is cut from the path exactly as for images, so it can be
                    // compared with the image folder keys built in getAllFolderData.
                    String videoDir = info.getPath().substring(0, info.getPath().lastIndexOf(File.separator));

                    if (dir == null) {
                        photofolder.setDirAndName(videoDir);
                    } else {
                        photofolder.setDir(videoDir);
                        photofolder.setName(dir);
                    }
                    photofolder.setFirstThumbnailBean(info);
                    photofolder.setBucketId(cursor.getString(idxBucketId));
                    photoFolderList.add(photofolder);
                } while (cursor.moveToNext());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return photoFolderList;
    }

    /**
     * 统一图片和视频的结构
     */
    private static ArrayList<ImageFolder> doUniformData(ArrayList<ImageFolder> imageFolders, ArrayList<ImageFolder> videoFolders, HashMap<String, Integer> hashMap) {
        // Requires both lists sorted newest cover first and hashMap to map directory to index in
        // imageFolders. Example: images A(dir X, 50), B(dir Y, 40); videos V1(dir Y, 60), V2(dir
        // Z, 30). V1 matches B and is newer, so B takes V1's cover, B's count grows by V1's, and
        // V1 is dropped. B alone is re-placed: merging [A(50)] with [B(60)] gives [B, A], and
        // merging with [V2(30)] gives [B, A, V2]. A null list makes the other one be returned
        // unchanged.
        if (videoFolders == null) {
            return imageFolders;
        }
        if (imageFolders == null) {
            return videoFolders;
        }
        int videoCount = videoFolders.size();
        // Keys are image folder directories, and values are their indices in imageFolders. The
        // indices stay valid because imageFolders is not changed until the loop ends.
        Set<String> set = hashMap.keySet();
        ArrayList<ImageFolder> allRemoveList = new ArrayList<ImageFolder>();
        // The index only advances when nothing is removed. remove(i) shifts the next folder into
        // slot i, and videoCount shrinks to match the list's new size.
        for (int i = 0; i < videoCount; ) {
            ImageFolder videoFolder = videoFolders.get(i);
            ThumbnailBean videoBean = videoFolder.getFirstThumbnailBean();
            String dir = videoFolder.getDir();
            // A video folder in the same directory as an image folder is folded into it. Unmatched
            // video folders stay in videoFolders, still newest first.
            if (set.contains(dir)) {
                ImageFolder imageFolder = imageFolders.get(hashMap.get(dir));
                ThumbnailBean imageBean = imageFolder.getFirstThumbnailBean();
                // Only a folder whose cover date rises has to move in the order; the others keep
                // their place. On equal dates the image cover is kept.
                if (videoBean.getDate() > imageBean.getDate()) {
                    imageFolder.setFirstThumbnailBean(videoBean);
                    allRemoveList.add(imageFolder);
                }
                // The counts are added whether or not the cover changed, so the folder's size
                // covers both its images and its videos.
                imageFolder.setCount(imageFolder.getCount() + videoFolder.getCount());
                videoFolders.remove(i);
                videoCount--;
            } else {
                i++;
            }
        }
        if (allRemoveList.size() != 0) {
            // The re-covered folders are taken out, which leaves the remaining image folders in
            // their original descending order for the merge.
            imageFolders.removeAll(allRemoveList);
            // Sorted by their new cover dates, descending, because doFolderDataAlgorithm needs
            // both of its inputs in that order.
            quickSort(allRemoveList, 0, allRemoveList.size() - 1);
            return doFolderDataAlgorithm(doFolderDataAlgorithm(imageFolders, allRemoveList), videoFolders);
        } else {
            return doFolderDataAlgorithm(imageFolders, videoFolders);
        }
    }

    /**
     * 两个有序数组合并算法
     *
     * @param list1 数组1
     * @param list2 数组2
     * @return 按日期降序合并后的数组
     */
    private static ArrayList<ImageFolder> doFolderDataAlgorithm(ArrayList<ImageFolder> list1, ArrayList<ImageFolder> list2) {
        // A null list counts as empty. If one side is empty, the other list object itself is
        // returned rather than a new list, so when both are null the result is null.
        int list1Len = list1 == null ? 0 : list1.size();
        int list2Len = list2 == null ? 0 : list2.size();
        int allLen = list1Len + list2Len;
        ArrayList<ImageFolder> allList = new ArrayList<ImageFolder>(allLen);
        if (list1Len == 0) {
            return list2;
        } else if (list2Len == 0) {
            return list1;
        }
        // A standard two-way merge: k counts output slots, and i and j walk list1 and list2. Only
        // a strictly newer date picks list1, so ties take list2 first. Example: list1 dates [50,
        // 20] and list2 dates [40, 20] give 50, 40, 20 (list2), 20 (list1).
        for (int j = 0, i = 0, k = 0; k < allLen; k++) {
            if (i == list1Len) {                    //-----------如果list1已经遍历完成了，
                allList.add(list2.get(j));
                j++;
            } else if (j == list2Len) {             //-----------如果list2已经遍历完成了，
                allList.add(list1.get(i));
                i++;
            } else {
                ImageFolder imageFolder1 = list1.get(i);
                ThumbnailBean thumbnailBean1 = imageFolder1.getFirstThumbnailBean();

                ImageFolder imageFolder2 = list2.get(j);
                ThumbnailBean thumbnailBean2 = imageFolder2.getFirstThumbnailBean();
                if (thumbnailBean1.getDate() > thumbnailBean2.getDate()) {
                    allList.add(list1.get(i));
                    i++;
                } else {
                    allList.add(list2.get(j));
                    j++;
                }
            }
        }
        return allList;
    }

    /**
     * 数组排序算法（按日期降序）
     */
    public static void quickSort(ArrayList<ImageFolder> list, int p, int r) {
        // Sorts list[p..r] in place by first-thumbnail date, descending, with both bounds
        // inclusive; callers pass 0 and size - 1. Ranges of one element or fewer, such as an empty
        // list with r = -1, return at once.
        if (p < r) {
            int q = partition(list, p, r);
            quickSort(list, p, q - 1);
            quickSort(list, q + 1, r);
        }
    }

    public static int partition(ArrayList<ImageFolder> a, int p, int r) {
        // The pivot is a[p], and it leaves a hole that the two scans fill alternately: from the
        // right, the first date above the pivot moves into the hole at p, and from the left, the
        // first date below the pivot moves into the hole at r. Example: dates [30, 50, 10] with
        // p=0 and r=2. r stops at 1 (50), a[0]=50, p moves to 1, and the pivot lands at 1, giving
        // [50, 30, 10] and returning 1.
        ImageFolder xx = a.get(p);
        while (p < r) {
            while (p < r && a.get(r).getFirstThumbnailBean().getDate() <= xx.getFirstThumbnailBean().getDate()) {
                r--;
            }
            a.set(p, a.get(r));
            while (p < r && a.get(p).getFirstThumbnailBean().getDate() >= xx.getFirstThumbnailBean().getDate()) {
                p++;
            }
            a.set(r, a.get(p));
        }
        // When p meets r, everything left of p has a date of at least the pivot's and everything
        // right of it at most the pivot's, so the pivot is in its final place.
        a.set(p, xx);
        return p;
    }

    /**
     * 从media中获取图片和视频
     */
    public static ArrayList<ThumbnailBean> getThumbnailBeanFromPath(Context context, String dir) {
        // A limit of 0 keeps all videos, because the duration cap applies only when the limit is
        // positive.
        return getThumbnailBeanFromPath(context, dir, 0);
    }

    /**
     * @param limit 过滤掉时长大于limit的视频
     */
    public static ArrayList<ThumbnailBean> getThumbnailBeanFromPath(Context context, String dir, long limit) {
        // Each list is already newest first from its query, so a single merge gives one descending
        // list of images and videos.
        ArrayList<ThumbnailBean> imageList = getImageThumbnailFromPath(context, dir);
        ArrayList<ThumbnailBean> videoList = getVideoThumbnailFromPath(context, dir, limit);
        return doThumbnailBeanAlgorithm(imageList, videoList);
    }

    /**
     * Unlike getImageThumbnailBeanFromPathExcludeGif, this keeps GIFs, checks a null cursor, and
     * drops rows whose file is missing or is not an image file. The returned list is non-null.
     */
    public static ArrayList<ThumbnailBean> getImageThumbnailFromPath(Context context, String dir) {
        ContentResolver mContentResolver = context.getContentResolver();
        ArrayList<ThumbnailBean> thumbnailBeans = new ArrayList<ThumbnailBean>();
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(dir)) {
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_TAKEN,
                                ImageColumns.ORIENTATION},// columns
                        null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            } else {
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                                ImageColumns._ID, ImageColumns.DATA, ImageColumns.DATE_TAKEN,
                                ImageColumns.ORIENTATION},// columns
                        ImageColumns.DATA + " like ? ", new String[]{dir + File.separator + "%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            }

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int idxImageId = cursor.getColumnIndex(ImageColumns._ID);
                    int idxImagePath = cursor.getColumnIndex(ImageColumns.DATA);
                    int idxImageTime = cursor.getColumnIndex(ImageColumns.DATE_TAKEN);
                    cursor.getColumnIndex(ImageColumns.ORIENTATION);
                    do {
                        ThumbnailBean info = new ThumbnailBean();
                        info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                        String path = cursor.getString(idxImagePath);
                        // checkImageError checks the file system for every row. A null path makes
                        // new File throw NullPointerException, which the catch turns into an early
                        // return with the items read so far.
                        if (checkImageError(path)) {
                            continue;
                        }
                        info.setPath(path);
                        info.setDate(cursor.getLong(idxImageTime));
                        if (MediaFile.isGifFileType(info.getPath())) {
                            info.setType(MediaTypeUtil.getInstance().getTypeGif());
                        } else if (MediaFile.isJPGFileType(info.getPath())) {
                            info.setType(MediaTypeUtil.getInstance().getTypeJpg());
                        } else if (MediaFile.isPNGFileType(info.getPath())) {
                            info.setType(MediaTypeUtil.getInstance().getTypePng());
                        } else {
                            info.setType(MediaTypeUtil.getInstance().getTYPE_OTHER_IMAGE());
                        }
                        thumbnailBeans.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbnailBeans;
    }

    /**
     * The same path-prefix selection as for images, including subdirectories. The Images sort
     * constants name the same datetaken and _id columns as the video table.
     */
    private static ArrayList<ThumbnailBean> getVideoThumbnailFromPath(Context context, String dir, long limit) {
        ContentResolver mContentResolver = context.getContentResolver();
        ArrayList<ThumbnailBean> thumbnailBeans = new ArrayList<ThumbnailBean>();
        Cursor cursor = null;
        try {
            if (TextUtils.isEmpty(dir)) {
                cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                                VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_TAKEN, VideoColumns.DURATION},// columns
                        null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            } else {
                cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                                VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_TAKEN, VideoColumns.DURATION},// columns
                        VideoColumns.DATA + " like ? ", new String[]{dir + File.separator + "%"}, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");

            }
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int idxImageId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    int idxImagePath = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int idxImageTime = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                    int idxDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    do {
                        ThumbnailBean info = new ThumbnailBean();
                        info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                        String path = cursor.getString(idxImagePath);
                        if (checkVideoError(path)) {
                            continue;
                        }
                        info.setPath(path);
                        info.setDate(cursor.getLong(idxImageTime));
                        info.setType(MediaTypeUtil.getInstance().getTypeVideo());
                        long duration = cursor.getLong(idxDuration);
                        // Rows without a positive duration are skipped. Otherwise a positive limit
                        // drops longer videos, e.g. with limit 15000 a 20000 ms video is skipped.
                        if (duration <= 0) {
                            continue;
                        }
                        info.setDuration(duration);
                        if (limit > 0 && duration > limit) {
                            continue;
                        }
                        thumbnailBeans.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return thumbnailBeans;
    }

    /**
     * The same merge as doFolderDataAlgorithm but on item dates. Callers pass images as list1 and
     * videos as list2, so on equal dates the video comes first.
     */
    private static ArrayList<ThumbnailBean> doThumbnailBeanAlgorithm(ArrayList<ThumbnailBean> list1, ArrayList<ThumbnailBean> list2) {
        int list1Len = list1 == null ? 0 : list1.size();
        int list2Len = list2 == null ? 0 : list2.size();
        int allLen = list1Len + list2Len;
        ArrayList<ThumbnailBean> allList = new ArrayList<ThumbnailBean>(allLen);
        if (list1Len == 0) {
            return list2;
        } else if (list2Len == 0) {
            return list1;
        }
        for (int j = 0, i = 0, k = 0; k < allLen; k++) {
            if (i == list1Len) {//-----------如果list1已经遍历完成了，
                allList.add(list2.get(j));
                j++;
            } else if (j == list2Len) {//-----------如果list2已经遍历完成了，
                allList.add(list1.get(i));
                i++;
            } else {
                if (list1.get(i).getDate() > list2.get(j).getDate()) {
                    allList.add(list1.get(i));
                    i++;
                } else {
                    allList.add(list2.get(j));
                    j++;
                }
            }
        }
        return allList;
    }

    /**
     * Returns only videos or only images of the bucket; the overloads without the flag merge both
     * kinds.
     */
    public static ArrayList<ThumbnailBean> getThumbnailBeanFromBucketId(Context context, String buckedId, boolean video) {
        if (video) {
            return getVideoThumbnailBeanFromBucketId(context, buckedId);
        } else {
            return getImageThumbnailBeanFromBucketId(context, buckedId);
        }
    }

    public static ArrayList<ThumbnailBean> getThumbnailBeanFromPath(Context context, String dir, boolean video) {
        return getThumbnailBeanFromPath(context, dir, 0, video);
    }

    /**
     * The limit affects only the video branch; images are never filtered by it.
     */
    public static ArrayList<ThumbnailBean> getThumbnailBeanFromPath(Context context, String dir, long limit, boolean video) {
        if (video) {
            return getVideoThumbnailFromPath(context, dir, limit);
        } else {
            return getImageThumbnailFromPath(context, dir);
        }
    }

    public static ArrayList<ThumbnailBean> getThumbnailBeanFromBucketId(Context context, String buckedId) {
        // A limit of -1 is not positive, so no video is dropped for its length.
        return getThumbnailBeanFromBucketId(context, buckedId, -1L);
    }

    /**
     * Both lists come from the same bucket id and are sorted newest first, so one merge gives the
     * bucket's combined timeline.
     */
    public static ArrayList<ThumbnailBean> getThumbnailBeanFromBucketId(Context context, String buckedId, long limit) {
        ArrayList<ThumbnailBean> imageList = getImageThumbnailBeanFromBucketId(context, buckedId);
        ArrayList<ThumbnailBean> videoList = getVideoThumbnailBeanFromBucketId(context, buckedId, limit);
        return doThumbnailBeanAlgorithm(imageList, videoList);
    }

    public static ArrayList<ThumbnailBean> getImageThumbnailBeanFromBucketId(Context context, String buckedId) {
        // GIFs are included by default.
        return getImageThumbnailBeanFromBucketId(context, buckedId, true);
    }

    public static ArrayList<ThumbnailBean> getImageThumbnailBeanFromBucketId(Context context, String buckedId, boolean isShowGif) {
        ArrayList<ThumbnailBean> beans = new ArrayList<>();
        // A null or empty bucket id returns an empty list without querying. Otherwise the id is
        // bound through the "?" placeholder rather than placed in the SQL text.
        if (TextUtils.isEmpty(buckedId)) {
            return beans;
        }

        Cursor cursor = null;
        try {
            String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? ";
            String[] selectionArgs = new String[]{buckedId};
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.ORIENTATION},// columns
                    selection, selectionArgs, MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media._ID + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idxImageId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int idxImagePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int idxImageTime = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    do {
                        ThumbnailBean info = new ThumbnailBean();
                        info.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxImageId)));
                        String path = cursor.getString(idxImagePath);
                        if (checkImageError(path)) {
                            continue;
                        }
                        info.setPath(path);
                        info.setDate(cursor.getLong(idxImageTime));
                        if (MediaFile.isGifFileType(info.getPath())) {
                            // When GIFs are hidden, the row is skipped before a type is set. The
                            // continue still advances the cursor through the loop condition.
                            if (!isShowGif) {
                                continue;
                            }
                            info.setType(MediaTypeUtil.getInstance().getTypeGif());
                        } else if (MediaFile.isJPGFileType(info.getPath())) {
                            info.setType(MediaTypeUtil.getInstance().getTypeJpg());
                        } else if (MediaFile.isPNGFileType(info.getPath())) {
                            info.setType(MediaTypeUtil.getInstance().getTypePng());
                        } else {
                            info.setType(MediaTypeUtil.getInstance().getTYPE_OTHER_IMAGE());
                        }
                        beans.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    public static ArrayList<ThumbnailBean> getVideoThumbnailBeanFromBucketId(Context context, String buckedId) {
        return getVideoThumbnailBeanFromBucketId(context, buckedId, -1L);
    }

    private static ArrayList<ThumbnailBean> getVideoThumbnailBeanFromBucketId(Context context, String buckedId, long limit) {
        ArrayList<ThumbnailBean> beans = new ArrayList<>();
        if (TextUtils.isEmpty(buckedId)) {
            return beans;
        }

        Cursor cursor = null;
        try {
            // The Images BUCKET_ID constant names the same "bucket_id" column used by the video
            // table.
            String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = ? ";
            String[] selectionArgs = new String[]{buckedId};
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DATE_TAKEN, MediaStore.Video.VideoColumns.DURATION},// columns
                    selection, selectionArgs, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC, " + MediaStore.Video.VideoColumns._ID + " ASC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idxId = cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
                    int idxPath = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int idxTime = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN);
                    int idxDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    do {
                        ThumbnailBean info = new ThumbnailBean();
                        info.setUri(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getInt(idxId)));
                        String path = cursor.getString(idxPath);
                        if (checkVideoError(path)) {
                            // Missing or non-video files are logged with their path and skipped.
                            Log.d(TAG, "error video path = " + path);
                            continue;
                        }
                        info.setPath(path);
                        long duration = cursor.getLong(idxDuration);
                        // A duration of zero or less is skipped, as is one above a positive
                        // limit.
                        if (duration <= 0) {
                            continue;
                        }
                        info.setDuration(duration);
                        if (limit > 0 && duration > limit) {
                            continue;
                        }
                        // The date and type are set only for rows that pass the duration checks,
                        // since rejected rows are discarded anyway.
                        info.setDate(cursor.getLong(idxTime));
                        info.setType(MediaTypeUtil.getInstance().getTypeVideo());
                        beans.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beans;
    }

    /**
     * Returns true when the row should be skipped: the file does not exist, or MediaFile does not
     * recognise the path as an image.
     */
    private static boolean checkImageError(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return !MediaFile.isImageFile(path);
    }

    /**
     * Returns true when the row should be skipped: the file does not exist, or MediaFile does not
     * recognise the path as a video.
     */
    private static boolean checkVideoError(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        return !MediaFile.isVideoFile(path);
    }

}
