/*
 * Lists IconEntry items as a label and an icon and reports the tapped index to a listener. Each
 * row's click handler is set at bind time with that position; it first redraws every row and then
 * calls OnItemSelect.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.bean.IconEntry;

import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder> {
    private static final String TAG = IconAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * May be null, in which case the count is zero and no rows are bound.
     */
    private ArrayList<IconEntry> mDatas;

    private OnFolderSelectListener mListener;

    public IconAdapter(Context mContext, ArrayList<IconEntry> mDatas) {
        this.mContext = mContext;
        this.mDatas = mDatas;
        mInflater = LayoutInflater.from(mContext);
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_icon, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int i) {
        IconEntry entry = mDatas.get(i);
        holder.setName(entry.getName());
        holder.setIcon(entry.getIconResId());
        // A new listener is set on every bind and replaces the one from the holder's previous
        // position, so the reported index matches the most recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only schedules the redraw. Rows rebind on the next layout pass, after the
                // listener has returned.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.OnItemSelect(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }


    public interface OnFolderSelectListener {
        void OnItemSelect(int index);
    }

    public void setOnFolderSelectListener(OnFolderSelectListener listener) {
        this.mListener = listener;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName= itemView.findViewById(R.id.tv_name);
            ivIcon= itemView.findViewById(R.id.iv_icon);
        }

        /**
         * The int is a string resource id, as TextView.setText(int) takes it, not a number to
         * display.
         */
        public void setName(int id) {
            tvName.setText(id);
        }

        public void setIcon(int icon) {
            ivIcon.setImageResource(icon);
        }
    }
}
