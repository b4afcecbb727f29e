/*
 * Carries the parameters for encrypting or decrypting one file: the source path, the album path,
 * the output path, the thumbnail path, the size, the offset and a time stamp. It is a plain holder
 * with a get and set pair for every instance field and no checks of its own. The three
 * constructors fill different fields and leave the rest at defaults, so which values a bean starts
 * with depends on the constructor that built it.
 */
package com.meltenix.imagepicker.dbHelper.bean;

public class EncryptBean {

    /**
     * 加密参数：包含源图片路径和变量
     *
     */

    private static final String TAG = EncryptBean.class.getName();

    private String originalPath;

    private String albumPath;

    private String encodePath;

    private String tempPath;

    private int originalOffset;

    private long originalSize;

    private long encodeTimeMills;

    /**
     * Suited to a file that is not yet encrypted: both output paths start as empty strings and
     * originalOffset stays at 0.
     */
    public EncryptBean(long originalSize, long encodeTimeMills, String originalPath, String albumPath) {

        this.encodePath         = "";
        this.tempPath           = "";
        this.originalSize       = originalSize;
        this.encodeTimeMills    = encodeTimeMills;
        this.originalPath       = originalPath;
        this.albumPath          = albumPath;
    }


    /**
     * 构造方法
     *
     * @param tempPath      加密的缩略图路径
     * @param encodePath    加密的图片路径
     * @param originalPath  原图片路径
     * @param encodeTimeMills   加密解密时间戳
     */
    public EncryptBean(String tempPath, String encodePath, String originalPath, long encodeTimeMills,
                       String albumPath) {

        // originalSize and originalOffset are not passed in, so they stay at 0 and originalPath
        // can be null if the caller gives null.
        this.encodePath = encodePath;
        this.tempPath = tempPath;
        this.originalPath = originalPath;
        this.encodeTimeMills = encodeTimeMills;
        this.albumPath = albumPath;
    }

    /**
     * Sets every String field to "" rather than null, so the getters return null only after a
     * setter is given null; encodeTimeMills stays at 0.
     */
    public EncryptBean() {

        originalPath    = "";
        albumPath       = "";
        encodePath      = "";
        tempPath        = "";
        originalOffset  = 0;
        originalSize    = 0;
    }

    public int getOriginalOffset() {

        return originalOffset;
    }

    public void setOriginalOffset(int originalOffset) {

        this.originalOffset = originalOffset;
    }

    public long getOriginalSize() {

        return originalSize;
    }

    public void setOriginalSize(long originalSize) {

        this.originalSize = originalSize;
    }

    public long getEncodeTimeMills() {

        return encodeTimeMills;
    }

    public void setEncodeTimeMills(long encodeTimeMills) {

        this.encodeTimeMills = encodeTimeMills;
    }

    public String getOriginalPath() {

        return originalPath;
    }

    public void setOriginalPath(String originalPath) {

        this.originalPath = originalPath;
    }

    public String getAlbumPath() {

        return albumPath;
    }

    public void setAlbumPath(String albumPath) {

        this.albumPath = albumPath;
    }

    public String getEncodePath() {

        return encodePath;
    }

    public void setEncodePath(String encodePath) {

        this.encodePath = encodePath;
    }

    public String getTempPath() {

        return tempPath;
    }

    public void setTempPath(String tempPath) {

        this.tempPath = tempPath;
    }

}
