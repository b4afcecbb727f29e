/*
 * Shows one row per ImageFolder with its name, item count and a round thumbnail, and reports row
 * and more-button clicks with the adapter position. Binding calls setName, setCount and then
 * setData. setData picks a thumbnail bean and hands it to EncryptUtils.loadEncodeThumb, and the
 * callback loads the decoded temp file into the icon. The chosen bean is recorded through
 * ThumbMd5Util under a key built from the folder dir, so later binds look for that bean first and
 * otherwise fall back to the folder's first bean. The video flag only changes the placeholder icon
 * and is copied into each holder when the holder is created.
 */
package com.garsatro.photomaster.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ImageFolder;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.EncryptUtils;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.Base64Helper;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.ThumbMd5Util;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.circle.CircleView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = FolderAdapter.class.getSimpleName();
    private static final int TYPE_BUTTON = 1;
    private static final int TYPE_IMAGE = 2;

    private LayoutInflater mInflater;

    private OnItemClickListener mItemClickListener;

    private List<String> mFolders;
    private List<ImageFolder> mImageFolders;

    /**
     * Read only in onCreateViewHolder, so changing it after holders exist does not affect those
     * holders.
     */
    private boolean isVideo = false;
    private Context context;

    public FolderAdapter(Context context) {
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
     * Replaces the folder list and redraws every row. setImageFiles replaces the list without a
     * redraw, so the caller must notify afterwards.
     */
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
        return new ImageViewHolder(context, mInflater.inflate(R.layout.item_per_folder, parent, false), isVideo, mItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageViewHolder viewHolder = (ImageViewHolder) holder;
        viewHolder.setName(mImageFolders.get(position));
        viewHolder.setCount(mImageFolders.get(position));
        viewHolder.setData(mImageFolders.get(position));
    }

    /**
     * The count reads the list directly, so one of the two setters must supply it before the
     * RecyclerView first lays out.
     */
    @Override
    public int getItemCount() {
        return mImageFolders.size();
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private boolean isVideo = false;
        /**
         * Fixed when the holder is created, so a listener set later reaches only holders created
         * after it.
         */
        private final OnItemClickListener mItemClickListener;
        private CircleView mIvIcon;
        private TextView mTvName;
        private TextView mTvCount;
        private ImageView mIvMore;
        private Context context;
        /**
         * Dir of the folder last bound to this holder. The asynchronous decode callbacks compare
         * against it so that a recycled holder is not painted with another folder's thumbnail.
         */
        private String mBoundDir;

        ImageViewHolder(Context context, View itemView, boolean isVideo, OnItemClickListener itemClickListener) {
            super(itemView);
            this.context = context;
            mItemClickListener = itemClickListener;
            this.isVideo = isVideo;
            mIvIcon = itemView.findViewById(R.id.it_iv_icon);
            mTvName = itemView.findViewById(R.id.it_tv_name);
            mTvCount = itemView.findViewById(R.id.it_tv_num);
            mIvMore = itemView.findViewById(R.id.it_iv_more);
            itemView.setOnClickListener(this);
            mIvMore.setOnClickListener(this);
        }

        public void setListener(){
            mIvMore.setOnClickListener(this);
        }

        public void setData(ImageFolder imageFolder) {
            // Set before the empty check, so a pending decode for the previous folder stops
            // matching even when this folder only shows a placeholder.
            mBoundDir = imageFolder.getDir();
            ArrayList<ThumbnailBean> images = imageFolder.getData();
            if (null == images || images.size() == 0) {
                Glide.with(context).load(isVideo ? R.mipmap.icon_home_video : R.mipmap.icon_home_album).into(mIvIcon);
                return;
            }
            // The value stored for this dir is looked up under the encoded dir, decoded, encoded
            // again and prefixed with PATH_DECODE_TEMP. A bean matches only when its own temp path
            // equals that string, ignoring case.
            String dir = imageFolder.getDir();
            String md5Name = MD5Utils.encode(dir);
            String thumb = ThumbMd5Util.getThumb(md5Name, "");
            String encodePath = MD5Utils.encode(Base64Helper.decode(thumb));
            String tempPath = PathUtils.PATH_DECODE_TEMP  + encodePath;

            Log.d(TAG, "dir :" + dir);
            Log.d(TAG, "thumb :" + thumb);

            boolean isFind = false;
            // Nothing is stored for this dir yet, so the first bean is used.
            if (TextUtils.isEmpty(thumb)) {
                fetchThumbFromCache(images, dir);
                return;
            }

            if (imageFolder.getData() == null || imageFolder.getData().size() == 0) {
                return;
            }

            for (ThumbnailBean thumbnailBean : imageFolder.getData()) {
                if (tempPath.equalsIgnoreCase(thumbnailBean.getTempPath())) {
                    getThumb(thumbnailBean, dir);
                    isFind = true;
                    break;
                }
            }

            // No bean carries the stored temp path, so the first bean is used instead.
            if (!isFind) {
                fetchThumbFromCache(images, dir);
            }
            return;
        }

        /**
         * Uses the list's first bean. A null first element leaves the icon unchanged.
         */
        private void fetchThumbFromCache(ArrayList<ThumbnailBean> images, String dir) {
            if (images != null && images.size() > 0) {
                ThumbnailBean bean = images.get(0);
                if (bean == null) {
                    return;
                }
                getThumb(bean, dir);
            }
        }

        /**
         * EncryptUtils does the decoding. Success is handled only when the context is an Activity:
         * on its UI thread the temp file is loaded and the bean's original path is recorded for
         * this dir.
         */
        private void getThumb(ThumbnailBean bean, String dir) {
            EncryptUtils.loadEncodeThumb(context, bean, mIvIcon, dir, new Listeners.DecodeListener() {
                @Override
                public void onDecodeStart() {
                    Log.d("FolderAdapter", "onDecodeStart");
                }

                @Override
                public void onDecodeSuccess(EncryptBean encryptBean) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> {
                            if (TextUtils.equals(dir, mBoundDir)) {
                                Glide.with(context).load(encryptBean.getTempPath()).into(mIvIcon);
                            }
                            // Saved even when the holder has since been rebound, so the next bind
                            // of this dir finds the same bean first.
                            ThumbMd5Util.saveThumb(MD5Utils.encode(dir), Base64Helper.encode(encryptBean.getOriginalPath()));
                        });
                    }
                }

                @Override
                public void onDecodeFailed(String message) {
                    Log.d("FolderAdapter", "onDecodeFailed :" + message);
                    // Failure shows the album icon, in video mode too, while the row still shows this folder.
                    if (TextUtils.equals(dir, mBoundDir)) {
                        Glide.with(context).load(R.mipmap.icon_home_album).into(mIvIcon);
                    }
                }
            });
        }

        public void setName(ImageFolder imageFolder) {
            mTvName.setText(imageFolder.getName());
        }

        /**
         * The count text is the folder's getCount as a plain decimal string.
         */
        public void setCount(ImageFolder imageFolder) {
            if (isVideo) {
                mTvCount.setText(imageFolder.getCount() + "");
            } else {
                mTvCount.setText(imageFolder.getCount() + "");
            }
        }

        /**
         * The row and the more button both land here, and the listener tells them apart by the
         * view passed in. The position can be RecyclerView.NO_POSITION while the holder is being
         * removed.
         */
        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
