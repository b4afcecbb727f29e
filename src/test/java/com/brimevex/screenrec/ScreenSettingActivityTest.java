/*
 * Drives ScreenSettingActivity by touch and click, then reads RecordSPUtils to check that each
 * choice was written the moment it was made, with no save step. tapAt sends a down and an up event
 * straight to a seek bar at a given x, so the bar picks the tick under that point. After the first
 * screen is destroyed, a second one is built to check that it shows the stored choices.
 */
package com.brimevex.screenrec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.brimevex.screenrec.utils.RecordSPUtils;
import com.garsatro.photomaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenSettingActivityTest {

    /**
     * Both events share the down time t; the up comes 50 ms later at the same point, halfway down
     * the view.
     */
    private static void tapAt(View view, float x) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachChoiceIsSavedAtOnceAndShownOnReopen() {
        Context context = RuntimeEnvironment.getApplication();
        RecordSPUtils.initRecordSPUtils(context);
        ActivityController<ScreenSettingActivity> first = Robolectric.buildActivity(ScreenSettingActivity.class).setup();
        ScreenSettingActivity activity = first.get();

        // Last tick of each bar: 854x480, 8000 kbps, 60 fps.
        View resolution = activity.findViewById(R.id.spv_fbl_level);
        // width - 1 is the last pixel inside the bar, which selects its last tick.
        tapAt(resolution, resolution.getWidth() - 1);
        View bitrate = activity.findViewById(R.id.spv_ml_level);
        tapAt(bitrate, bitrate.getWidth() - 1);
        View framerate = activity.findViewById(R.id.spv_zl_level);
        // x 0 selects the first tick, which is read back below as 15 fps.
        tapAt(framerate, 0);
        activity.findViewById(R.id.cb_screen_hor_rela).performClick();
        // Toggles audio off from the seeded default of on.
        activity.findViewById(R.id.cb_open_voice).performClick();

        assertEquals("854x480", RecordSPUtils.getVideoResolution(context));
        assertEquals(8000, RecordSPUtils.getVideoBitrate(context));
        assertEquals(15, RecordSPUtils.getVideoFramerate(context));
        assertEquals(1, RecordSPUtils.getOrientation(context));
        assertFalse(RecordSPUtils.isOpenAudioRecord(context));
        // The first screen is torn down so the second can learn the choices only from storage.
        first.pause().stop().destroy();

        ScreenSettingActivity again = Robolectric.buildActivity(ScreenSettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_screen_hor_checked)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_screen_ver_checked)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_open_voice)).isChecked());
    }
}
