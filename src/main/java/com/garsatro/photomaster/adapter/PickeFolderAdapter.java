/*
 * Lists ImageFolder names for choosing a folder and reports row taps with the adapter position.
 * notifyDataSetChanged(list) replaces the list and redraws, while setImageFiles only replaces it.
 * Binding sets only the name text, so the row's image view stays as the layout defines it.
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

import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.garsatro.photomaster.R;

import java.util.List;

public class PickeFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_IMAGE = 2;

    private LayoutInflater mInflater;

    private OnItemClickListener mItemClickListener;

    /**
     * Must be set by one of the two setters before the first layout, since the count reads it
     * directly.
     */
    private List<ImageFolder> mImageFolders;


    public PickeFolderAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }


    public void notifyDataSetChanged(List<ImageFolder> imageFolders) {
        this.mImageFolders = imageFolders;
        super.notifyDataSetChanged();
    }

    public void setImageFiles(List<ImageFolder> imageFolders) {
        this.mImageFolders = imageFolders;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(mInflater.inflate(R.layout.item_pick_folder, parent, false), mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as an ImageViewHolder, so the cast holds for
        // every row.
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.setName(mImageFolders.get(position));
    }

    @Override
    public int getItemCount() {
        return mImageFolders.size();
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnItemClickListener mItemClickListener;
        private ImageView mIvIcon;
        private TextView mTvName;

        /**
         * The listener is fixed at creation, so calling setItemClickListener after rows exist
         * reaches only holders created later.
         */
        ImageViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            mItemClickListener = itemClickListener;
            mIvIcon = itemView.findViewById(R.id.it_iv_icon);
            mTvName = itemView.findViewById(R.id.it_tv_name);
            itemView.setOnClickListener(this);
        }

        public void setData(ImageFolder imageFolder) {
        }

        public void setName(ImageFolder imageFolder) {
            mTvName.setText(imageFolder.getName());
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION while the holder is being removed, and the
            // listener receives that value unchanged.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
