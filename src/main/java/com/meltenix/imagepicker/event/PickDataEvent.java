package com.meltenix.imagepicker.event;

import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;

import java.util.List;

/**
 * EventBus event from the media picker to the vault: the items picked for encryption.
 */
public class PickDataEvent {
    private List<ThumbnailBean> thumbnailBeanList;

    public PickDataEvent(List<ThumbnailBean> thumbnailBeanList) {
        this.thumbnailBeanList = thumbnailBeanList;
    }

    public List<ThumbnailBean> getThumbnailBeanList() {
        return thumbnailBeanList;
    }
}
