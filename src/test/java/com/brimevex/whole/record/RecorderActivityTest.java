/*
 * Drives RecorderActivity's record button and listens on the default EventBus. Stopping a
 * recording, by a second tap or by leaving the screen, must post exactly one EvtVideoEdit event.
 * Its path must be an .mp4 file in the recordings folder.
 */
package com.brimevex.whole.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brimevex.screenrec.evt.EvtVideoEdit;
import com.garsatro.photomaster.R;
import com.meltenix.imagepicker.utils.PathUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    /**
     * Collects the path of each posted event in order. Each test registers it before building the
     * activity and unregisters it in finally, so a failing assert does not leave it subscribed for
     * later tests.
     */
    public static class Saved {
        final List<String> paths = new ArrayList<>();

        @Subscribe
        public void onEvtVideoEdit(EvtVideoEdit event) {
            paths.add(event.getFilePath());
        }
    }

    /**
     * Robolectric's MediaRecorder shadow only keeps the settings and state: it writes no file. So
     * this checks where the recording goes and that the works tab is told about it.
     */
    @Test
    public void recordThenStopPostsAnMp4InTheRecordingsFolder() {
        Saved saved = new Saved();
        EventBus.getDefault().register(saved);
        try {
            ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class).setup();
            RecorderActivity activity = controller.get();

            activity.findViewById(R.id.tv_recorder_record).performClick();
            // The button's selected state marks a recording in progress; the second tap stops it.
            assertTrue(activity.findViewById(R.id.tv_recorder_record).isSelected());
            activity.findViewById(R.id.tv_recorder_record).performClick();

            assertEquals(1, saved.paths.size());
            File file = new File(saved.paths.get(0));
            // Only the parent folder and the extension are checked, because the file name varies.
            assertEquals(new File(PathUtils.PATH_RECORD_VIDEO), file.getParentFile());
            assertTrue(file.getName().endsWith(".mp4"));
            controller.destroy();
        } finally {
            EventBus.getDefault().unregister(saved);
        }
    }

    @Test
    public void leavingTheScreenWhileRecordingSavesTheRecording() {
        Saved saved = new Saved();
        EventBus.getDefault().register(saved);
        try {
            ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class).setup();
            RecorderActivity activity = controller.get();
            activity.findViewById(R.id.tv_recorder_record).performClick();

            // the home button
            controller.pause().stop();
            // Pause and stop alone have already saved the recording and reset the button.
            assertEquals(1, saved.paths.size());
            assertFalse(activity.findViewById(R.id.tv_recorder_record).isSelected());
            controller.destroy();
            // Destroying the activity after that posts no second event.
            assertEquals(1, saved.paths.size());
        } finally {
            EventBus.getDefault().unregister(saved);
        }
    }
}
