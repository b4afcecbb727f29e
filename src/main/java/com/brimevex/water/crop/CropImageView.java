package com.brimevex.water.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The preview image (scaled to fit, centred) with a CropOverlayView over it. The overlay is told
 * where the bitmap is shown, so its rects stay on the image; getActualCropRect maps an overlay
 * rect to bitmap pixels.
 */
public class CropImageView extends FrameLayout {

    private ImageView mImageView;
    private CropOverlayView mCropOverlayView;
    private Bitmap mBitmap;
    /**
     * Where the bitmap is drawn, in overlay pixels. The overlay re-lays every rect when it gets
     * new bounds, so it is told only when these change, not on every new frame of the same size.
     */
    private final Rect mDisplayedBitmapRect = new Rect();

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCropOverlayView = new CropOverlayView(context);
        addView(mCropOverlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
        updateBitmapRect(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBitmapRect(w, h);
    }

    private void updateBitmapRect(int viewWidth, int viewHeight) {
        if (mBitmap == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        Rect rect = getFitCenterRect(mBitmap.getWidth(), mBitmap.getHeight(), viewWidth, viewHeight);
        if (!rect.equals(mDisplayedBitmapRect)) {
            mDisplayedBitmapRect.set(rect);
            mCropOverlayView.setBitmapRect(rect);
            mCropOverlayView.invalidate();
        }
    }

    /**
     * The rect a bitmapWidth x bitmapHeight image takes when fitted, centred, into the view: a
     * 1280x720 frame in a 640x720 view is shown at (0,180)-(640,540).
     */
    static Rect getFitCenterRect(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        float scale = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        int shownWidth = Math.round(bitmapWidth * scale);
        int shownHeight = Math.round(bitmapHeight * scale);
        int left = (viewWidth - shownWidth) / 2;
        int top = (viewHeight - shownHeight) / 2;
        return new Rect(left, top, left + shownWidth, top + shownHeight);
    }

    /**
     * The overlay rect in bitmap pixels: offset by the shown bitmap's top-left, scaled by bitmap
     * size over shown size. Null without a shown bitmap.
     */
    public Rect getActualCropRect(Rect screenRect) {
        Bitmap bitmap = mBitmap;
        Rect shown = new Rect(mDisplayedBitmapRect);
        if (screenRect == null || bitmap == null || shown.isEmpty()) {
            return null;
        }
        float scaleX = (float) bitmap.getWidth() / shown.width();
        float scaleY = (float) bitmap.getHeight() / shown.height();
        return new Rect(Math.round((screenRect.left - shown.left) * scaleX),
                Math.round((screenRect.top - shown.top) * scaleY),
                Math.round((screenRect.right - shown.left) * scaleX),
                Math.round((screenRect.bottom - shown.top) * scaleY));
    }

    public void setCropOverlayCornerBitmap(Bitmap lt, Bitmap lb, Bitmap rt, Bitmap rb) {
        mCropOverlayView.setCropOverlayCornerBitmap(lt, lb, rt, rb);
    }

    public void clearCropRectList() {
        mCropOverlayView.clearCropRectList();
    }

    public void setIsCropRectAddFromExternal(boolean value) {
        mCropOverlayView.setIsCropRectAddFromExternal(value);
    }

    public void setIsCropRectMoveInterceptFromExternal(boolean value) {
        mCropOverlayView.setIsCropRectMoveInterceptFromExternal(value);
    }

    public void setOnCropRectAddRemoveListener(CropOverlayView.OnCropRectAddRemoveListener listener) {
        mCropOverlayView.setOnCropRectAddRemoveListener(listener);
    }

    public void setOnCropRectMoveListener(CropOverlayView.OnCropRectMoveListener listener) {
        mCropOverlayView.setOnCropRectMoveListener(listener);
    }

    public void setOnCropRectDrawListener(CropOverlayView.OnCropRectDrawListener listener) {
        mCropOverlayView.setOnCropRectDrawListener(listener);
    }

    public Rect addCropRect() {
        return mCropOverlayView.addCropRect();
    }

    public void refreshOverlayView() {
        mCropOverlayView.invalidate();
    }

    public List<Rect> getCropRectList() {
        return mCropOverlayView.getCropRectList();
    }

    public void setCropRectList(ArrayList<Rect> list) {
        mCropOverlayView.setCropRectList(list);
    }
}
