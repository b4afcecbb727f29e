package com.brimevex.water.model;

/**
 * One palette entry: its position and its colour string ("#RRGGBB").
 */
public class ColorBrand {

    private final int id;
    private final String value;

    public ColorBrand(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
