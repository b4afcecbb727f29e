/*
 * Bitmap helpers for quarter-turn rotation into a new or reused bitmap, scaling into a new or
 * reused bitmap, and saving as JPEG to a file path. Both rotation methods rotate the canvas about
 * the centre of the output and draw the source centred in it. The two-bitmap variant falls back to
 * the one-bitmap variant when its target cannot be reused.
 */
package com.brimevex.water.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil {
    /**
     * 获得一个旋转90度数的Bitmap,且长宽互变
     *
     * @param bitmap        原Bitmap
     * @param rotation_dgree 旋转角度(必须是90的倍数)
     * @return 旋转后的新Bitmap
     */
    public static Bitmap get90RotateBitmap(Bitmap bitmap, int rotation_dgree) {
        // Multiples of 360 and angles that are not multiples of 90 return the input itself, not a
        // copy; negative multiples such as -90 are accepted.
        if (bitmap == null || rotation_dgree % 360 == 0 || rotation_dgree % 90 != 0) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A half turn keeps the size; only quarter turns swap width and height.
        int cw = rotation_dgree % 180 == 0 ? w : h;
        int ch = rotation_dgree % 180 == 0 ? h : w;

        // These offsets centre the source in the output before rotating. For 400×300 at 90
        // degrees: cw=300, ch=400, left=-50 and top=50, so the drawn image is centred at
        // (150,200), and the turn about that point fills the 300×400 output.
        int left = (cw - w) / 2;
        int top = (ch - h) / 2;

        Bitmap newBitmap = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        // 绘制旋转的画布
        canvas.translate(cw / 2, ch / 2);
        canvas.rotate(rotation_dgree);
        canvas.translate(-cw / 2, -ch / 2);

        canvas.drawBitmap(bitmap, left, top, null);
        return newBitmap;
    }

    /**
     * 获得一个旋转90度数的Bitmap，且长宽互变（在原bitmap至原大小上进行旋转，不生成新图，上下左右补黑边。旋转90的奇数倍时，防止图大小溢出）
     *
     * @param bitmap
     * @param oringin_bitmap
     * @param rotation_dgree 旋转角度
     * @return 旋转后的BITMAP
     */
    public static Bitmap get90RotateBitmap(Bitmap bitmap, Bitmap oringin_bitmap, int rotation_dgree) {
        if (bitmap == null || rotation_dgree % 360 == 0 || rotation_dgree % 90 != 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A half turn keeps the size; only quarter turns swap width and height.
        int cw = rotation_dgree % 180 == 0 ? w : h;
        int ch = rotation_dgree % 180 == 0 ? h : w;
        // The target is reused only if it is not recycled and is exactly cw×ch. Otherwise a new
        // bitmap is allocated.
        if (oringin_bitmap == null || oringin_bitmap.isRecycled() || oringin_bitmap.getWidth() != cw
                || oringin_bitmap.getHeight() != ch) {
            return get90RotateBitmap(bitmap, rotation_dgree);
        }
        int left = (cw - w) / 2;
        int top = (ch - h) / 2;
        Canvas canvas = new Canvas(oringin_bitmap);
        // Fills with black first so no pixels from the reused bitmap's previous contents remain.
        canvas.drawColor(Color.BLACK);
        // 绘制旋转的画布
        canvas.translate(cw / 2, ch / 2);
        canvas.rotate(rotation_dgree);
        canvas.translate(-cw / 2, -ch / 2);
        canvas.drawBitmap(bitmap, left, top, null);
        return oringin_bitmap;
    }

    /**
     * 获得一个缩放bitmap的图
     * @param bitmap        原bitmap
     * @param oringin_bitmap oringin_bitmap
     * @param matrix 图像的转换基质
     * @param scale 缩放的大小
     * @param clear_src_bg 清除原bitmap的背景
     * @param filter 过滤
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, Bitmap oringin_bitmap,
                                        Matrix matrix, float scale,
                                        boolean clear_src_bg, boolean filter) {
        // A scale within 0.001 of 1 returns the input unchanged.
        if (bitmap == null || Math.abs(1.0f - scale) <= 0.001) {
            return bitmap;
        }

        int source_w = bitmap.getWidth();
        int source_h = bitmap.getHeight();

        // The target size truncates: 401×300 at 0.5 gives 200×150.
        int w = (int) (source_w * scale);
        int h = (int) (source_h * scale);

        if (oringin_bitmap == null || oringin_bitmap.isRecycled()) {
            // With a matrix, the new bitmap's size and transform come from the matrix and scale is
            // not used; without one, the source is resized to w×h.
            if (matrix != null) {
                oringin_bitmap = Bitmap.createBitmap(
                        bitmap, 0, 0,
                        source_w, source_h,
                        matrix, filter);
            } else {
                oringin_bitmap = Bitmap.createScaledBitmap(bitmap, w, h, filter);
            }
        } else {
            // A live target is drawn into at its top-left w×h region, and neither matrix nor
            // filter is applied here. Without clear_src_bg, any old pixels outside that region
            // remain.
            Canvas canvas = new Canvas(oringin_bitmap);
            if (clear_src_bg) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            }
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), null);
        }

        return oringin_bitmap;
    }

    /**
     * Writes JPEG at quality 100, replacing any existing file. Returns false for a null argument
     * or when opening, compressing or flushing throws; a failure on close is only printed.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        boolean flag = false;
        if (bitmap != null && path != null) {
            flag = true;
            String filePath = path;
            File file = new File(filePath);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        fileOutputStream);
                fileOutputStream.flush();
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }
}
