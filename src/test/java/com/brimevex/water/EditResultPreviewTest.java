/*
 * Opens EditResultPreviewActivity on a video file in save-and-share mode, asking it to answer as a
 * result, and taps save. The screen must close with its result code and the save-click marker in
 * the result data, and MyMadesDBManager must then hold that one path.
 */
package com.brimevex.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brimevex.water.lib.MyMadesDBManager;
import com.garsatro.photomaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The compose result preview: save keeps the video in the "my mades" store and answers the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class EditResultPreviewTest {

    @Test
    public void saveRecordsTheVideoAndAnswersSaveClick() throws Exception {
        // Sixteen bytes make the file exist at the path the screen receives.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditResultPreviewActivity.class)
                .putExtra(EditResultPreviewActivity.KPreviewSourcePath, video.getPath())
                .putExtra(EditResultPreviewActivity.KPreviewType, EditResultPreviewActivity.KPreViewTypeVideoSaveShare)
                .putExtra(EditResultPreviewActivity.KPreviewAsResult, true);
        EditResultPreviewActivity preview = Robolectric.buildActivity(EditResultPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.tv_action_save).performClick();

        assertTrue(preview.isFinishing());
        // The result code checked is the constant named KPreviewResultRequestCode, not RESULT_OK.
        assertEquals(EditResultPreviewActivity.KPreviewResultRequestCode, shadowOf(preview).getResultCode());
        assertEquals(EditResultPreviewActivity.KPreViewResultSaveClick,
                shadowOf(preview).getResultIntent().getStringExtra(EditResultPreviewActivity.KPreViewResult));
        // The list read with true holds exactly one entry, keyed by this file's path.
        List<MyMadesDBManager.MediaData> videos = MyMadesDBManager.getInstance(RuntimeEnvironment.getApplication()).getMediaDataList(true);
        assertEquals(1, videos.size());
        assertEquals(video.getPath(), videos.get(0).filePath);
        // Saving leaves the source file in place.
        assertTrue(video.exists());
    }
}
