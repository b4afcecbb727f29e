/*
 * Opens the vault's screens with Intents built the way their callers build them, then checks what
 * each shows. Each test makes its own VaultAlbum under a distinct name and loads its two items
 * through the vault's loader. For the preview, the Intent from AlbumPreviewActivity.start is taken
 * from the application's shadow and used to build the screen. The test registers itself on the
 * default EventBus only around the restore click, to collect DecodeEvents.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garsatro.photomaster.R;
import com.meltenix.imagepicker.dbHelper.bean.ThumbnailBean;
import com.meltenix.imagepicker.event.DecodeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.ArrayList;

/** The vault's screens open with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {

    @Test
    public void previewOpensOnTheTappedItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VaultAlbum album = new VaultAlbum(app, "preview");
        ArrayList<ThumbnailBean> items = album.load(app);
        // Two loaded items show that both the encode and the loader handled each original.
        assertEquals(2, items.size());

        // With these arguments, the assertions below expect the pager on item 1 and a title naming
        // that item.
        AlbumPreviewActivity.start(app, items, 1, 1, album.dir.getAbsolutePath());
        Activity preview = Robolectric.buildActivity(AlbumPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        // The title holds only the file name of the item's path, without its directory.
        String name = new java.io.File(items.get(1).getPath()).getName();
        assertEquals(name, ((TextView) preview.findViewById(R.id.tv_pic_name)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.preview_view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void previewIsShownAgainWhenTheScreenIsRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VaultAlbum album = new VaultAlbum(app, "recreate");
        ArrayList<ThumbnailBean> items = album.load(app);

        AlbumPreviewActivity.start(app, items, 1, 1, album.dir.getAbsolutePath());
        // The controller is kept so the same screen can be recreated.
        ActivityController<AlbumPreviewActivity> preview = Robolectric.buildActivity(AlbumPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // as after a rotation
        preview.recreate();

        // After recreate, get() returns the new instance, so the pager is looked up again on it.
        ViewPager pager = preview.get().findViewById(R.id.preview_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // A child at index 0 shows the pager rebuilt its page views, not only its position.
        assertNotNull(pager.getChildAt(0));
    }

    /**
     * Filled by onDecodeEvent while the test is registered; each test runs on a new instance, so
     * the list starts empty.
     */
    private final ArrayList<DecodeEvent> decodeEvents = new ArrayList<>();

    @Subscribe
    public void onDecodeEvent(DecodeEvent event) {
        decodeEvents.add(event);
    }

    @Test
    public void restoreOfAnItemStillOnDiskPostsTheEventAndClosesThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VaultAlbum album = new VaultAlbum(app, "restore");
        ArrayList<ThumbnailBean> items = album.load(app);
        // the originals are on disk again, so the restore needs no decode
        for (int i = 0; i < 2; i++) Files.write(album.originals[i].toPath(), album.contents[i]);

        AlbumPreviewActivity.start(app, items, 1, 1, album.dir.getAbsolutePath());
        Activity preview = Robolectric.buildActivity(AlbumPreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Registered only around the click, so only events the restore posts are collected.
        EventBus.getDefault().register(this);
        preview.findViewById(R.id.it_restore_lyt).performClick();
        EventBus.getDefault().unregister(this);

        // Exactly one event is expected, and its first bean is the item the preview was opened on.
        assertEquals(1, decodeEvents.size());
        assertEquals(items.get(1).getPath(), decodeEvents.get(0).getThumbnailBeanList().get(0).getPath());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void eachScreenStartsWithItsCallersExtras() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VaultAlbum album = new VaultAlbum(app, "screens");
        String dir = album.dir.getAbsolutePath();

        ArrayList<Intent> intents = new ArrayList<>();
        // SetThumbActivity, as PicFragment's album menu starts it
        intents.add(new Intent(app, SetThumbActivity.class).putExtra("select_folder", dir)
                .putExtra("select_name", "screens").putExtra("select_video", false));
        // ChangeFolderActivity, as AlbumActivity.movePickedImage starts it
        ArrayList<String> paths = new ArrayList<>();
        paths.add(album.marker(0).getAbsolutePath());
        // start leaves its Intent on the application's shadow; it is read right away, so it is
        // this screen's Intent.
        ChangeFolderActivity.start(app, paths, dir);
        intents.add(shadowOf(app).getNextStartedActivity());
        // NoteDetailActivity, as NoteFragment starts it
        Bundle note = new Bundle();
        note.putString("title", "t");
        note.putString("msg", "m");
        note.putLong("time", 0L);
        intents.add(new Intent(app, NoteDetailActivity.class).putExtras(note));

        for (Intent intent : intents) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            // With a condition that is already true, this idles the main looper once, so work the
            // screen posted runs before the finishing check.
            VaultAlbum.await(() -> true);
            // The simple name is the assert message, naming the screen that finished early.
            assertFalse(type.getSimpleName(), controller.get().isFinishing());
            // Paused and stopped before the next screen is built.
            controller.pause().stop();
        }
    }
}
