/*
 * Wraps a list of VipBean entries; the list is stored and returned as given and stays null until
 * set.
 */
package com.garsatro.photomaster.bean;

import java.util.List;

public class VipProductsBean {
    private List<VipBean> list;

    public List<VipBean> getList() {
        return list;
    }

    public void setList(List<VipBean> list) {
        this.list = list;
    }
}
