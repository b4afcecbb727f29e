/*
 * Binds NoteBean items from the BaseAdapter list into rows that show title, date and content. A
 * row tap and a more-button tap go to two separate callbacks. addInfoList, setDataList and
 * clearData change the list in place and do not notify the RecyclerView, so callers must refresh
 * it afterwards.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.NoteBean;
import com.garsatro.photomaster.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends BaseAdapter<NoteBean,NoteAdapter.ItemHolder> {

    private static final String TAG = NoteAdapter.class.getSimpleName();

    private OnItemClickCallback onItemClickCallback;

    public NoteAdapter(List<NoteBean> list, Context context) {
        super(list, context);
    }

    @Override
    public ItemHolder createItemHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        NoteBean bean = list.get(position);
        holder.isTvTitle.setText(bean.getTitle());
        // Only a day-level pattern is passed, so the row shows no time of day.
        holder.isTvTime.setText(DateUtils.longToString(bean.getTime(), "yyyy-MM-dd"));
        holder.isTvContent.setText(bean.getContent());
        // The handler reads onItemClickCallback at tap time, so a callback set after binding still
        // applies.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickCallback != null) {
                onItemClickCallback.OnItemClick(bean);
            }
        });
        // The delete callback is passed by value here, so setOnDeleteCallback reaches only rows
        // bound after it is called.
        holder.setDeleteListener(onDeleteCallback, bean);
    }

    class ItemHolder extends RecyclerView.ViewHolder{
        private TextView isTvContent;
        private TextView isTvTitle;
        private TextView isTvTime;
        private ImageView ivMore;

        ItemHolder(View v) {
            super(v);
            isTvContent = v.findViewById(R.id.tv_content);
            isTvTitle = v.findViewById(R.id.tv_title);
            isTvTime = v.findViewById(R.id.tv_time);
            ivMore=v.findViewById(R.id.iv_more);
        }


        /**
         * The bean is captured for this bind. A recycled holder gets a new listener with its new
         * bean on its next bind.
         */
        public void setDeleteListener(OnDeleteCallback onDeleteCallback, NoteBean bean) {
            ivMore.setOnClickListener(view -> {
                if (onDeleteCallback != null) {
                    onDeleteCallback.OnDelete(bean, view);
                }
            });
        }
    }


    public void addInfoList(List<NoteBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list.addAll(list);
    }

    /**
     * Clears first, so a null or empty argument leaves the adapter with no notes.
     */
    public void setDataList(List<NoteBean> list){
        this.list.clear();
        if (list == null) {
            list = new ArrayList<>();
        }
        this.list.addAll(list);
    }

    /**
     * Returns the number of notes, zero when the list is null, not the notes themselves.
     */
    public int getData() {
        return list == null ? 0 : list.size();
    }


    public void clearData() {
        list.clear();
    }


    public interface OnDeleteCallback {
        void OnDelete(NoteBean bean, View view);
    }

    private OnDeleteCallback onDeleteCallback;

    public OnDeleteCallback getOnDeleteCallback() {
        return onDeleteCallback;
    }

    public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
        this.onDeleteCallback = onDeleteCallback;
    }

    public interface OnItemClickCallback {
        void OnItemClick(NoteBean noteBean);
    }

    public OnItemClickCallback getOnItemClickCallback() {
        return onItemClickCallback;
    }

    public void setOnItemClickCallback(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }
}
