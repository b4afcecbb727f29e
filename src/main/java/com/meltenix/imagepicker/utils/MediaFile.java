/*
 * Classifies a path as image, video, GIF, JPEG or PNG only by the lowercase text after its last
 * dot. Every public check runs the path through extension and compares the result against one name
 * or one of the two sets, so an empty extension matches nothing.
 */
package com.meltenix.imagepicker.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Media kind of a file, told by the extension of its name.
 */
public class MediaFile {
    private static final Set<String> IMAGES = new HashSet<>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "webp", "wbmp", "heic", "heif"));
    private static final Set<String> VIDEOS = new HashSet<>(Arrays.asList(
            "mp4", "m4v", "3gp", "3gpp", "3g2", "3gpp2", "mkv", "webm", "ts", "avi", "mov", "wmv", "asf", "flv", "mpg", "mpeg"));

    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // An empty extension comes from a missing dot, a dot that belongs to a directory name, or
        // a trailing dot. For example, "a.b/file" has its dot at index 1 and its slash at index 3,
        // so the result is empty, while "photo.JPG" gives "jpg". Locale.ROOT keeps the case
        // mapping the same in every locale.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isGifFileType(String path) {
        return "gif".equals(extension(path));
    }

    public static boolean isJPGFileType(String path) {
        String ext = extension(path);
        return "jpg".equals(ext) || "jpeg".equals(ext);
    }

    public static boolean isPNGFileType(String path) {
        return "png".equals(extension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGES.contains(extension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEOS.contains(extension(path));
    }
}
