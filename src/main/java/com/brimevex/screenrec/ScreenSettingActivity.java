/*
 * Settings screen for screen recording: it reads the stored resolution, bitrate, frame rate,
 * orientation and audio choices through RecordSPUtils, shows them on three SettingProgressView
 * sliders and on check boxes, and writes each change back when the user taps a slider position or
 * toggles a box. On start it also asks for the AVC and AAC encoders in the background and logs
 * their capabilities. A permission path checks storage, and the microphone when audio is on,
 * before asking the system for a screen-capture intent; any activity result then closes the
 * screen. The EventBus subscription lasts from initData to onDestroy, and a start event moves the
 * task to the back.
 */
package com.brimevex.screenrec;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apache.rio.kluas_base.base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.LogUtils;
import com.garsatro.photomaster.R;
import com.brimevex.screenrec.evt.EvtScreenStart;
import com.brimevex.screenrec.evt.EvtScreenStop;
import com.brimevex.screenrec.rec.Utils;
import com.brimevex.screenrec.utils.RecordSPUtils;
import com.brimevex.widget.SettingProgressView;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenSettingActivity extends BaseActivity {

    @BindView(R.id.status_bar)
    FrameLayout statusBar;
    @BindView(R.id.as_iv_bask)
    ImageView asIvBask;
    @BindView(R.id.top_bar_layout)
    LinearLayout topBarLayout;
    @BindView(R.id.tv_fbl_level)
    TextView tvFblLevel;
    @BindView(R.id.spv_fbl_level)
    SettingProgressView spvFblLevel;
    @BindView(R.id.tv_ml_level)
    TextView tvMlLevel;
    @BindView(R.id.spv_ml_level)
    SettingProgressView spvMlLevel;
    @BindView(R.id.tv_zl_level)
    TextView tvZlLevel;
    @BindView(R.id.spv_zl_level)
    SettingProgressView spvZlLevel;
    @BindView(R.id.cb_screen_ver_icon)
    ImageView cbScreenVerIcon;
    @BindView(R.id.cb_screen_ver_checked)
    CheckBox cbScreenVerChecked;
    @BindView(R.id.cb_screen_ver_rela)
    RelativeLayout cbScreenVerRela;
    @BindView(R.id.cb_screen_hor_checked_icon)
    ImageView cbScreenHorCheckedIcon;
    @BindView(R.id.cb_screen_hor_checked)
    CheckBox cbScreenHorChecked;
    @BindView(R.id.cb_screen_hor_rela)
    RelativeLayout cbScreenHorRela;
    @BindView(R.id.cb_open_voice)
    CheckBox cbOpenVoice;
    @BindView(R.id.media_format_chooser)
    LinearLayout mediaFormatChooser;
    @BindView(R.id.container)
    RelativeLayout container;
    /**
     * Holds the binding made in bindButterKnife; onDestroy calls unbind on it last, and after that
     * every bound view field is null.
     */
    private Unbinder unbinder;
    /**
     * Obtained in initView from the application context; requestMediaProjection dereferences it,
     * so initView has to run before any permission result or button path reaches that call.
     */
    private MediaProjectionManager mMediaProjectionManager;

    /**
     * Request code for the capture intent; onActivityResult does not check it and finishes for
     * every result.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * Request code sent with permission requests; onRequestPermissionsResult ignores callbacks
     * that carry any other code.
     */
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * Option strings loaded from resource arrays in initData; the slider click listeners index
     * into them with the tapped position, so that position must lie inside the matching array.
     */
    private String[] videoEntris;
    private String[] videoBitEntris;
    private String[] videoFrameEntris;

    @Override
    protected void bindButterKnife() {
        unbinder = ButterKnife.bind(this);
    }


    @Override
    protected void initView(Bundle savedInstanceState) {

        mMediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(MEDIA_PROJECTION_SERVICE);

    }

    @Override
    protected void initData() {

        // Both encoder lookups run asynchronously and only log; nothing on this screen waits for
        // their results.
        Utils.findEncodersByTypeAsync(
                MediaFormat.MIMETYPE_VIDEO_AVC, infos -> logCodecInfos(infos, MediaFormat.MIMETYPE_VIDEO_AVC));
        Utils.findEncodersByTypeAsync(
                MediaFormat.MIMETYPE_AUDIO_AAC, infos -> logCodecInfos(infos, MediaFormat.MIMETYPE_AUDIO_AAC));
        // Registered here and unregistered in onDestroy, so the subscriber methods below only
        // receive events between those two calls.
        EventBus.getDefault().register(this);
        asIvBask.setOnClickListener(v -> ScreenSettingActivity.this.PressBack(v));
        videoEntris = getResources().getStringArray(R.array.video_resolutions);
        String videoResolution = RecordSPUtils.getVideoResolution(this);
        // getEntrisIndex falls back to 0 when the stored value is not in the array, so an unknown
        // resolution shows as the first entry.
        spvFblLevel.setCurPosition(getEntrisIndex(videoEntris, videoResolution));
        // Only a tap persists a value; dragging through positions just logs. For example, tapping
        // position 2 stores videoEntris[2].
        spvFblLevel.setOnProgressChangeListener(new SettingProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int pos) {
                LogUtils.d("spvFblLevel onProgressChange is " + pos);
            }

            @Override
            public void onClick(int pos) {
                LogUtils.d("spvFblLevel onClick is " + pos + ",value is " + videoEntris[pos]);
                RecordSPUtils.setVideoResolution(ScreenSettingActivity.this, videoEntris[pos]);
            }
        });

        videoBitEntris = getResources().getStringArray(R.array.video_bitrates);
        int videoBitrate = RecordSPUtils.getVideoBitrate(this);
        // The stored bitrate is an int, so the int overload turns it into text before comparing,
        // while the click path stores the chosen string itself.
        spvMlLevel.setCurPosition(getEntrisIndex(videoBitEntris, videoBitrate));
        spvMlLevel.setOnProgressChangeListener(new SettingProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int pos) {
                LogUtils.d("spvMlLevel onProgressChange is " + pos);
            }

            @Override
            public void onClick(int pos) {
                LogUtils.d("spvMlLevel onClick is " + pos + ",value is " + videoBitEntris[pos]);
                RecordSPUtils.setVideoBitrate(ScreenSettingActivity.this, videoBitEntris[pos]);
            }
        });


        videoFrameEntris = getResources().getStringArray(R.array.video_framerates);
        int videoFramerate = RecordSPUtils.getVideoFramerate(this);
        // Same pattern for frame rate: the stored int is matched against the string entries, and
        // the tapped entry is written back.
        spvZlLevel.setCurPosition(getEntrisIndex(videoFrameEntris, videoFramerate));
        spvZlLevel.setOnProgressChangeListener(new SettingProgressView.OnProgressChangeListener() {
            @Override
            public void onProgressChange(int pos) {
                LogUtils.d("spvZlLevel onProgressChange is " + pos);
            }

            @Override
            public void onClick(int pos) {
                LogUtils.d("spvZlLevel onClick is " + pos + ",value is " + videoFrameEntris[pos]);
                RecordSPUtils.setVideoFramerate(ScreenSettingActivity.this, videoFrameEntris[pos]);
            }
        });

        // Portrait and landscape act as a radio pair: orientation "0" is portrait, "1" is landscape
        cbScreenVerRela.setOnClickListener(v -> {
            // A click on the box that is already checked returns at once, so the pair never
            // reaches the state where neither box is checked.
            boolean checked = cbScreenVerChecked.isChecked();
            if (checked) {
                return;
            }
            // Here checked is false, so this box becomes checked and the other one unchecked.
            cbScreenVerChecked.setChecked(!checked);
            cbScreenHorChecked.setChecked(checked);
            RecordSPUtils.setOrientation(this, "0");
        });

        cbScreenHorRela.setOnClickListener(v -> {
            boolean checked = cbScreenHorChecked.isChecked();
            if (checked) {
                return;
            }
            cbScreenHorChecked.setChecked(!checked);
            cbScreenVerChecked.setChecked(checked);
            RecordSPUtils.setOrientation(this, "1");
        });
        // Any stored orientation other than 1 is shown as portrait.
        boolean landscape = RecordSPUtils.getOrientation(this) == 1;
        cbScreenVerChecked.setChecked(!landscape);
        cbScreenHorChecked.setChecked(landscape);


        // The listener is attached before the initial setChecked below, so restoring the stored
        // value may fire it and write the same value back.
        cbOpenVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                RecordSPUtils.setOpenAudioRecord(mContext, b);
            }
        });

        cbOpenVoice.setChecked(RecordSPUtils.isOpenAudioRecord(mContext));


    }

    /**
     * Linear, case-insensitive search for value in arrays; returns its index, or 0 when it is
     * absent or the array is empty. For example, {"a","B"} searched for "b" gives 1.
     */
    private int getEntrisIndex(String[] arrays, String value) {
        int i = 0;
        for (String item : arrays) {
            if (item.equalsIgnoreCase(value)) {
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Same search for an int, compared as its decimal text: value 30 matches the entry "30" but
     * not "30fps".
     */
    private int getEntrisIndex(String[] arrays, int value) {
        int i = 0;
        for (String item : arrays) {
            if (item.equalsIgnoreCase(value + "")) {
                return i;
            }
            i++;
        }
        return 0;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int margin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        findViewById(R.id.container).setPadding(margin, margin, margin, margin);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) { return; }
        // Folds all grant results with bitwise OR; since PERMISSION_GRANTED is 0 and
        // PERMISSION_DENIED is -1, one denial such as {0, -1} yields -1 and takes the toast
        // branch.
        int result = 0;
        for (int res : grantResults) { result |= res; }
        if (result == PackageManager.PERMISSION_GRANTED) {
            requestMediaProjection();
        } else {
            toast(getString(R.string.no_permission));
        }
    }

    /**
     * Formats with Locale.US only when arguments are given, so a message containing % with no args
     * is shown as is. Devices whose default country is BR get the long duration.
     */
    private void toast(final String message, final Object... args) {
        final boolean longToast = Locale.getDefault().getCountry().equals("BR");
        final Toast toast = Toast.makeText(this, args.length == 0 ? message : String.format(Locale.US, message, args), longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // When called off the main thread, the toast is built here but its show call is posted to
        // the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(Objects.requireNonNull(toast)::show);
        } else {
            toast.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Persists selections, drops the EventBus subscription, sets RESULT_OK and finally
        // releases the view bindings, so nothing after unbind may touch the bound fields.
        super.onDestroy();
        saveSelections();
        EventBus.getDefault().unregister(this);
        setResult(Activity.RESULT_OK);
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtStart(EvtScreenStart evt) {
        moveTaskToBack(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvtStop(EvtScreenStop evt) {

    }

    private void requestMediaProjection() {
        // Launches the system screen-capture consent; its answer comes back to onActivityResult.
        startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
    }

    private void PressBack(View view) {
        finish();
    }

    /**
     * Asks for capture at once when permissions are held; otherwise, on API 23 and later, it
     * requests them, and below that it only shows a toast.
     */
    private void onButtonClick(View v) {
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

    /**
     * Storage is checked every time; the microphone only when the audio box is ticked, otherwise
     * it counts as granted. Both results are OR-ed, so either one denied (-1) makes the result
     * false.
     */
    private boolean hasPermissions() {
        final PackageManager pm = getPackageManager();
        final String packageName = getPackageName();
        int permissionStorage = pm.checkPermission(WRITE_EXTERNAL_STORAGE, packageName);
        int permissionRecord = PackageManager.PERMISSION_GRANTED;
        if (cbOpenVoice.isChecked()) {
            permissionRecord = pm.checkPermission(RECORD_AUDIO, packageName);
        }
        return (permissionStorage | permissionRecord) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Builds the permission list from the audio box. If the system says a rationale is due for any
     * of them, a non-cancelable dialog asks first and OK sends the two-argument framework request;
     * Cancel leaves things as they are.
     */
    private void requestPermissions() {
        final String[] permissions = cbOpenVoice.isChecked() ? new String[] {WRITE_EXTERNAL_STORAGE, RECORD_AUDIO} : new String[] {WRITE_EXTERNAL_STORAGE};
        boolean showRationale = false;
        for (final String perm : permissions) {
            showRationale |= shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            requestPermissions(permissions, REQUEST_PERMISSIONS);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.using_your_mic_to_record_audio))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        (dialog, which) -> requestPermissions(permissions, REQUEST_PERMISSIONS))
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    private void restoreSelections(final NiceSpinner... spinners) {
    }

    /**
     * Static and touching no fields, so it can run from the async encoder callback. For each codec
     * it builds one entry: name and supported types, a video section when video capabilities exist
     * (with profile-levels only for AVC), and an audio section when audio capabilities exist.
     */
    private static void logCodecInfos(MediaCodecInfo[] infos, String mime) {
        for (MediaCodecInfo info : infos) {
            StringBuilder logInfo = new StringBuilder(512);
            MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(mime);
            logInfo.append("Encoder '").append(info.getName()).append('\'');
            logInfo.append("\n  supported : ").append(Arrays.toString(info.getSupportedTypes()));
            MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
            if (videoCaps != null) {
                logInfo.append("\n  Video capabilities:");
                logInfo.append("\n  Widths: ").append(videoCaps.getSupportedWidths());
                logInfo.append("\n  Heights: ").append(videoCaps.getSupportedHeights());
                logInfo.append("\n  Frame Rates: ").append(videoCaps.getSupportedFrameRates());
                logInfo.append("\n  Bitrate: ").append(videoCaps.getBitrateRange());
                if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
                    MediaCodecInfo.CodecProfileLevel[] levels = caps.profileLevels;
                    logInfo.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel level : levels) {
                        logInfo.append("\n  ").append(Utils.avcProfileLevelToString(level));
                    }
                }
                logInfo.append("\n  Color-formats: ");
                for (int c : caps.colorFormats) {
                    logInfo.append("\n  ").append(Utils.toHumanReadable(c));
                }
            }
            MediaCodecInfo.AudioCapabilities audioCaps = caps.getAudioCapabilities();
            if (audioCaps != null) {
                logInfo.append("\n Audio capabilities:");
                logInfo.append("\n Sample Rates: ").append(Arrays.toString(audioCaps.getSupportedSampleRates()));
                logInfo.append("\n Bit Rates: ").append(audioCaps.getBitrateRange());
                logInfo.append("\n Max channels: ").append(audioCaps.getMaxInputChannelCount());
            }

            // Each codec goes out as one Log.i entry under the tag "@@@".
            Log.i("@@@", logInfo.toString());
        }
    }

    private void saveSelections() {
    }

    /**
     * Stores the spinner's selected index under the resource entry name of its id, then writes the
     * selected value under the key held in the spinner's tag, which must be a non-null String.
     */
    private void saveSelectionToPreferences(final SharedPreferences.Editor editor, final NiceSpinner spinner) {
        LogUtils.d("mmmm", "saveSelectionToPreferences");
        final int id = spinner.getId();
        String key = getResources().getResourceEntryName(id);
        String tag = (String) spinner.getTag();
        LogUtils.d("mmmm", "saveSelectionToPreferences key = " + key + ",tag = " + tag);
        final int oldSelection = spinner.getSelectedIndex();
        // A negative index means nothing is selected, and then nothing is written.
        if (oldSelection >= 0) {
            editor.putInt(key, oldSelection);
            // AAC profile: the selected text is parsed into a profile level and its profile int is
            // stored, falling back to 1 when parsing gives null.
            if (tag.equalsIgnoreCase(RecordSPUtils.aac_profile)) {
                MediaCodecInfo.CodecProfileLevel level = Utils.toProfileLevel((String) spinner.getSelectedItem());
                LogUtils.d("mmmm", "profileLevel = " + (level != null ? level.profile : null));
                RecordSPUtils.setObjectByKey(this, tag, level != null ? level.profile : 1);
            } else if (tag.equalsIgnoreCase(RecordSPUtils.avc_profle)) {
                // AVC profile: the selected item is treated as a CodecProfileLevel and stored as
                // its text form; any other tag stores the selected item unchanged.
                RecordSPUtils.setObjectByKey(this, tag, Utils.avcProfileLevelToString((MediaCodecInfo.CodecProfileLevel) spinner.getSelectedItem()));
            } else {
                RecordSPUtils.setObjectByKey(this, tag, spinner.getSelectedItem());
            }
        }
    }


    /**
     * Reads the index saved under the same resource entry name; -1 means nothing was saved, and an
     * index is applied only once the spinner has an adapter.
     */
    private void restoreSelectionFromPreferences(final SharedPreferences pref, NiceSpinner spinner) {
        final int id = spinner.getId();

        final int oldSelection = pref.getInt(getResources().getResourceEntryName(id), -1);
        if (oldSelection >= 0 && spinner.getAdapter() != null) {
            spinner.setSelectedIndex(oldSelection);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_screen_setting;
    }

    @Override
    protected void initListener() {

    }
}
