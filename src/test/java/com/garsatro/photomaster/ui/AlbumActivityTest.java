/*
 * Drives AlbumActivity against a VaultAlbum of two encrypted items, created fresh before each
 * test. Each test opens the screen with the extras PicFragment passes and waits until the grid has
 * laid out both children. It then taps through preview, select-and-delete or select-and-restore.
 * Finally it checks the files on disk: the item's marker, its encoded original named by md5 under
 * PathUtils.PATH_ENCODE_ORIGINAL, and the restored original. The grid may order items differently
 * from the album, so tests map an adapter item back to its album index by path.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.garsatro.photomaster.R;
import com.meltenix.imagepicker.adapter.album.AlbumDecoderAdapter;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.utils.PathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The vault album screen on an album of two encrypted items: grid, preview, delete, restore. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    private VaultAlbum album;
    private AlbumActivity activity;
    /**
     * The grid is read through its adapter for item data and through its child views for clicks,
     * so both must be ready before a test runs.
     */
    private RecyclerView grid;

    @Before
    public void openAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        album = new VaultAlbum(app, "trip");
        // the extras PicFragment.goAlbumActivity gives
        Intent intent = new Intent(app, AlbumActivity.class).putExtra("select_folder", album.dir.getAbsolutePath())
                .putExtra("select_name", "trip").putExtra("select_video", false);
        activity = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.it_rv_album);
        // Waiting on the child count, not the item count, ensures views exist at positions 0 and 1
        // for performClick.
        VaultAlbum.await(() -> grid.getChildCount() == 2);
    }

    private ThumbnailBean item(int position) {
        return ((AlbumDecoderAdapter) grid.getAdapter()).getData().get(position);
    }

    private int indexOf(ThumbnailBean bean) {
        // Maps a grid item back to its album index through its path, so tests hold whatever order
        // the adapter loaded the items in; a path matching no original gives -1.
        return Arrays.asList(album.originals).indexOf(new File(bean.getPath()));
    }

    /**
     * Selection needs the pick control tapped before the item, with an always-true await between
     * and after the taps.
     */
    private void selectFirstItem() {
        activity.findViewById(R.id.iv_pick).performClick();
        VaultAlbum.await(() -> true);
        grid.getChildAt(0).performClick();
        VaultAlbum.await(() -> true);
    }

    @Test
    public void gridShowsTheItemsAndATapOpensThePreview() {
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("EXTRA_POSITION", -1));
    }

    @Test
    public void deleteRemovesTheSelectedItem() {
        int i = indexOf(item(0));
        selectFirstItem();
        activity.findViewById(R.id.it_delete_lyt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        VaultAlbum.await(() -> grid.getAdapter().getItemCount() == 1);

        assertFalse(album.marker(i).exists());
        assertFalse(new File(PathUtils.PATH_ENCODE_ORIGINAL, album.md5(i)).exists());
        // The album has two items, so with i being 0 or 1, 1 - i is the index of the other one.
        assertTrue("the other item stays", album.marker(1 - i).exists());
    }

    @Test
    public void restoreBringsTheOriginalBack() throws Exception {
        ThumbnailBean bean = item(0);
        int i = indexOf(bean);
        // the grid's thumbnails are decoded to the temp files first; let that finish
        VaultAlbum.await(() -> new File(bean.getTempPath()).length() == album.contents[i].length);
        selectFirstItem();
        activity.findViewById(R.id.it_restore_lyt).performClick();
        // Both effects of the restore are waited for together before the bytes are compared.
        VaultAlbum.await(() -> album.originals[i].exists() && !album.marker(i).exists());

        assertArrayEquals(album.contents[i], Files.readAllBytes(album.originals[i].toPath()));
        VaultAlbum.await(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void restoreOfAnItemStillOnDiskReloadsTheGrid() throws Exception {
        int i = indexOf(item(0));
        // the original is on disk again, so the restore needs no decode
        Files.write(album.originals[i].toPath(), album.contents[i]);
        selectFirstItem();
        activity.findViewById(R.id.it_restore_lyt).performClick();
        VaultAlbum.await(() -> grid.getAdapter().getItemCount() == 1);

        assertFalse(album.marker(i).exists());
        // After the reload only the other item is left, so grid position 0 now maps to album index
        // 1 - i.
        assertEquals(1 - i, indexOf(item(0)));
    }
}
