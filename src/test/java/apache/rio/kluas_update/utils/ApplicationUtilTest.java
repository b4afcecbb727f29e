/*
 * Checks ApplicationUtil.checkFileMd5 with a file whose digest begins with a zero digit, so a hex
 * conversion that dropped leading zeros would reject the correct digest. It also checks that
 * changing only the first digit makes the check fail.
 */
package apache.rio.kluas_update.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApplicationUtilTest {

    @Test
    public void md5CheckKeepsLeadingZerosAndRejectsWrongDigest() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        // md5("apk-13") = 0f88144c31d70b055f04410b0a6d6030: its hex digest starts with 0
        Files.write(apk.toPath(), "apk-13".getBytes(StandardCharsets.UTF_8));
        assertTrue(ApplicationUtil.checkFileMd5(apk.getPath(), "0f88144c31d70b055f04410b0a6d6030"));
        assertFalse(ApplicationUtil.checkFileMd5(apk.getPath(), "1f88144c31d70b055f04410b0a6d6030"));
        // Reached only when both assertions pass, so a failing run leaves the temp file behind.
        apk.delete();
    }
}
