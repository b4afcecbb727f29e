/*
 * Decodes one stored item and shows it in whichever of three views fits its type, hiding the
 * unused ones. Decoding is asynchronous, so each listener updates views through the activity's UI
 * thread and skips the update once the fragment has no activity. A VideoViewHolder exists only for
 * videos; the host can call pause, and onDestroy stops and releases it. setData replaces the item,
 * but the change shows only the next time the view is created.
 */
package com.garsatro.photomaster.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.github.chrisbanes.photoview.PhotoView;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.EncryptUtils;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.utils.MediaTypeUtil;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.widget.VideoViewHolder;

/**
 * Shows one ThumbnailBean. GIFs go to a PhotoView through Glide, other images to a
 * SubsamplingScaleImageView, and videos to a VideoView. setData must be called before the view is
 * first created, because onCreateView reads mThumbnailBean unconditionally; a recreated fragment
 * reads it back from its saved state.
 */
public class PreviewFragment extends Fragment {
    private Context mContext;
    private ThumbnailBean mThumbnailBean;
    private static final String TAG = PreviewFragment.class.getSimpleName();
    private static final String KEY_BEAN = "thumbnail_bean";
    private VideoViewHolder mVideoViewHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the Glide call in the GIF listener, which runs later and outside this method.
        mContext = getContext();
        // A fragment the system recreates gets its item back from the saved state.
        if (mThumbnailBean == null && savedInstanceState != null) {
            mThumbnailBean = savedInstanceState.getParcelable(KEY_BEAN);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The bean is written as a Parcelable so onCreate can restore it after the system
        // recreates the fragment.
        outState.putParcelable(KEY_BEAN, mThumbnailBean);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_album_preview, container, false);
        SubsamplingScaleImageView imageView = inflate.findViewById(R.id.id_iv_image);
        imageView.setMinimumScaleType(3);
        PhotoView gifView = inflate.findViewById(R.id.id_iv_image_gif);
        VideoView videoView = inflate.findViewById(R.id.id_video_view);
        ImageView ivController = inflate.findViewById(R.id.id_iv_video_controller);
        // The GIF and other-image branches each hide the view they don't use; the video branch
        // hides both image views.
        if (MediaTypeUtil.getInstance().isImage(mThumbnailBean.getType())) {
            //图片单独处理
            if (MediaTypeUtil.getInstance().isGif(mThumbnailBean.getType())) {
                //gif
                EncryptUtils.loadEncodeImage(getContext(), mThumbnailBean, gifView, new Listeners.DecodeListener() {
                    @Override
                    public void onDecodeStart() {
                        Log.d(TAG, "onDecodeStart");
                    }

                    @Override
                    public void onDecodeSuccess(EncryptBean bean) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // getActivity can be null once the fragment is detached, and the
                            // decoded GIF is then not shown.
                            activity.runOnUiThread(() -> Glide.with(mContext).load(bean.getTempPath()).into(gifView));
                        }
                    }

                    @Override
                    public void onDecodeFailed(String msg) {
                        Log.d(TAG, "onDecodeFailed : msg" + msg);
                    }
                });
                imageView.setVisibility(View.GONE);
            } else {
                //other image
                EncryptUtils.loadBigImage(getContext(), mThumbnailBean, imageView, new Listeners.DecodeListener() {
                    @Override
                    public void onDecodeStart() {
                        Log.d(TAG, "onDecodeStart");
                    }

                    @Override
                    public void onDecodeSuccess(EncryptBean bean) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Loads the decoded temp file into the scalable view on the UI thread.
                            activity.runOnUiThread(() -> imageView.setImage(ImageSource.uri(bean.getTempPath())));
                        }
                    }

                    @Override
                    public void onDecodeFailed(String msg) {
                        Log.d(TAG, "onDecodeFailed : msg" + msg);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // A failed decode shows a fallback resource image instead of leaving
                            // the view blank.
                            activity.runOnUiThread(() -> imageView.setImage(ImageSource.resource(R.mipmap.icon_home_album)));
                        }
                    }
                });
                gifView.setVisibility(View.GONE);
            }

        } else if (MediaTypeUtil.getInstance().isVideo(mThumbnailBean.getType())) {
            imageView.setVisibility(View.GONE);
            gifView.setVisibility(View.GONE);
            mVideoViewHolder = new VideoViewHolder();
            // Source type 1 plays from the bean's temp path; any other value plays from getPath.
            if (mThumbnailBean.getSourceType() == 1) {
                mVideoViewHolder.initVideo(videoView,mThumbnailBean.getTempPath(),ivController);
            } else {
                mVideoViewHolder.initVideo(videoView,mThumbnailBean.getPath(),ivController);
            }
        }
        // Auto-play applies only to videos, since the holder is only created in the video branch.
        if (mThumbnailBean.isAutoPlay() && mVideoViewHolder != null) {
            mVideoViewHolder.play();
        }
        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoViewHolder != null) {
            mVideoViewHolder.stop();
            mVideoViewHolder.destroy();
            // Nulling the holder makes later pause calls do nothing.
            mVideoViewHolder = null;
        }
    }

    public void pause() {
        // Does nothing for images and after onDestroy.
        if (mVideoViewHolder != null) {
            mVideoViewHolder.pause();
        }
    }

    // 初始化，复用
    public void setData(ThumbnailBean data) {
        mThumbnailBean = data;
    }
}
