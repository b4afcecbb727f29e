/*
 * Fills the recordings folder with files whose size, modification time and duration are known,
 * runs LoadLpDataModel's scan, and checks the rows it hands back. The scan answers through a
 * callback that needs the main looper, so the test keeps idling the looper until the first list
 * arrives. The same rows are then bound to LpFolderAdapter in a RecyclerView laid out by hand, to
 * check the duration and size text each row shows.
 */
package com.brimevex.screenrec.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brimevex.screenrec.bean.LpThumbnailBean;
import com.garsatro.photomaster.R;
import com.garsatro.photomaster.adapter.LpFolderAdapter;
import com.meltenix.imagepicker.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** First run of the works list: the recordings folder scanned into rows, shown by LpFolderAdapter. */
@RunWith(RobolectricTestRunner.class)
public class LoadLpDataModelTest {

    @Before
    public void emptyRecordingsFolder() {
        // listFiles is null when the folder does not exist yet, and the loop then does nothing.
        File[] old = new File(PathUtils.PATH_RECORD_VIDEO).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
    }

    /**
     * Writes the given number of zero bytes and sets the modification time, which decides the
     * order below. It also registers a duration in milliseconds for the metadata retriever shadow
     * under the file's absolute path.
     */
    public static File recording(String name, int bytes, long modified, String durationMs) throws Exception {
        File dir = new File(PathUtils.PATH_RECORD_VIDEO);
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[bytes]);
        f.setLastModified(modified);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(f.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        return f;
    }

    @Test
    public void twoRecordingsBecomeTwoRowsNewestFirstWithSizeAndDuration() throws Exception {
        recording("old.mp4", 1536, 1_000_000L, "62000");
        recording("new.mp4", 2048, 2_000_000L, "125000");
        ArrayList<ArrayList<LpThumbnailBean>> got = new ArrayList<>();
        LoadLpDataModel.loadLpEncryptedFolders(Robolectric.setupActivity(Activity.class), true, got::add);
        // Polls up to 500 times at 10 ms, about 5 s, idling the main looper each time so the
        // callback can run.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ArrayList<LpThumbnailBean> rows = got.get(0);
        assertEquals(2, rows.size());
        assertEquals("new.mp4", rows.get(0).getName());
        // Durations come back in seconds: 125000 ms gives 125, and 62000 ms gives 62.
        assertEquals(125, rows.get(0).getDuration());
        assertEquals(2048, rows.get(0).getFileSize());
        assertEquals(62, rows.get(1).getDuration());

        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        LpFolderAdapter adapter = new LpFolderAdapter(activity);
        adapter.setImageFiles(rows);
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // Raw 1000 and 4000 used as measure specs carry mode bits of zero, which means
        // unspecified; the layout then leaves room for both rows, so children 0 and 1 exist.
        rv.measure(1000, 4000);
        rv.layout(0, 0, 1000, 4000);
        TextView first = rv.getChildAt(0).findViewById(R.id.it_tv_num);
        TextView second = rv.getChildAt(1).findViewById(R.id.it_tv_num);
        // 125 s prints as 02:05 and 2048 bytes as 2.00KB (2048 / 1024); the second row is 62 s,
        // and 1536 / 1024 gives 1.50KB.
        assertEquals("02:05 2.00KB", first.getText().toString());
        assertEquals("01:02 1.50KB", second.getText().toString());
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.it_tv_name)).getText().toString().equals("new.mp4"));
    }
}
