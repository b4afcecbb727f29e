/*
 * Builds a two-item encrypted album in the test file system and reads it back through the vault's
 * own loader. The constructor writes two small originals under DCIM and stores a record for each
 * under the MD5 of its path. It then runs EncodeSingleTask synchronously into the album directory.
 * md5 and marker give names derived from an original's path, and await idles the main looper so
 * callbacks posted from pool threads get to run.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.meltenix.imagepicker.dbHelper.EncryptHelper;
import com.meltenix.imagepicker.dbHelper.LoadDataModel;
import com.meltenix.imagepicker.dbHelper.bean.EncryptBean;
import com.meltenix.imagepicker.dbHelper.bean.LocalThumbnailBean;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.dbHelper.encrypt.Listeners;
import com.meltenix.imagepicker.dbHelper.encrypt.MD5Utils;
import com.meltenix.imagepicker.dbHelper.threadpools.EncodeSingleTask;
import com.meltenix.imagepicker.utils.PathUtils;
import com.meltenix.imagepicker.utils.SpMd5Util;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test helper: an image album under PathUtils.PATH_IMAGE holding two items encrypted the way the
 * vault's import does it (record stored under the item's MD5, then EncodeSingleTask).
 */
final class VaultAlbum {
    /**
     * The album directory, named by the constructor's name argument under PathUtils.PATH_IMAGE.
     */
    final File dir;
    final File[] originals = new File[2];
    /**
     * The bytes written to each original, kept so tests can write the originals again later.
     */
    final byte[][] contents = new byte[2][];

    VaultAlbum(Context context, String name) throws Exception {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs makes sure the parent exists before Files.write creates the originals in it.
        dcim.mkdirs();
        dir = new File(PathUtils.PATH_IMAGE, name);
        dir.mkdirs();
        ArrayList<ThumbnailBean> picks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            originals[i] = new File(dcim, name + "_" + i + ".jpg");
            // Item i has 64 + i bytes, with byte b equal to b * (i + 3). Item 0 is 64 bytes 0, 3,
            // 6, …; item 1 is 65 bytes 0, 4, 8, …, so the two files differ in size and content.
            contents[i] = new byte[64 + i];
            for (int b = 0; b < contents[i].length; b++) contents[i][b] = (byte) (b * (i + 3));
            Files.write(originals[i].toPath(), contents[i]);
            ThumbnailBean bean = new ThumbnailBean();
            bean.setPath(originals[i].getAbsolutePath());
            bean.setDate(1000L + i);
            bean.setSourceType(1);
            // The temp path is named by the MD5 of the original's path, the same name marker uses
            // inside the album directory.
            bean.setTempPath(new File(PathUtils.PATH_DECODE_TEMP, md5(i)).getAbsolutePath());
            picks.add(bean);
        }
        // The record for each item is stored under the MD5 of its path before that item is
        // encoded.
        for (LocalThumbnailBean bean : EncryptHelper.getInstance().changeThumbnailList2LocalThumbnaiList(picks)) {
            SpMd5Util.setObjectToShare(context, MD5Utils.encode(bean.getPath()), bean);
            // run() is called directly, so each encode finishes on this thread before the next
            // starts; a failure throws and fails the test.
            new EncodeSingleTask(new Listeners.EncodeListener() {
                public void onEncodeStart() { }
                public void onEncodeSuccess(EncryptBean b) { }
                public void onEncodeFailed(String msg, EncryptBean b) { throw new AssertionError(msg); }
            }, new EncryptBean(new File(bean.getPath()).length(), bean.getDate(), bean.getPath(), dir.getAbsolutePath())).run();
        }
    }

    String md5(int i) {
        return MD5Utils.encode(originals[i].getAbsolutePath());
    }

    File marker(int i) {
        return new File(dir, md5(i));
    }

    /** The album's items as the vault's own loader reads them. */
    ArrayList<ThumbnailBean> load(Context context) {
        // An AtomicReference carries the list from the loader's callback, which may run on another
        // thread, to the polling loop.
        AtomicReference<ArrayList<ThumbnailBean>> items = new AtomicReference<>();
        LoadDataModel.loadEncryptedDir(context, folder -> items.set(folder.getData()), dir.getAbsolutePath());
        // A non-null list means the callback has run, even if the list is empty.
        await(() -> items.get() != null);
        return items.get();
    }

    /** Runs the main looper until the condition holds (the vault's tasks run on pool threads). */
    static void await(BooleanSupplier condition) {
        // The deadline is 5000 ms of wall-clock time. Each round idles the main looper before
        // checking, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // fail throws, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
