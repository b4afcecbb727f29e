/*
 * Checks the video picker against a media provider that serves files from a temporary folder. The
 * test writes minimal MP4 files into two folders and opens the picker with its folder list on. It
 * then narrows the list to one folder, picks the single video and checks the path and duration in
 * the result intent.
 */
package com.brimevex.whole.pickvideo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimevex.whole.pickvideo.beans.VideoFile;
import com.garsatro.photomaster.R;
import com.garsatro.stub.media.FolderMediaProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoPickActivityTest {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes an MP4 holding just ftyp and moov/mvhd (timescale 1000) with the given duration. */
    public static File mp4(File file, int durationMs) throws IOException {
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // The ftyp box is 16 bytes: a 4-byte size, the 4-byte type, a 4-byte brand and the
            // 4-byte minor version written next as 0.
            out.writeInt(16);
            out.writeBytes("ftypisom");
            out.writeInt(0);
            // moov is 116 bytes: its own 8-byte header plus the 108-byte mvhd inside it.
            out.writeInt(8 + 8 + 100);
            out.writeBytes("moov");
            // mvhd is 108 bytes: an 8-byte header and a 100-byte body.
            out.writeInt(8 + 100);
            out.writeBytes("mvhd");
            // Version and flags, creation time and modification time, each written as 0.
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
            // With a timescale of 1000 units per second, the duration is in milliseconds; 20_000
            // means 20 s.
            out.writeInt(1000);
            out.writeInt(durationMs);
            // Five 4-byte fields already written plus these 80 zero bytes make the 100-byte body
            // declared above.
            out.write(new byte[80]);
        }
        return file;
    }

    @Before
    public void setUp() throws IOException {
        // The provider reads this property to find the folder it serves, so it must be set before
        // the provider is created.
        System.setProperty("stub.media.dir", tmp.getRoot().getPath());
        // Registering the provider under the MediaStore authority "media" sends the activity's
        // media queries to it.
        Robolectric.buildContentProvider(FolderMediaProvider.class).create("media");
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from seeing this test's folder.
        System.clearProperty("stub.media.dir");
    }

    /**
     * Polls at most 200 times with 10 ms sleeps (about 2 s), letting background loading finish and
     * running the main looper's posts. On timeout it returns silently, and the next assertion
     * reports the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsTheFolderVideosByFolderAndReturnsThePickedOne() throws Exception {
        mp4(new File(tmp.getRoot(), "Movies/a.mp4"), 10_000);
        File picked = mp4(new File(tmp.getRoot(), "DCIM/b.mp4"), 20_000);
        // A non-video file in the same folder must not appear in the list.
        new File(tmp.getRoot(), "DCIM/notes.txt").createNewFile();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPickActivity.class)
                .putExtra("IsNeedCamera", false).putExtra("MaxNumber", 1).putExtra("isNeedFolderList", true);
        ActivityController<VideoPickActivity> controller = Robolectric.buildActivity(VideoPickActivity.class, intent).setup();
        VideoPickActivity activity = controller.get();
        RecyclerView folders = activity.findViewById(R.id.rv_pick_folders);
        RecyclerView videos = activity.findViewById(R.id.rv_pick_videos);
        idleUntil(() -> videos.getAdapter().getItemCount() == 2);

        assertEquals(2, videos.getAdapter().getItemCount());
        assertEquals("全部", ((TextView) activity.findViewById(R.id.tv_pick_title)).getText().toString());
        // "全部" plus one row per folder holding videos.
        assertEquals(3, folders.getAdapter().getItemCount());

        // Tapping the title opens the folder list.
        activity.findViewById(R.id.tv_pick_title).performClick();
        folders.measure(0, 0);
        // The list has no child rows until it is measured and laid out; a 1000 px height holds all
        // three rows. If no DCIM row is found, dcim stays -1 and the click below fails.
        folders.layout(0, 0, 1080, 1000);
        int dcim = -1;
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.tv_pick_folder_name);
            if ("DCIM".contentEquals(name.getText())) {
                dcim = i;
            }
        }
        folders.getChildAt(dcim).performClick();
        // Picking the folder reloads the list with only b.mp4.
        idleUntil(() -> videos.getAdapter().getItemCount() == 1);
        assertEquals(1, videos.getAdapter().getItemCount());

        videos.measure(0, 0);
        // Layout is run again so the new row exists as a child that can be clicked.
        videos.layout(0, 0, 1080, 1000);
        videos.getChildAt(0).performClick();
        activity.findViewById(R.id.tv_pick_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<VideoFile> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("ResultPickVideo");
        assertEquals(1, result.size());
        assertEquals(picked.getAbsolutePath(), result.get(0).getPath());
        // The duration comes from the mvhd header that mp4 wrote.
        assertEquals(20_000, result.get(0).getDuration());
    }
}
