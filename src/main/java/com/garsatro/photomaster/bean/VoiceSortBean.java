/*
 * Describes one sort entry: a name, a subtitle, a numeric op id and an image id, all set by the
 * constructor and changeable through setters.
 */
package com.garsatro.photomaster.bean;

public class VoiceSortBean {
    private String sortName;
    private String subTitle;
    private int opId;
    private int imgId;

    /**
     * Parameter order is opId, sortName, subTitle, imgId, unlike the field order; swapping the two
     * ints or the two strings still compiles, so callers must match this order.
     */
    public VoiceSortBean(int opId, String sortName, String subTitle, int imgId) {
        this.opId = opId;
        this.sortName = sortName;
        this.subTitle = subTitle;
        this.imgId = imgId;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getOpId() {
        return opId;
    }

    public void setOpId(int opId) {
        this.opId = opId;
    }
}
