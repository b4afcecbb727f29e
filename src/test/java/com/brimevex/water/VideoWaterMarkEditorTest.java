/*
 * Registers a clip with the media extractor and codec list shadows, opens
 * VideoWaterMarkAddActivity on it, and steps through a text mark and a compose. The editor fills
 * its total-time label asynchronously, so the test idles the main looper until the label reads
 * 00:01:05. The text screen runs as a separate activity, and its result is fed back by hand; this
 * must add one mark rect to the preview. Compose then shows an MProgressDialog, and a loop waits
 * until the dialog has closed and a toast exists.
 */
package com.brimevex.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brimevex.water.crop.CropImageView;
import com.garsatro.photomaster.R;
import com.syberel.advert_helper.adv.dialog.MProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The watermark editor opened on a video: a text mark is added through MarkTexInputActivity and
 * the compose is started with the tree's VideoGPUComposer. Robolectric's MediaCodec gives no
 * encoder input Surface (createInputSurface answers null), so the GL compose cannot start: the
 * screen must report the failure and close its progress dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoWaterMarkEditorTest {

    /**
     * Writes 4096 zero bytes to the cache, then describes one AVC track and one matching encoder
     * for it.
     */
    private static File makeVideo() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // The track is 320x240 at 30 fps, with a duration of 65,000,000 µs, which is 65 s.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 65_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        // The extractor shadow serves this track and its 4096 sample bytes for the file's path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[4096]);
        // The device's AVC encoder, as MediaCodecList would list it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("host.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                .build());
        return video;
    }

    /**
     * Collects the text of a view tree depth first, so the message is found whatever layout holds
     * it.
     */
    private static String textOf(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(textOf(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void textMarkThenComposeReportsTheFailedStartAndClosesTheDialog() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoWaterMarkAddActivity.class)
                .putExtra(VideoWaterMarkAddActivity.KSourceVideoPath, makeVideo().getPath());
        VideoWaterMarkAddActivity editor = Robolectric.buildActivity(VideoWaterMarkAddActivity.class, start).setup().get();
        TextView total = editor.findViewById(R.id.tv_mark_add_time_total);
        // Polls up to 100 times at 20 ms, about 2 s; 65 s formats as 00:01:05.
        for (int i = 0; i < 100 && !"00:01:05".contentEquals(total.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("00:01:05", total.getText().toString());

        editor.findViewById(R.id.ll_text_add).performClick();
        // The text screen's intent is taken from the editor, then used to build
        // MarkTexInputActivity directly.
        Intent textIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(MarkTexInputActivity.class.getName(), textIntent.getComponent().getClassName());
        MarkTexInputActivity input = Robolectric.buildActivity(MarkTexInputActivity.class, textIntent).setup().get();
        ((EditText) input.findViewById(R.id.et_input)).setText("Hello");
        input.findViewById(R.id.fl_confirm).performClick();
        assertEquals("Hello", shadowOf(input).getResultIntent().getStringExtra(MarkTexInputActivity.KInputText));
        // receiveResult matches the editor's request by this intent and delivers the input's code
        // and data.
        shadowOf(editor).receiveResult(textIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        CropImageView preview = editor.findViewById(R.id.iv_mark_add_preview);
        // One text mark means one rect on the preview.
        assertEquals(1, preview.getCropRectList().size());

        editor.findViewById(R.id.tv_title_action).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MProgressDialog);
        // Waits up to 400 times at 20 ms, about 8 s, until the dialog is gone and a toast has been
        // shown; both conditions must hold.
        for (int i = 0; i < 400 && (progress.isShowing() || ShadowToast.getLatestToast() == null); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
        Toast toast = ShadowToast.getLatestToast();
        // The message is read from the toast's view through textOf.
        assertEquals("加水印失败！", textOf(toast.getView()));
        // After the failure the editor stays open.
        assertFalse(editor.isFinishing());
    }
}
