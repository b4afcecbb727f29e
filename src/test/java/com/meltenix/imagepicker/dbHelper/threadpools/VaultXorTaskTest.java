/*
 * Encrypts a 300-byte file from DCIM into an album and decrypts it back. EncodeSingleTask must
 * write every byte XORed with 0x97 under the md5 name, leave a marker in the album and take the
 * original out of DCIM. DecodeSingleTask must put the original bytes back at their path and remove
 * both the encrypted file and the marker. Both tasks run on the test thread through run(), so
 * their listeners have fired by the time the assertions run.
 */
package com.meltenix.imagepicker.dbHelper.threadpools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.meltenix.imagepicker.base.SystemContext;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The vault: a file encrypted into an album (XOR 0x97) and restored to its place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VaultXorTaskTest {

    @Test
    public void encodeThenDecodeRestoresTheOriginalBytes() throws Exception {
        SystemContext.init(RuntimeEnvironment.getApplication());
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        File original = new File(dcim, "photo.jpg");
        byte[] plain = new byte[300];
        // Byte values 0 to 255 and then 0 to 43 again, so every byte value goes through the XOR
        // check.
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) i;
        Files.write(original.toPath(), plain);
        File album = new File(PathUtils.PATH_IMAGE, "trip");
        album.mkdirs();
        // The name computed from the original's path string; the encrypted file, the marker and
        // the DCIM entry all use it.
        String md5 = MD5Utils.encode(original.getAbsolutePath());

        List<EncryptBean> encoded = new ArrayList<>();
        new EncodeSingleTask(new Listeners.EncodeListener() {
            public void onEncodeStart() { }
            public void onEncodeSuccess(EncryptBean bean) { encoded.add(bean); }
            public void onEncodeFailed(String msg, EncryptBean bean) { throw new AssertionError(msg); }
        }, new EncryptBean(plain.length, 1L, original.getAbsolutePath(), album.getAbsolutePath())).run();

        File encrypted = new File(PathUtils.PATH_ENCODE_ORIGINAL, md5);
        byte[] stored = Files.readAllBytes(encrypted.toPath());
        assertEquals(1, encoded.size());
        assertEquals(plain.length, stored.length);
        // For example, byte 0 is stored as 0x97, and byte 0x97 is stored as 0.
        for (int i = 0; i < plain.length; i++) assertEquals((byte) (plain[i] ^ 0x97), stored[i]);
        File marker = new File(album, md5);
        assertTrue(marker.exists());
        assertFalse("original hidden", original.exists());
        // File.length is 0 both for an empty file and for no file, so this only checks that no
        // content is left under the md5 name in DCIM.
        assertEquals(0, new File(dcim, md5).length());

        List<EncryptBean> decoded = new ArrayList<>();
        // Uses the temp path the encode step reported, together with the encrypted file, the
        // original path and the marker.
        EncryptBean back = new EncryptBean(encoded.get(0).getTempPath(), encrypted.getAbsolutePath(),
                original.getAbsolutePath(), 1L, marker.getAbsolutePath());
        new DecodeSingleTask(new Listeners.DecodeListener() {
            public void onDecodeStart() { }
            public void onDecodeSuccess(EncryptBean bean) { decoded.add(bean); }
            public void onDecodeFailed(String msg) { throw new AssertionError(msg); }
        }, back, true).run();

        // The decoded file matches the 300 plain bytes exactly.
        assertArrayEquals(plain, Files.readAllBytes(original.toPath()));
        assertEquals("one success per restored item", 1, decoded.size());
        assertFalse(encrypted.exists());
        // The marker is gone from the album after the file is restored.
        assertFalse(marker.exists());
    }
}
