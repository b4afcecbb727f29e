/*
 * Records camera video with audio into a timestamped .mp4 and announces each saved file on
 * EventBus. initData and onResume open the camera, and the SurfaceHolder callbacks start and stop
 * the preview on the view's surface. The record button toggles between startRecord and stopRecord
 * according to mRecording. The camera is shared with MediaRecorder: it is unlocked before
 * recording and locked again in releaseRecorder. onPause and onDestroy finish any recording and
 * release the camera, so onResume must reopen it and restart the preview by hand if the surface
 * survived.
 */
package com.brimevex.whole.record;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.brimevex.screenrec.evt.EvtVideoEdit;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootBootActivity;
import com.meltenix.imagepicker.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Camera recorder: shows the back camera's preview and records it with the microphone into an
 * .mp4 in the recordings folder. A finished recording is posted as EvtVideoEdit so that the
 * works tab lists it.
 */
public class RecorderActivity extends RootBootActivity implements SurfaceHolder.Callback {

    private SurfaceView mPreview;
    private TextView mRecordButton;
    private ImageView mBack;

    /**
     * Null when opening failed or after stopRecordAndReleaseCamera released it; startRecord, the
     * surface callbacks and releaseRecorder all test for null before using it.
     */
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * Set anew by each startRecord; stopRecord either deletes this file or posts its path.
     */
    private String mOutputPath;
    /**
     * True only between a successful start() and the next stopRecord; it drives the button toggle
     * and tells onPause that a recording must be saved.
     */
    private boolean mRecording;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recorder;
    }

    @Override
    protected void bindButterKnife() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mPreview = findViewById(R.id.sv_recorder_preview);
        mRecordButton = findViewById(R.id.tv_recorder_record);
        mBack = findViewById(R.id.iv_recorder_back);
        mPreview.getHolder().addCallback(this);
    }

    @Override
    protected void initData() {
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable;
            // catching it leaves mCamera null, and the toast tells the user.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            ToastUtils.showShort("无法打开相机");
        }
    }

    @Override
    protected void initListener() {
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            // Turns the preview by 90 degrees; setOrientationHint(90) in startRecord gives the
            // recorded file the same rotation, so the preview and the file agree.
            mCamera.setDisplayOrientation(90);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    private void startRecord() {
        if (mCamera == null) {
            ToastUtils.showShort("无法打开相机");
            return;
        }
        File dir = new File(PathUtils.PATH_RECORD_VIDEO);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named camera_ followed by the current time in milliseconds, so successive
        // recordings get distinct names.
        mOutputPath = new File(dir, "camera_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

        // Unlocking hands the camera to MediaRecorder; releaseRecorder locks it again so the
        // preview keeps working. The setters run in the order MediaRecorder requires: sources
        // first, then format and encoders, then the output file, then prepare and start.
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // setProfile sets the output format, encoders, size, frame rate and bit rate in one call,
        // so the else branch must set each of these itself.
        if (CamcorderProfile.hasProfile(0, CamcorderProfile.QUALITY_HIGH)) {
            mRecorder.setProfile(CamcorderProfile.get(0, CamcorderProfile.QUALITY_HIGH));
        } else {
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoSize(1280, 720);
            mRecorder.setVideoFrameRate(30);
            // 4 * 1024 * 1024 gives 4,194,304 bits per second.
            mRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
        }
        mRecorder.setOrientationHint(90);
        mRecorder.setOutputFile(mOutputPath);
        mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            ToastUtils.showShort("录像启动失败");
            return;
        }
        mRecording = true;
        mRecordButton.setText("停止");
        mRecordButton.setSelected(true);
    }

    private void stopRecord() {
        // The state and the button are reset before stop(), so the UI returns to idle even when
        // stop() throws.
        mRecording = false;
        mRecordButton.setText("录制");
        mRecordButton.setSelected(false);
        boolean saved = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no frame was recorded; the file is then unusable.
            saved = false;
            new File(mOutputPath).delete();
        }
        // Runs on both paths: frees the recorder and relocks the camera for the preview.
        releaseRecorder();
        if (saved) {
            ToastUtils.showShort("视频已保存");
            EventBus.getDefault().post(new EvtVideoEdit(mOutputPath, true));
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // If the surface stayed valid while paused, surfaceCreated will not be called again,
            // so the preview is restarted here by hand; otherwise the callback starts it once the
            // surface exists.
            if (mCamera != null && mPreview.getHolder().getSurface().isValid()) {
                surfaceCreated(mPreview.getHolder());
            }
        }
    }

    @Override
    protected void onPause() {
        // Ending the recording here saves it before the screen goes to the background, and frees
        // the camera for other apps.
        stopRecordAndReleaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        stopRecordAndReleaseCamera();
        super.onDestroy();
    }

    /** Saves a recording in progress and frees the camera; onResume opens it again. */
    private void stopRecordAndReleaseCamera() {
        if (mRecording) {
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
