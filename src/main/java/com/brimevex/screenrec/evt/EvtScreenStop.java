/*
 * Wraps a single file path that is set once at construction and can only be read afterwards.
 */
package com.brimevex.screenrec.evt;

public class EvtScreenStop {
    private String filePath;

    public EvtScreenStop(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
