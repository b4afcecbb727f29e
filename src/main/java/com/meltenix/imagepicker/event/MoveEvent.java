package com.meltenix.imagepicker.event;

import java.util.ArrayList;

/**
 * EventBus event: items were moved to another album.
 */
public class MoveEvent {
    private ArrayList<String> paths;

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
