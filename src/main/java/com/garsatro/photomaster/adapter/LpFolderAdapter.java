/*
 * Shows one row per LpThumbnailBean with its name, a duration and size line, and a round icon. It
 * reports clicks on the row and on its icon, edit, share and delete views with the adapter
 * position. Binding calls setName, setCount and setData on a holder that was created with the
 * adapter's video flag as it stood at that time.
 */
package com.garsatro.photomaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.circle.CircleView;
import com.brimevex.screenrec.bean.LpThumbnailBean;

import java.text.DecimalFormat;
import java.util.List;

public class LpFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_IMAGE = 2;

    private LayoutInflater mInflater;

    private OnItemClickListener mItemClickListener;

    private List<LpThumbnailBean> mImageFolders;

    /**
     * Copied into each holder at creation, so a later change reaches only holders created
     * afterwards.
     */
    private boolean isVideo = false;
    private Context context;

    public LpFolderAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }


    /**
     * Replaces the list and redraws. setImageFiles only replaces it and leaves the notify to the
     * caller.
     */
    public void notifyDataSetChanged(List<LpThumbnailBean> imageFolders) {
        this.mImageFolders = imageFolders;
        super.notifyDataSetChanged();
    }

    public void setImageFiles(List<LpThumbnailBean> imageFolders) {
        this.mImageFolders = imageFolders;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(context, mInflater.inflate(R.layout.item_per_lp, parent, false), isVideo, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        LpThumbnailBean bean = mImageFolders.get(position);
        viewHolder.setName(bean);
        viewHolder.setCount(bean);
        viewHolder.setData(bean);
    }

    /**
     * Reads the list directly, so one of the two setters must supply it before the first layout.
     */
    @Override
    public int getItemCount() {
        return mImageFolders.size();
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private boolean isVideo = false;
        /**
         * Fixed at creation, so a listener set later reaches only holders created after it.
         */
        private final OnItemClickListener mItemClickListener;
        private CircleView mIvIcon;
        private TextView mTvName;
        private TextView mTvCount;
        private RelativeLayout mIvEdit;
        private RelativeLayout mIvShare;
        private RelativeLayout mIvDelete;
        private Context context;

        ImageViewHolder(Context context, View itemView, boolean isVideo, OnItemClickListener itemClickListener) {
            super(itemView);
            this.context = context;
            mItemClickListener = itemClickListener;
            this.isVideo = isVideo;
            mIvIcon = itemView.findViewById(R.id.it_iv_icon);
            mTvName = itemView.findViewById(R.id.it_tv_name);
            mTvCount = itemView.findViewById(R.id.it_tv_num);
            mIvEdit = itemView.findViewById(R.id.it_iv_edit);
            mIvShare = itemView.findViewById(R.id.it_iv_share);
            mIvDelete = itemView.findViewById(R.id.it_iv_delete);
            // Every clickable child and the row itself share onClick, so the listener must tell
            // them apart by the view passed in.
            itemView.setOnClickListener(this);
            mIvIcon.setOnClickListener(this);
            mIvEdit.setOnClickListener(this);
            mIvShare.setOnClickListener(this);
            mIvDelete.setOnClickListener(this);
        }

        public void setListener() {
            mIvEdit.setOnClickListener(this);
        }

        public void setData(LpThumbnailBean bean) {
            if (bean == null || bean.getPath() == null) {
                Glide.with(context).load(isVideo ? R.mipmap.icon_home_video : R.mipmap.icon_home_album).into(mIvIcon);
            } else {
                // Outside video mode the path is ignored, and the album icon is shown even for a
                // bean that has a path.
                Glide.with(context).load(isVideo ? bean.getPath() : R.mipmap.icon_home_album).into(mIvIcon);
            }
        }

        public void setName(LpThumbnailBean bean) {
            mTvName.setText(bean.getName());
        }

        public void setCount(LpThumbnailBean bean) {
            // getDuration is stored in whole seconds. Hours appear only when nonzero. For example,
            // 3,725 gives "01:02:05" and 125 gives "02:05".
            String sizeText = formatFileSize(bean.getFileSize());
            long seconds = bean.getDuration();
            long hours = seconds / 3600;
            seconds = seconds % 3600;
            long minutes = seconds / 60;
            seconds = seconds % 60;
            String durationText;
            if (hours != 0) {
                durationText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                durationText = String.format("%02d:%02d", minutes, seconds);
            }
            // The two parts are joined with a space, so 125 seconds and 1,536 bytes give "02:05
            // 1.50KB".
            mTvCount.setText(durationText + " " + sizeText);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // The position can be RecyclerView.NO_POSITION while the holder is being removed.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    /**
     * Picks the unit by dividing by 1024, 1024² or 1024³ and keeps two decimals. For example,
     * 1,536 gives 1.5 and so "1.50KB", and 1,048,576 gives "1.00MB".
     */
    private static String formatFileSize(long fileS) {
        // The pattern has no integer digit before the point, but for positive sizes every quotient
        // here is at least 1, so a leading digit always appears. The decimal separator follows the
        // default locale.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Without this branch, zero would format as ".00B" under the "#.00" pattern.
        if (fileS == 0) {
            return "0B";
        }
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
