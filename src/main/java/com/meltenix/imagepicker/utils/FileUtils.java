/*
 * Wraps java.io.File operations the picker needs: deleting, creating, renaming, emptying and
 * moving files, checking existence, counting entries in PathUtils.PATH_ENCODE_ORIGINAL, and asking
 * the media scanner to index paths. Most methods swallow failures: IOExceptions are printed, and
 * the results of delete and renameTo are dropped except in renameFolder and clearFile, which
 * return them. notifySystem, deleteAllEncodeFolder and getEncodeCount depend on
 * SystemContext.mContext, directly or through PathUtils, so it must be set before they run.
 */
package com.meltenix.imagepicker.utils;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.meltenix.imagepicker.base.SystemContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    /**
     * 根据路径判断文件是否存在,存在的时候删除
     */
    public static void deleteFileIfExits(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 根据路径判断文件是否存在,存在的时候删除
     */
    public static void deleteFileIfExits(String path) {
        // A null or empty path returns without touching the file system, unlike the File overload,
        // which needs a non-null file.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }


    public static void createFile(String path) {
        // getParent is null for a bare file name, and new File(null) throws, so path must include
        // a directory part.
        String dir = new File(path).getParent();
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Deleting first lets createNewFile make a fresh empty file in place of any old one.
        file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件重命名
     */
    public static boolean renameFolder(String oldPath, String newPath) {
        File file = new File(oldPath);
        return file.renameTo(new File(newPath));
    }

    /**
     * 清空文件内容
     *
     * @param fileAsPath
     * @param cleanFileAsPath  功能,文件重命名用
     */
    public static boolean clearFile(String fileAsPath, String cleanFileAsPath) {
        File cleanFile = new File(cleanFileAsPath);
        File originFile = new File(fileAsPath);
        //重命名
        try {
            // If the rename fails, the original keeps its content and false is returned.
            if (!originFile.renameTo(cleanFile)) {
                return false;
            }
            if (!cleanFile.exists()) {
                cleanFile.createNewFile();
            }
            // Opening a FileWriter without append truncates the renamed file, so on success the
            // content is gone, only cleanFileAsPath remains, and fileAsPath no longer exists.
            FileWriter fileWriter = new FileWriter(cleanFile);
            fileWriter.write("");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static void deleteAllEncodeFolder(String num){
        // Removes the entry named num from both the encode folder and the decode temp folder.
        String encodeFolder = PathUtils.PATH_ENCODE_ORIGINAL + File.separator + num;
        String encodeTemp = PathUtils.PATH_DECODE_TEMP + File.separator + num;
        FileUtils.deleteFileIfExits(encodeFolder);
        FileUtils.deleteFileIfExits(encodeTemp);
    }

    /**
     * 通知系统更新文件
     */
    public static void notifySystem(String path) {
        // From KitKat on, MediaScannerConnection scans the storage root and then the given path,
        // both asynchronously, and only the second scan logs on completion; older versions instead
        // broadcast ACTION_MEDIA_MOUNTED for the whole external storage and ignore path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = {Environment.getExternalStorageDirectory().toString()};
            MediaScannerConnection.scanFile(SystemContext.mContext, paths, null, null);
            MediaScannerConnection.scanFile(SystemContext.mContext, new String[]{path}, null, (path1, uri) -> Log.d(TAG, "notify update :" + path1));
        } else {
            SystemContext.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

        }
    }



    /**
     * 根据路径判断文件是否存在
     */
    public static boolean isExist(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() ? true : false;
    }

    /**
     * 根据路径判断文件是否存在
     */
    public static boolean isExist(File file) {
        return file.exists();
    }


    /**
     * @return 判断文件夹下是否有指定文件
     */
    public static boolean isFileInDir(String fileName, String dirPath) {
        if (dirPath == null || TextUtils.isEmpty(dirPath) || fileName == null
                || TextUtils.isEmpty(fileName))
            return false;
        // Entries are matched by absolute path ignoring case, so an entry "A.JPG" matches fileName
        // "a.jpg"; a missing or non-directory dirPath gives false.
        File file = new File(dirPath, fileName);
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0)
                return false;
            for (File file1 : files) {
                if (file1.getAbsolutePath().equalsIgnoreCase(
                        file.getAbsolutePath())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 返回压缩文件文件夹下文件的数量
     */
    public static int getEncodeCount(){
        File encode = new File(PathUtils.PATH_ENCODE_ORIGINAL);
        if (!encode.exists()) {
            return 0;
        }
        // Counts direct entries of any kind, files and subfolders alike; a missing folder, a
        // non-directory or a null listing all give 0.
        if(encode.isDirectory()){
            File[] files = encode.listFiles();
            if (files != null){
                return files.length;
            }
        }
        return 0;
    }


    /**
     * 移动文件
     * @param oldPath
     * @param newPath
     */
    public static void moveFile(String oldPath,String newPath){
        // newPath is the destination directory, and the moved file keeps its name.
        File oldFile = new File(oldPath);
        String fileName = oldFile.getName();
        Log.e(TAG, "moveFile ,name:" + fileName);
        // Only regular files move, so a directory or a missing oldPath does nothing; an existing
        // target is left untouched and a toast reports it.
        if (oldFile.isFile()) {
            File newFile = new File(newPath, fileName);
            if (newFile.exists()) {
                ToastUtils.showShort("文件"+fileName+"已存在!");
            } else {
                oldFile.renameTo(newFile);
                Log.d(TAG, "移动文件" + fileName + "成功");
            }
        }
    }

}
