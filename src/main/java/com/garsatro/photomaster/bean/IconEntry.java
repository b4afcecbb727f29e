package com.garsatro.photomaster.bean;

/**
 * One row of IconAdapter: a string resource id for its label and a drawable resource id for its
 * icon.
 */
public class IconEntry {
    private final int name;
    private final int iconResId;

    public IconEntry(int name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }
}
