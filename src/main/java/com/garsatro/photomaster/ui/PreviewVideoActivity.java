/*
 * Plays one local video with a play/pause control and a seek bar, both handled by VideoViewHolder.
 * Callers start it through openActivity, which passes the path under video_lp_path. Playback
 * starts in initData, pauses in onPause, and is stopped and released in onDestroy. With an empty
 * path only a toast appears and no holder is created; the null checks in pause and onDestroy allow
 * for that.
 */
package com.garsatro.photomaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.garsatro.photomaster.widget.VideoViewHolder;

public class PreviewVideoActivity extends RootNoPermissionActivity {


    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.it_toolbar)
    LinearLayout itToolbar;
    @BindView(R.id.lp_video_controller)
    ImageView lpVideoController;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.lp_video_view)
    VideoView lpVideoView;
    @BindView(R.id.rl_top_bar)
    RelativeLayout rlTopBar;

    private String videoPath;

    private Unbinder unbinder;
    private VideoViewHolder mVideoViewHolder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_video;
    }

    /**
     * Starts the activity for a result with request code 18, which the calling activity can match
     * in onActivityResult.
     */
    public static void openActivity(Activity activity, String videoPath) {
        Intent intent = new Intent(activity, PreviewVideoActivity.class);
        intent.putExtra("video_lp_path", videoPath);
        activity.startActivityForResult(intent, 18);
    }

    @Override
    protected void bindButterKnife() {
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setImmersionBar();
    }

    @Override
    protected void initListener() {
        asIvBask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("video_lp_path");
        if(TextUtils.isEmpty(videoPath)){
            ToastUtils.showShort("无效视频资源");
            return;
        }

        mVideoViewHolder = new VideoViewHolder();
        // Gives the holder the video view, the controller image and the seek bar, then starts
        // playback at once.
        mVideoViewHolder.initVideo(lpVideoView, videoPath, lpVideoController, seekBar);
        mVideoViewHolder.play();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Stops playback before destroying the holder, then clears the field so a later pause call
        // does nothing.
        if (mVideoViewHolder != null) {
            mVideoViewHolder.stop();
            mVideoViewHolder.destroy();
            mVideoViewHolder = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
    }
    /**
     * 暂停播放
     */
    public void pause() {
        // The holder is null when the path was empty or after onDestroy has run.
        if (mVideoViewHolder != null) {
            mVideoViewHolder.pause();
        }
    }
}
