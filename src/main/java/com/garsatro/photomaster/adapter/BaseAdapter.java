/*
 * Holds a typed item list and a Context for RecyclerView adapters, so subclasses supply only
 * holder creation and binding. The list is the one passed in, and addAll and clearAll change it in
 * place without notifying the RecyclerView.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T ,  VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> list;
    protected Context context;

    public BaseAdapter(List<T> list,Context context) {
        this.list = list;
        this.context=context;
    }

    /**
     * Starts a new list when none was given, so items can be added to an adapter built with null.
     */
    public void addAll(List<T> list) {
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.addAll(list);
    }

    public void clearAll() {
        if (list != null) {
            list.clear();
        }
    }

    public boolean isEmpty() {
        return list == null || list.size() == 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent);
    }

    public abstract VH createItemHolder(ViewGroup parent);

}
