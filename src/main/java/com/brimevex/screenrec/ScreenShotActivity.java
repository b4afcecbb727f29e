/*
 * Runs the screen-recording start-up sequence. Shortly after setup it asks for microphone access
 * through PermissionsManager, then for storage and microphone runtime permissions, then for the
 * system screen-capture consent. On consent it packs the result and the audio and video encoder
 * settings from RecordSPUtils into an Intent for ScreenRecorderService. MyHandler then shows a
 * two-step countdown before starting that service, flagging the float window as recording and
 * finishing. A refused runtime permission or capture consent closes the activity.
 */
package com.brimevex.screenrec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import apache.rio.kluas_base.base.ActivityMgr;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.feichongtech.permissions.manager.PermissionsManager;

import com.garsatro.photomaster.R;
import com.garsatro.photomaster.base.RootNoPermissionActivity;
import com.brimevex.floatwindow.FloatWindowInstance;
import com.brimevex.screenrec.rec.AudioEncodeConfig;
import com.brimevex.screenrec.rec.Utils;
import com.brimevex.screenrec.rec.VideoEncodeConfig;
import com.brimevex.screenrec.shot.ScreenShot2Activity;
import com.brimevex.screenrec.utils.RecordSPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ScreenShotActivity extends RootNoPermissionActivity {

    /**
     * Request code 1 routes the capture consent to onActivityResult, and code 2 routes the runtime
     * permission answer to onRequestPermissionsResult.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    @BindView(R.id.count_time_down_iv)
    ImageView mCountTimeDownIv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_screenshot;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    private Intent recordService;
    private View mButton;
    private MediaProjectionManager mMediaProjectionManager;
    private Unbinder unbind;
    /**
     * Countdown step read and advanced by MyHandler: 0 shows the first image, 1 shows the second,
     * and after 2 it wraps back to 0.
     */
    private int mCountTimeNum = 0;

    @Override
    protected void bindButterKnife() {
        unbind = ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
        mMediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);
    }

    @Override
    protected void initListener() {
        initEncoder();
    }

    private void initEncoder() {
        // Runs 300 ms later on the calling thread's looper; only a granted answer moves on to the
        // runtime permission step, and a refusal does nothing further here.
        new Handler().postDelayed(() -> {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.RECORD_AUDIO);
            PermissionsManager.INSTANCE.init()
                    .setPermissionsSdList(true)
                    .setPermissionsData("存储权限：用于本机访问和存储照片、视频和文件。\n" +
                            "麦克风权限：用于本机录屏功能时录制音频", permissionList)
                    .request(mContext, hasPermission -> {
                        if (hasPermission) {
                            requestPermissions();
                        }
                        return null;
                    });
        }, 300);

    }

    final void requestPermissions() {
        // Below Android 6.0 permissions are granted at install, so the capture consent is
        // requested straight away.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            requestMediaProjection();
            return;
        }
        // request permissions
        final String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO};
        // If either permission wants a rationale, the dialog comes first and the request is sent
        // only on OK; Cancel sends nothing.
        boolean showRationale = false;
        for (String perm : permissions) {
            showRationale |= shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
            return;
        }
        // need to show rationale
        String msg = getString(R.string.using_your_mic_to_record_audio);
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(permissions, REQUEST_PERMISSIONS))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int m = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        findViewById(R.id.container).setPadding(m, m, m, m);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the OR stays 0 only when
                // every result is granted; {0, -1} gives -1 and the activity closes. The length
                // check counts an empty array, as from an interrupted request, as a refusal.
                int granted = 0x0;
                for (int r : grantResults) {
                    granted |= r;
                }
                if (grantResults.length > 0 && granted == PackageManager.PERMISSION_GRANTED) {
                    requestMediaProjection();
                } else {
                    toast(getString(R.string.no_permission));
                    finish();
                }
                break;
        }
    }

    private void toast(final String message, final Object... args) {
        // The long duration is used only when the default locale's country is BR; arguments, when
        // given, are formatted with Locale.US so digits don't follow the device locale.
        final boolean durationLong = Locale.getDefault().getCountry().equals("BR");
        final Toast toast = Toast.makeText(this,
                args.length == 0 ? message : String.format(Locale.US, message, args),
                durationLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Built on the calling thread but shown on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success the service Intent is only prepared here; message 10 starts the countdown
        // that later launches it.
        if (requestCode == REQUEST_MEDIA_PROJECTION) {
            if (resultCode != RESULT_OK) {
                finish();
                return;
            }
            getRecordService(resultCode, data);

            mMyHandler.sendEmptyMessage(10);

        }
    }

    //获取服务录制Recorder
    private void getRecordService(int resultCode, Intent data) {
        // Kept in recordService so MyHandler can start it after the countdown.
        recordService = new Intent(this, ScreenRecorderService.class);
        recordService.putExtra("code", resultCode);
        recordService.putExtra("data", data);

        // Either config can be null and is put in the extras as it is.
        AudioEncodeConfig audioConfig = createAudioConfig();
        recordService.putExtra("audConfig", audioConfig);
        VideoEncodeConfig videoConfig = createVideoConfig();
        recordService.putExtra("vidConfig", videoConfig);
    }

    private void startRecordService(Intent recordService) {
        // The foreground start is used only above API level 26; level 26 and below use
        // startService.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            startForegroundService(recordService);
        } else {
            startService(recordService);
        }
    }

    private AudioEncodeConfig createAudioConfig() {
        // No audio config when audio recording is off or no audio codec is stored; the stored
        // bitrate is multiplied by 1000, so 128 becomes 128000.
        if (!RecordSPUtils.isOpenAudioRecord(this)) {
            return null;
        }
        final String codec = RecordSPUtils.getAudioCodec(this);
        if (codec == null) {
            return null;
        }
        final int bitrate = RecordSPUtils.getAudioBitrate(this) * 1000;
        final int samplerate = RecordSPUtils.getAudioSampleRate(this);
        final int channelCount = RecordSPUtils.getAudioChannelCount(this);
        final int profile = RecordSPUtils.getAudioProfile(this);
        return new AudioEncodeConfig(codec, MediaFormat.MIMETYPE_AUDIO_AAC,
                bitrate, samplerate, channelCount, profile);
    }

    private VideoEncodeConfig createVideoConfig() {
        final String codec = RecordSPUtils.getVideoCodec(this);
        if (codec == null) {
            return null;
        }

        int[] selectedWithHeight = getSelectedWithHeight();
        // Orientation picks which half of the "WxH" setting is the width: for "1280x720",
        // landscape gives 1280 by 720 and portrait gives 720 by 1280.
        final int width = selectedWithHeight[isLandscape() ? 0 : 1];
        final int height = selectedWithHeight[isLandscape() ? 1 : 0];
        final int framerate = RecordSPUtils.getVideoFramerate(this);
        final int iframe = RecordSPUtils.getIFrameInterval(this);
        final int bitrate = RecordSPUtils.getVideoBitrate(this) * 1000;
        final MediaCodecInfo.CodecProfileLevel profileLevel = getSelectedProfileLevel();

        return new VideoEncodeConfig(width, height, bitrate,
                framerate, iframe, codec, MediaFormat.MIMETYPE_VIDEO_AVC, profileLevel);
    }

    private MediaCodecInfo.CodecProfileLevel getSelectedProfileLevel() {
        return Utils.toProfileLevel(RecordSPUtils.getVideoProfileLevel(this));
    }

    private int[] getSelectedWithHeight() {

        // The setting must look like "1280x720": empty throws IllegalStateException, any part
        // count other than two throws IllegalArgumentException, and non-numeric parts throw
        // NumberFormatException.
        String resolution = RecordSPUtils.getVideoResolution(this);
        if (TextUtils.isEmpty(resolution)) {
            throw new IllegalStateException();
        }
        String[] split = resolution.split("x");
        if (split.length != 2) {
            throw new IllegalArgumentException();
        }

        return new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
    }

    private void requestMediaProjection() {
        Intent intent = mMediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(intent, REQUEST_MEDIA_PROJECTION);
    }

    private boolean isLandscape() {
        // Stored orientation 1 means landscape; any other value counts as portrait.
        return RecordSPUtils.getOrientation(this) == 1;
    }

    public void onClickShot(View view) {
        startActivity(new Intent(this, ScreenShotSettingActivity.class));

    }

    public void onClickShotIn() {
        Intent i = new Intent(this, ScreenShot2Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // Sent as a PendingIntent with request code 0 and no flags; a CanceledException is only
        // printed.
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

    }

    public void onClickShotFromService(View view) {
        startService(new Intent(this, ScreenShotService.class));
        finish();
    }

    public static boolean haveActivity(Context context, Intent intent) {
        // True as soon as any resolving activity is exported; an empty list or only non-exported
        // matches give false.
        final List<ResolveInfo> list = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo info : list) {
            if (info != null && info.activityInfo.exported)
                return true;
        }
        return false;
    }

    public void openPermit(View view) {
        // The overlay screen opens only if an exported activity handles it, while the app-details
        // screen is always started after it; onActivityResult ignores codes 6 and 9.
        Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        if (haveActivity(getApplicationContext(), intent1))
            startActivityForResult(intent1, 6);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 9);
    }

    private boolean hasPermissions() {
        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        final int granted = pm.checkPermission(Manifest.permission.RECORD_AUDIO, packageName);
        return granted == PackageManager.PERMISSION_GRANTED;
    }

    private void onButtonClick(View view) {
        // Only RECORD_AUDIO is checked; without it, Android 6.0 and up run the permission request,
        // and older versions only show a toast.
        if (hasPermissions()) {
            requestMediaProjection();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions();
            } else {
                toast(getString(R.string.no_permission_to_write_sd_ard));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages keeps a pending countdown step from starting the service or
        // touching the image after destruction.
        mMyHandler.removeCallbacksAndMessages(null);
        unbind.unbind();
        ActivityMgr.remove(mWeakReference);
    }

    /**
     * Assigned by MyHandler's constructor while mMyHandler is initialized; with no initializer of
     * its own, it keeps that value.
     */
    private WeakReference<Activity> mWeakReference;

    private MyHandler mMyHandler = new MyHandler(this);

    /**
     * Reads the activity through the weak reference and ignores messages once it is gone.
     */
    private class MyHandler extends Handler {
        public MyHandler(ScreenShotActivity mainActivity) {
            mWeakReference = new WeakReference<Activity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ScreenShotActivity activity = (ScreenShotActivity) mWeakReference.get();
            if (null != activity) {
                int what = msg.what;
                switch (what) {
                    // Count 0 shows bigicon_2, re-posts 10 after a second and moves to 1; count 1
                    // shows bigicon_1, posts 13 after a second and moves to 2; a further 10 at
                    // count 2 hides the image and resets to 0.
                    case 10:

                        if (0 == activity.mCountTimeNum) {
                            activity.mCountTimeDownIv.setVisibility(View.VISIBLE);
                            activity.mCountTimeDownIv.setImageResource(R.drawable.bigicon_2);
                            //起跳一个Handler，一秒后再检测
                            activity.mMyHandler.sendEmptyMessageDelayed(10, 1000);
                        } else if (1 == activity.mCountTimeNum) {
                            activity.mCountTimeDownIv.setImageResource(R.drawable.bigicon_1);
                            activity.mMyHandler.sendEmptyMessageDelayed(13, 1000);
                        } else {
                            activity.mMyHandler.removeCallbacks(null);
                            activity.mCountTimeDownIv.setVisibility(View.GONE);
                        }

                        if (activity.mCountTimeNum >= 2) {
                            activity.mCountTimeNum = 0;
                        } else {
                            activity.mCountTimeNum++;
                        }
                        break;
                    case 13:
                        // Ends the countdown by starting the Intent prepared in onActivityResult.
                        activity.mMyHandler.removeCallbacks(null);
                        activity.mCountTimeDownIv.setVisibility(View.GONE);

                        startRecordService(recordService);
                        FloatWindowInstance.getInstance().setRecording(true);

                        finish();
                        break;

                }
            }
        }
    }


}
