package com.meltenix.imagepicker.event;

import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus event: items were removed from an album (deleted or restored). Receivers refresh unless
 * told otherwise.
 */
public class DecodeEvent {
    private List<ThumbnailBean> thumbnailBeanList = new ArrayList<>();
    private final List<Integer> indexList = new ArrayList<>();
    private final boolean needRefresh = true;

    public List<ThumbnailBean> getThumbnailBeanList() {
        return thumbnailBeanList;
    }

    public void setThumbnailBeanList(ArrayList<ThumbnailBean> thumbnailBeanList) {
        this.thumbnailBeanList = thumbnailBeanList;
    }

    public void addIndexList(int index) {
        indexList.add(index);
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }
}
