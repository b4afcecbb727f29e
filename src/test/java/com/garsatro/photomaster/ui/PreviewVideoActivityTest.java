/*
 * Follows one file path from PreviewVideoActivity.openActivity through the Intent it starts into
 * the player screen. The caller's shadow hands back the started Intent, the player is built from
 * it, and the VideoView's shadow reports the path it was given and its last playback state.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.garsatro.photomaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Play: openActivity starts the player on the file, which starts playing it. */
@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {

    @Test
    public void openActivityPlaysTheGivenFile() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        PreviewVideoActivity.openActivity(caller, "/sdcard/screenrec/cache/recordvideo/a.mp4");
        // openActivity only queues the Intent on the caller's shadow; the player exists only once
        // it is built from that Intent below.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());

        PreviewVideoActivity player = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.lp_video_view));
        assertEquals("/sdcard/screenrec/cache/recordvideo/a.mp4", video.getVideoPath());
        // START as the current state means the player called start on the view after setting the
        // path.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
