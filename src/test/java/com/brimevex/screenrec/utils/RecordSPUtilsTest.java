/*
 * Checks how RecordSPUtils.initRecordSPUtils seeds the stored recording settings. On empty storage
 * it must write usable values, and the encoder names fall back to the default constants when no
 * codec is listed. A codec registered through ShadowMediaCodecList must win over the video
 * default, and values set before init must survive it. Setters take strings and getters parse
 * them, so a stored "4000" reads back as the int 4000.
 */
package com.brimevex.screenrec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordSPUtilsTest {
    /**
     * JUnit builds a new instance for each test, so this field is read fresh each time.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initSeedsWorkingDefaults() {
        RecordSPUtils.initRecordSPUtils(context);

        // The resolution is stored as one "WxH" string, and the default puts the larger side
        // first.
        String[] wh = RecordSPUtils.getVideoResolution(context).split("x");
        assertEquals(2, wh.length);
        assertTrue(Integer.parseInt(wh[0]) >= Integer.parseInt(wh[1]));
        assertTrue(RecordSPUtils.getVideoBitrate(context) > 0);
        assertTrue(RecordSPUtils.getVideoFramerate(context) > 0);
        assertTrue(RecordSPUtils.getIFrameInterval(context) > 0);
        // With no codec listed in the shadow, both encoder names fall back to the defaults.
        assertEquals(RecordSPUtils.DEFAULT_AVC_ENCODER, RecordSPUtils.getVideoCodec(context));
        assertEquals(RecordSPUtils.DEFAULT_AAC_ENCODER, RecordSPUtils.getAudioCodec(context));
        assertTrue(RecordSPUtils.getAudioSampleRate(context) > 0);
        assertTrue(RecordSPUtils.getAudioChannelCount(context) > 0);
        // The AAC low complexity profile, orientation 0 and audio on are the seeded defaults.
        assertEquals(MediaCodecInfo.CodecProfileLevel.AACObjectLC, RecordSPUtils.getAudioProfile(context));
        assertEquals(0, RecordSPUtils.getOrientation(context));
        assertTrue(RecordSPUtils.isOpenAudioRecord(context));
    }

    @Test
    public void initTakesTheFirstListedEncoder() {
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);
        // Lists one AVC encoder that accepts surface input; no AAC encoder is listed, so the audio
        // name keeps its default.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("vendor.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build())
                .build());

        RecordSPUtils.initRecordSPUtils(context);

        assertEquals("vendor.avc.encoder", RecordSPUtils.getVideoCodec(context));
        assertEquals(RecordSPUtils.DEFAULT_AAC_ENCODER, RecordSPUtils.getAudioCodec(context));
    }

    @Test
    public void settersTakeStringsGettersParseAndInitKeepsThem() {
        RecordSPUtils.setVideoResolution(context, "1920x1080");
        RecordSPUtils.setVideoBitrate(context, "4000");
        RecordSPUtils.setVideoFramerate(context, "60");
        RecordSPUtils.setOrientation(context, "1");
        RecordSPUtils.setOpenAudioRecord(context, false);

        // Init runs after the values are set and leaves each of them as it was.
        RecordSPUtils.initRecordSPUtils(context);

        assertEquals("1920x1080", RecordSPUtils.getVideoResolution(context));
        assertEquals(4000, RecordSPUtils.getVideoBitrate(context));
        assertEquals(60, RecordSPUtils.getVideoFramerate(context));
        assertEquals(1, RecordSPUtils.getOrientation(context));
        assertFalse(RecordSPUtils.isOpenAudioRecord(context));
    }
}
