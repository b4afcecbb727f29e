/*
 * Drives a VideoView with a play/pause icon and an optional SeekBar. initVideo stores the views
 * and the path and wires the listeners. onPrepared sets the seek range to the duration and starts
 * a handler task that reposts itself every 500 ms and copies the playback position into the seek
 * bar. play and pause toggle playback and the icon, and an animator fades the icon after play
 * starts. onCompletion and stop reset the icon and progress, while destroy stops polling and
 * clears the view references, after which the other methods can't be used.
 */
package com.garsatro.photomaster.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.blankj.utilcode.util.LogUtils;
import com.garsatro.photomaster.R;

public class VideoViewHolder implements View.OnClickListener, View.OnTouchListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{

    private static final String TAG = VideoViewHolder.class.getSimpleName();
    private static float ALPHA_VALUE_OPAQUE = 1.00f;
    private ImageView mIvPlay;
    private SeekBar mSeekBar;
    private VideoView mVideoView;
    private String mPath;
    private ObjectAnimator mAlphaAnimator;

    /**
     * Sets the icon fully opaque when a fade starts, so a restarted fade begins from opaque. Also
     * restores opacity and visibility on cancel, so a paused or finished video shows the icon.
     */
    private Animator.AnimatorListener mAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
            mIvPlay.setAlpha(ALPHA_VALUE_OPAQUE);
        }

        @Override
        public void onAnimationEnd(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            mIvPlay.setAlpha(ALPHA_VALUE_OPAQUE);
            mIvPlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Requires initVideo to have set mIvPlay, mVideoView and mPath first. The seek bar listener is
     * attached only when a seek bar was given.
     */
    private void initVideoView() {
        mIvPlay.setOnClickListener(this);
        mVideoView.setOnTouchListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setVideoPath(mPath);
        //
        mIvPlay.setVisibility(View.VISIBLE);
        mIvPlay.setImageResource(R.mipmap.btn_play);
        //
        mVideoView.setVisibility(View.VISIBLE);
        //
        if (mSeekBar != null) {
            mSeekBar.setVisibility(View.VISIBLE);
            mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }

        // After play starts there is a 1000 ms wait and then a 1000 ms fade, so the icon is fully
        // transparent 2 s later. At alpha 0 the icon is still VISIBLE and keeps its click
        // listener, so a tap on it still pauses.
        mAlphaAnimator = ObjectAnimator.ofFloat(mIvPlay, "alpha", 1.0f, 0.0f);

        mAlphaAnimator.setStartDelay(1000);
        mAlphaAnimator.setDuration(1000);
        mAlphaAnimator.addListener(mAnimListener);


    }

    /**
     * Leaves mSeekBar as it was, which is null on a new holder, and in that case progress updates
     * are skipped.
     */
    public void initVideo(VideoView videoView, String path, ImageView ivPlay) {
        mIvPlay = ivPlay;
        mVideoView = videoView;
        mPath = path;
        initVideoView();
    }

    public void initVideo(VideoView videoView, String path, ImageView ivPlay, SeekBar seekBar) {
        mIvPlay = ivPlay;
        mVideoView = videoView;
        mPath = path;
        mSeekBar = seekBar;
        initVideoView();
    }

    public void play() {
        mVideoView.start();
        mVideoView.setVisibility(View.VISIBLE);
        // Shows the stop icon and schedules its fade.
        mIvPlay.setImageResource(R.mipmap.btn_stop);
        mAlphaAnimator.start();
    }

    public void pause() {
        mVideoView.pause();
        mVideoView.setVisibility(View.VISIBLE);
        mIvPlay.setImageResource(R.mipmap.btn_play);
        // Alpha is reset here as well as in the cancel callback, because onAnimationCancel runs
        // only if the fade had started.
        mIvPlay.setAlpha(ALPHA_VALUE_OPAQUE);
        mAlphaAnimator.cancel();
    }

    /**
     * stopPlayback releases the player. Polling starts again only when a later onPrepared posts
     * the task.
     */
    public void stop() {
        mVideoView.stopPlayback();
        mAlphaAnimator.cancel();
        // Progress polling is removed here and in destroy().
        handler.removeCallbacks(runnable);

        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    /**
     * After this, the click, touch, completion and polling paths would dereference null fields, so
     * no other method should be called. The seek bar reference is kept.
     */
    public void destroy() {
        handler.removeCallbacks(runnable);
        mIvPlay = null;
        mVideoView = null;
        mAlphaAnimator = null;
    }

    /**
     * Built with the no-arg constructor, so it binds to the Looper of the thread that creates this
     * holder. That thread must have a Looper, and the task touches views.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself every 500 ms whether or not the video is playing, until stop or destroy
     * removes it. Progress and max are both in milliseconds: at position 12345 the bar shows 12345
     * out of getDuration().
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mVideoView.isPlaying()) {
                int curPosition = mVideoView.getCurrentPosition();
                if (mSeekBar != null) {
                    mSeekBar.setProgress(curPosition);
                }
                LogUtils.d("play_ " + curPosition);
            }
            handler.postDelayed(runnable, 500);
        }
    };

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Returns to 100 ms, the same start position onPrepared uses, and resets the icon and
        // progress.
        mVideoView.seekTo(100);
        mIvPlay.setVisibility(View.VISIBLE);
        mIvPlay.setImageResource(R.mipmap.btn_play);

        mAlphaAnimator.cancel();
        mIvPlay.setAlpha(ALPHA_VALUE_OPAQUE);

        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer arg0) {

        arg0.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);//按照视频比例显示
        // The starting position is 100 ms, and the bar's max becomes the duration in ms, e.g.
        // 30000 for a 30 s clip.
        mVideoView.seekTo(100);
        if (mSeekBar != null) {
            mSeekBar.setMax(mVideoView.getDuration());
        }
        // Starts polling right away.
        handler.postDelayed(runnable, 0);

        // 设置信息回调处理
        arg0.setOnInfoListener((mediaPlayer, what, extra) -> {
            if (what == 3) {//视频开始渲染
                mVideoView.setBackgroundColor(0);
            }
            return true;
        });
    }

    @Override
    public void onClick(View view) {
        // Toggles only when the icon is tapped. play and pause set the icon's image to show the
        // opposite action.
        if (view == mIvPlay) {
            if (mVideoView.isPlaying()) {
                pause();
            } else {
                play();
            }

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch event on the video, whether down or move, pauses playback and is consumed,
        // so the video view gets no other handling. Touching the video never resumes it.
        if (view == mVideoView) {
            pause();
            return true;
        }
        return false;
    }

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the finger lifts, and only while the video is playing. A drag while
            // paused moves the bar but not the video.
            int curPostion = seekBar.getProgress();
            if (mVideoView.isPlaying()) {
                mVideoView.seekTo(curPostion);//按照seekbar的进度去播放视频
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
        }
    };
}
