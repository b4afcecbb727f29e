/*
 * Classifies media by file extension into int type codes and offers predicates over those codes.
 * The codes come from one shared instance through getters, while getType is static, so a caller
 * can classify a path without the instance and then test the result with isGif, isImage and the
 * other checks.
 */
package com.meltenix.imagepicker.utils;

public class MediaTypeUtil {

    private static final MediaTypeUtil INSTANCE = new MediaTypeUtil();

    public static MediaTypeUtil getInstance(){
        return INSTANCE;
    }

    private MediaTypeUtil(){}

    public int getTypeGif(){return TYPE_GIF;}
    public int getTypePng(){return TYPE_PNG;}
    public int getTypeVideo(){return TYPE_VIDEO;}
    public int getTypeJpg(){return TYPE_JPG;}
    public int getTypeText(){return TYPE_TEXT;}
    /**
     * getTypeText and getTYPE_TEXT both return TYPE_TEXT.
     */
    public int getTYPE_OTHER_IMAGE(){return TYPE_OTHER_IMAGE;}
    public int getTYPE_TEXT(){return TYPE_TEXT;}

    private static final int TYPE_OTHER_IMAGE = 0;
    private static final int TYPE_GIF = 1;
    private static final int TYPE_PNG = 2;
    private static final int TYPE_JPG = 3;
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_TEXT = 5;

    public  boolean isGif(int type){
        return type == TYPE_GIF;
    }

    public  boolean isVideo(int type){
        return type == TYPE_VIDEO;
    }


    /**
     * Codes 0 to 3 count as images, so a GIF is both isGif and isImage.
     */
    public  boolean isImage(int type){
        return type == TYPE_OTHER_IMAGE ||
                type == TYPE_GIF||
                type == TYPE_PNG||
                type == TYPE_JPG;
    }

    public  boolean isText(int type){
        return type == TYPE_TEXT;
    }


    public static int getType(String path){
        String formatName = getFormatName(path);
        // Extensions compare ignoring case, so "clip.MP4" and "clip.mp4" both map to TYPE_VIDEO.
        if ("mp4".equalsIgnoreCase(formatName)){
            return TYPE_VIDEO;
        }else if ("gif".equalsIgnoreCase(formatName)){
            return TYPE_GIF;
        }else if ("jpg".equalsIgnoreCase(formatName)){
            return TYPE_JPG;
        }else if ("png".equalsIgnoreCase(formatName)){
            return TYPE_PNG;
        }else{
            return TYPE_VIDEO;
        }

    }

    /**
     * 获取文件格式名
     * @param path 文件路径
     * @return 文件的格式名
     */
    private static String getFormatName(String path) {
        String formatName = "";
        path = path.trim();
        // split takes a regex, hence the escaped dot; the text after the last dot is the
        // extension, so "a.b.png" gives "png", while a path with no dot gives an empty format
        // name.
        String[] split = path.split("\\.");
        if (split.length >= 2) {
            formatName = split[split.length - 1];
        }
        return formatName;
    }
}
