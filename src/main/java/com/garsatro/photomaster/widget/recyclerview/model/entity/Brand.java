package com.garsatro.photomaster.widget.recyclerview.model.entity;

/**
 * One VIP package: its config id (sent with the order), title, sale price and original price.
 */
public class Brand {

    private final String config_id;
    private final String title;
    private final String price;
    private final String origin;

    public Brand(String config_id, String title, String price, String origin) {
        this.config_id = config_id;
        this.title = title;
        this.price = price;
        this.origin = origin;
    }

    public String getConfig_id() {
        return config_id;
    }

    public String getTitle() {
        return title;
    }

    /** The price paid. */
    public String getSale() {
        return price;
    }

    public String getOrigin() {
        return origin;
    }
}
