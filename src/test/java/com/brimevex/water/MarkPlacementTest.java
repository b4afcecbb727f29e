package com.brimevex.water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.brimevex.water.crop.CropImageView;
import com.brimevex.water.lib.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where a mark lands: the overlay rect is kept on the shown frame and mapped to frame pixels;
 * frame rotation by multiples of 90.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkPlacementTest {

    @Test
    public void overlayRectIsPlacedOnTheShownFrameAndMappedToFramePixels() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 720);
        assertNull(view.getActualCropRect(new Rect(0, 0, 10, 10)));

        // A 1280x720 frame fitted into 640x720 is shown at (0,180)-(640,540), scale 1/2.
        view.setImageBitmap(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        view.clearCropRectList();
        Rect added = view.addCropRect();
        assertEquals(640, added.right);
        assertEquals(540, added.bottom);
        assertEquals(new Rect(200, 40, 600, 240), view.getActualCropRect(new Rect(100, 200, 300, 300)));

        // Another frame of the same size keeps the marks where the user left them.
        added.offsetTo(10, 190);
        view.setImageBitmap(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));
        assertEquals(10, added.left);
        assertEquals(190, added.top);
    }

    @Test
    public void aSecondMarkIsOffsetFromTheFirst() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 720);
        view.setImageBitmap(Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888));

        // as VideoWaterMarkAddActivity starts: no rects, then one per mark the user adds
        view.clearCropRectList();
        Rect first = view.addCropRect();
        Rect second = view.addCropRect();
        assertEquals(new Rect(560, 480, 640, 540), first);
        assertEquals(new Rect(550, 470, 630, 530), second);
    }

    @Test
    public void quarterTurnsSwapTheSizeAndHalfTurnsKeepIt() {
        Bitmap frame = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Bitmap quarter = BitmapUtil.get90RotateBitmap(frame, -90);
        assertEquals(300, quarter.getWidth());
        assertEquals(400, quarter.getHeight());
        Bitmap half = BitmapUtil.get90RotateBitmap(frame, 180);
        assertEquals(400, half.getWidth());
        assertEquals(300, half.getHeight());
        Bitmap reused = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        assertEquals(reused, BitmapUtil.get90RotateBitmap(frame, reused, 180));
    }
}
