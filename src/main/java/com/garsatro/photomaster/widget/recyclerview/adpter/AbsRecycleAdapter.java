/*
 * Generic list adapter: onCreateViewHolder inflates the subclass's layout and wires one click
 * handler per item view, and onBindViewHolder marks the checked state and then calls convert.
 * Checked state lives in a SparseBooleanArray keyed by adapter position, not by bean. setData,
 * setChoiceMode and setItemChecked each call notifyDataSetChanged, so every visible row is rebound
 * with its new selected state.
 */
package com.garsatro.photomaster.widget.recyclerview.adpter;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of beans: subclasses give the item layout and bind each bean
 * through the VH helpers. Item taps go to the OnItemClickListener; with a choice mode set, a tap
 * also checks the item (single choice: checking one unchecks the others). A checked item's view is
 * in the selected state, so selector backgrounds show it.
 */
public abstract class AbsRecycleAdapter<T> extends RecyclerView.Adapter<AbsRecycleAdapter.VH> {

    /**
     * Values for setChoiceMode; any other value behaves like CHOICE_MODE_NONE for taps but still
     * lets setItemChecked record checks.
     */
    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    public interface OnItemClickListener {
        void onItemClick(int position, View itemView);
    }

    /**
     * The caller's list is stored as given, not copied, so later changes to it show after the next
     * notify.
     */
    protected List<T> mData = new ArrayList<>();
    private int choiceMode = CHOICE_MODE_NONE;
    /**
     * Keys are positions; setData leaves these entries as they are, so a check stays on the same
     * position whatever bean now sits there.
     */
    private final SparseBooleanArray checkedStates = new SparseBooleanArray();
    private OnItemClickListener onItemClickListener;

    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH holder, T bean, int position);

    public void setData(List<T> data) {
        // A null list becomes an empty one, so getItemCount and getCheckedItems never see null.
        mData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
        // Switching mode drops every check, including when switching to the same mode.
        checkedStates.clear();
        notifyDataSetChanged();
    }

    public void setItemChecked(int position, boolean checked) {
        if (choiceMode == CHOICE_MODE_NONE) {
            return;
        }
        if (choiceMode == CHOICE_MODE_SINGLE && checked) {
            // Single choice keeps at most one true entry; unchecking in single mode just stores
            // false for that position.
            checkedStates.clear();
        }
        checkedStates.put(position, checked);
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        // A position never put reads as false.
        return checkedStates.get(position);
    }

    /** The checked position in single choice mode, or -1. */
    public int getCheckedItemPosition() {
        // Keys are iterated in ascending order, so in multiple mode this gives the lowest checked
        // position: checks at 4 and 1 return 1; stored false entries are skipped.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.valueAt(i)) {
                return checkedStates.keyAt(i);
            }
        }
        return -1;
    }

    public List<T> getCheckedItems() {
        List<T> items = new ArrayList<>();
        // Only positions below mData.size() are collected, so stale checks beyond the current data
        // are ignored.
        for (int i = 0; i < mData.size(); i++) {
            if (checkedStates.get(i)) {
                items.add(mData.get(i));
            }
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        VH holder = new VH(view);
        view.setOnClickListener(v -> {
            // The position is read at click time because the holder is reused for other positions
            // after binding.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The check is updated before the listener runs, so the listener already sees the new
            // isItemChecked and getCheckedItemPosition.
            if (choiceMode == CHOICE_MODE_SINGLE) {
                setItemChecked(position, true);
            } else if (choiceMode == CHOICE_MODE_MULTIPLE) {
                setItemChecked(position, !isItemChecked(position));
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(position, v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // Selected state is set before convert, so convert may still override it.
        holder.itemView.setSelected(isItemChecked(position));
        convert(holder, mData.get(position), position);
    }

    public static class VH extends RecyclerView.ViewHolder {

        /**
         * Per-holder cache of id to view, so findViewById runs once per id per holder.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public VH(@NonNull View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            // The cast is unchecked; asking for the wrong view type fails with ClassCastException
            // where the result is assigned.
            return (V) view;
        }

        /**
         * Each setter returns the holder so calls can be chained.
         */
        public VH setText(int id, CharSequence text) {
            TextView textView = getView(id);
            textView.setText(text);
            return this;
        }

        public VH setTextColor(int id, int color) {
            TextView textView = getView(id);
            textView.setTextColor(color);
            return this;
        }

        public VH setImageResid(int id, int resId) {
            ImageView imageView = getView(id);
            imageView.setImageResource(resId);
            return this;
        }
    }
}
