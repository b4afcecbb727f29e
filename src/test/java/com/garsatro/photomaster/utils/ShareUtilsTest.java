/*
 * Shares one ten-byte video through ShareUtils twice. The first share goes to an activity
 * registered with the package manager and must start a send intent that carries a content uri from
 * the FileProvider. The second share goes to an app that is not installed and must start no
 * activity and show a toast instead.
 */
package com.garsatro.photomaster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Sharing a recording: a send intent with the file through the app's FileProvider, or a toast. */
@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    @Test
    public void sharesTheVideoToAnInstalledAppAndToastsOtherwise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots it resolved first in a static map; this test has a new storage dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        File video = new File(Environment.getExternalStorageDirectory(), "shared.mp4");
        // Ten bytes, so reading the same count back through the uri shows the provider serves this
        // file.
        Files.write(video.toPath(), new byte[10]);
        ComponentName timeline = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        // Registering this activity lets sharePYQ find its target; nothing is registered for
        // shareQQ, so that call takes the toast path.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(timeline);

        // The context is set once, before both share calls.
        ShareUtils.Initialize().setContext(app);
        ShareUtils.Initialize().sharePYQ(video.getAbsolutePath());
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(timeline, sent.getComponent());
        assertEquals("video/*", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content uri under the provider authority, not a raw file path.
        assertEquals("com.michurou.screenrec.fileprovider", uri.getAuthority());
        // 10 matches the bytes written, so the uri resolves to the video itself.
        assertEquals(10, app.getContentResolver().openInputStream(uri).available());

        ShareUtils.Initialize().shareQQ(video.getAbsolutePath());
        // No activity is started when the target app is missing.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("尚未安装QQ！", ShadowToast.getTextOfLatestToast());
    }
}
