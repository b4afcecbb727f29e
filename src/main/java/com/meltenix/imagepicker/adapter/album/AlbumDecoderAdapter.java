/*
 * Shows a list of ThumbnailBean items in a RecyclerView, decoding each item's image through
 * EncryptUtils before display. Each bind starts a decode; on success the decoded temp path is
 * loaded with Glide on the UI thread, but only if the holder is still bound to the same item. A
 * select mode shows a per-row icon that reflects each item's checked flag; outside it that icon is
 * hidden. Row clicks go to the registered OnItemClickListener. refresh swaps the whole list and
 * rebinds, while setData appends to the current list.
 */
package com.meltenix.imagepicker.adapter.album;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meltenix.imagepicker.R;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.EncryptUtils;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.widget.circle.CircleView;

import java.util.ArrayList;

public class AlbumDecoderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = AlbumDecoderAdapter.class.getSimpleName();

    private static final int TYPE_BUTTON = 0x001;
    private static final int TYPE_IMAGE = 0x002;

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<ThumbnailBean> mImages;

    //默认不是选择模式
    private boolean mSelectMode = false;
    /**
     * Only read in onCreateViewHolder, so a change affects holders created afterwards, not rows
     * already inflated.
     */
    private boolean isVideo = false;

    private OnItemClickListener mItemClickListener;
    private OnAddListener mAddPhotoClickListener;

    /**
     * Starts with an empty list so setData can append before any refresh.
     */
    public AlbumDecoderAdapter(Context context) {
        mContext = context;
        mImages = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Rebinds every row so each one shows or hides its select icon at once.
     */
    public void setSelectMode(boolean isSelectMode) {
        mSelectMode = isSelectMode;
        notifyDataSetChanged();
    }

    /**
     * Only changes the flags; rows show the new state on their next bind.
     */
    public void setCheckedStatus(boolean status) {
        for (ThumbnailBean image : mImages) {
            image.setChecked(status);
        }
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * position indexes mImages directly, so a value outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public void setSingleCheckSatus(int position,boolean status) {
        mImages.get(position).setChecked(status);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.adapter_decode_item,
                parent, false);
        ImageView viewById = view.findViewById(R.id.iv_select);
        // This first icon is replaced in onBindViewHolder by whichever icon the current mode
        // needs.
        viewById.setImageResource(R.mipmap.icon_delete_press);

        CircleView mCircleView = view.findViewById(R.id.iv_image);
        // The placeholder stays visible until a successful decode loads the real image over it.
        if (isVideo){
            mCircleView.setImageResource(R.mipmap.icon_home_video);
        }else{
            mCircleView.setImageResource(R.mipmap.icon_home_album);
        }
        ImageViewHolder holder = new ImageViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {

        // The cast holds because onCreateViewHolder only ever creates ImageViewHolder.
        final AlbumDecoderAdapter.ImageViewHolder imageHolder = (AlbumDecoderAdapter.ImageViewHolder) holder;
        final ThumbnailBean image = getImage(position);
        // Recorded before the decode starts so the later callback can check which item this holder
        // shows.
        imageHolder.boundImage = image;

        // Each bind starts a new decode. On success, the image is loaded from the decoded temp
        // path into the same holder's view, if the holder still shows this item.
        EncryptUtils.loadEncodeImage(mContext,image, imageHolder.ivImage, new Listeners.DecodeListener() {
            @Override
            public void onDecodeStart() {
                Log.d(TAG, "onDecodeStart");
            }

            @Override
            public void onDecodeSuccess(EncryptBean values) {
                // When the context is not an Activity, a successful decode loads nothing into the
                // row.
                if (mContext instanceof Activity){
                    ((Activity) mContext).runOnUiThread(()->{
                        // Reference comparison: if the holder was recycled for item B while item A
                        // was still decoding, A's result is dropped instead of overwriting B's
                        // image.
                        if (imageHolder.boundImage != image) {
                            return;
                        }
                        Glide.with(mContext)
                                .load(values.getTempPath())
                                .into(imageHolder.ivImage);
                    });
                }
            }

            @Override
            public void onDecodeFailed(String msg) {
                Log.d(TAG, "onDecodeFailed : msg" + msg);
            }
        });

        // For example, a checked item in select mode gets a visible icon_delete_press; an
        // unchecked one gets icon_delete.
        if (mSelectMode) {
            imageHolder.setVisible(true);
            imageHolder.setItemSelect(image.isChecked());
        } else {
            imageHolder.setVisible(false);
            imageHolder.setImage(R.mipmap.icon_delete);
        }

        imageHolder.itemView.setOnClickListener(v -> {
            if (mItemClickListener != null) {
                imageHolder.getAdapterPosition();
                // Passes the position captured when this row was bound, not a value read at click
                // time.
                mItemClickListener.OnItemClick(imageHolder, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 both for an empty list and for a null one, which refresh(null) can set.
        if (mImages != null && mImages.size() != 0) {
            return mImages.size();
        } else return 0;
    }

    public ArrayList<ThumbnailBean> getData() {
        // Hands out the adapter's own list, so a caller's changes alter what the adapter shows.
        return mImages == null ? null : mImages;
    }

    /**
     * Keeps the caller's list object itself, so later edits to it change this adapter's data.
     */
    public void refresh(ArrayList<ThumbnailBean> data) {
        mImages = data;
        notifyDataSetChanged();
    }


    /**
     * Unlike refresh, this triggers no rebind here.
     */
    public void setData(ArrayList<ThumbnailBean> d) {
        mImages.addAll(d);
    }


    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        CircleView ivImage;
        ImageView ivSelectIcon;
        /**
         * The item last bound to this holder, compared by reference in the decode callback.
         */
        ThumbnailBean boundImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivSelectIcon = itemView.findViewById(R.id.iv_select);
        }

        public void setImage(int resId) {
            ivSelectIcon.setImageResource(resId);
        }

        public void setVisible(boolean visible) {
            if (visible) {
                ivSelectIcon.setVisibility(View.VISIBLE);
            } else {
                // GONE also removes the icon's space from the layout, unlike INVISIBLE.
                ivSelectIcon.setVisibility(View.GONE);
            }
        }

        public void setItemSelect(boolean isSelect) {
            if (isSelect) {
                ivSelectIcon.setImageResource(R.mipmap.icon_delete_press);
            } else {
                ivSelectIcon.setImageResource(R.mipmap.icon_delete);
            }
        }
    }

    /**
     * Loads the video or album icon at creation and reports clicks to OnAddListener as position 0.
     */
    private static class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final OnAddListener onItemClick;
        private ImageView imageView;

        ButtonViewHolder(View itemView,boolean isVideo, Context context, OnAddListener onItemClick) {
            super(itemView);
            imageView = itemView.findViewById(R.id.it_iv_icon);
            this.onItemClick = onItemClick;
            itemView.setOnClickListener(this);
            Glide.with(context).load(isVideo?R.mipmap.icon_home_video:R.mipmap.icon_home_album).into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (onItemClick != null) {
                // Reacts only to clicks on the root item view, not on its children.
                if (v == itemView) {
                    onItemClick.onItemClick(v, 0);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(ImageViewHolder holder, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    private ThumbnailBean getImage(int position) {
        return mImages.get(position);
    }

    public void setAddClickListener(OnAddListener addPhotoClickListener) {
        this.mAddPhotoClickListener = addPhotoClickListener;
    }

    public interface OnAddListener {
        void onItemClick(View v, int position);
    }
}
