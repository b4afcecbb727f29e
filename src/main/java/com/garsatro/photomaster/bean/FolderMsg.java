package com.garsatro.photomaster.bean;

/**
 * Asks the album tab at pos (0 photos, 1 videos) to create an album named name.
 */
public class FolderMsg {
    private final int pos;
    private final String name;

    public FolderMsg(int pos, String name) {
        this.pos = pos;
        this.name = name;
    }

    public int getPos() {
        return pos;
    }

    public String getName() {
        return name;
    }
}
