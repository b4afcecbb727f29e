/*
 * Saves LpThumbnailBean rows through LitePal and reads them back with where, order and count
 * queries. bean() builds a row whose path lands in the originPath column and whose date lands in
 * timeMillis, as the queries show. The tests cover replacement on the same path, a positive-time
 * newest-first query, and single and bulk deletes.
 */
package com.brimevex.screenrec.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The works list's rows: LpThumbnailBean stored through LitePal (assets/litepal.xml). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LpThumbnailBeanStoreTest {

    @Before
    public void setUp() {
        // Opens LitePal on the test application; each test assumes the table starts empty.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    private static LpThumbnailBean bean(String path, long time) {
        LpThumbnailBean b = new LpThumbnailBean();
        b.setPath(path);
        // The name is the text after the last '/'; with no slash, lastIndexOf gives -1 and the
        // whole path is kept.
        b.setName(path.substring(path.lastIndexOf('/') + 1));
        b.setDate(time);
        return b;
    }

    @Test
    public void saveReplacesTheRowWithTheSamePath() {
        // The apostrophe checks that the path passes through the ? placeholder intact.
        String path = "/sdcard/screenrec/it's one.mp4";
        assertTrue(bean(path, 1).save());
        LpThumbnailBean again = bean(path, 2);
        again.setFileSize(1234);
        again.setVip(true);
        // Saving the same path again replaces the row rather than adding one, and the new date,
        // size and vip flag take effect.
        assertTrue(again.save());
        bean("/sdcard/screenrec/other.mp4", 3).save();

        assertEquals(1, LitePal.where("originPath = ?", path).count(LpThumbnailBean.class));
        LpThumbnailBean row = LitePal.where("originPath =?", path).findFirst(LpThumbnailBean.class);
        assertEquals(2, row.getDate());
        assertEquals(1234, row.getFileSize());
        assertTrue(row.isVip());
        assertEquals("it's one.mp4", row.getName());
        // The one replaced row plus the other path make two rows.
        assertEquals(2, LitePal.findAll(LpThumbnailBean.class).size());
    }

    @Test
    public void worksListQueryKeepsPositiveTimesNewestFirst() {
        // With times 5, 0 and 10, the 0 row fails timeMillis>0, and desc order puts 10 before 5.
        LitePal.saveAll(Arrays.asList(bean("/a.mp4", 5), bean("/b.mp4", 0), bean("/c.mp4", 10)));

        List<LpThumbnailBean> list = LitePal.where("timeMillis>?", "0")
                .order("timeMillis desc").find(LpThumbnailBean.class);

        assertEquals(2, list.size());
        assertEquals("/c.mp4", list.get(0).getPath());
        assertEquals("/a.mp4", list.get(1).getPath());
    }

    @Test
    public void deleteRemovesOneRowAndDeleteAllEmptiesTheTable() {
        LpThumbnailBean a = bean("/a.mp4", 1);
        a.save();
        bean("/b.mp4", 2).save();

        LitePal.where("originPath =?", "/a.mp4").findFirst(LpThumbnailBean.class).delete();
        assertNull(LitePal.where("originPath =?", "/a.mp4").findFirst(LpThumbnailBean.class));
        assertEquals("/b.mp4", LitePal.findFirst(LpThumbnailBean.class).getPath());

        // deleteAll returns the number of rows removed: here the one left after the single delete.
        assertEquals(1, LitePal.deleteAll(LpThumbnailBean.class));
        assertNull(LitePal.findFirst(LpThumbnailBean.class));
        assertFalse(LitePal.where("timeMillis>?", "0").count(LpThumbnailBean.class) > 0);
    }
}
