package com.garsatro.photomaster.bean;

/**
 * One VIP plan of VipProductsBean's list: its title, its price and the original price it is
 * marked down from (prices as text with two decimals, e.g. "68.00").
 */
public class VipBean {
    private String title;
    private String price;
    private String oriPrice;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getOriPrice() {
        return oriPrice;
    }
}
