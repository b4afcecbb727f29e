package com.garsatro.photomaster.bean;

import org.litepal.crud.LitePalSupport;

/**
 * A note row: its owner's user id, title, content and creation time (ms).
 */
public class NoteBean extends LitePalSupport {
    private String user;
    private String title;
    private String content;
    private long time;

    // LitePal builds rows read back from the table through this constructor.
    public NoteBean() {
    }

    public NoteBean(String user, String title, String content, long time) {
        this.user = user;
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }
}
