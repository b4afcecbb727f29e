/*
 * Holds a file path and a VIP flag, both fixed by the single constructor and exposed only through
 * read-only getters.
 */
package com.brimevex.screenrec.evt;

/**
 * 视频编辑相关的事件
 */
public class EvtVideoEdit {
    private String filePath;
    private boolean isVip = false;

    public EvtVideoEdit(String filePath, boolean vip) {
        this.filePath = filePath;
        isVip = vip;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isVip() {
        return isVip;
    }
}
