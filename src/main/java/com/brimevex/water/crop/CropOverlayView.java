/*
 * Shows several crop rectangles over a bitmap area and lets the user create, move, resize and
 * delete them by touch. Each rectangle is a Rect in mCropRectList. initCropRect lays it out from
 * the bottom-right corner of mBitmapRect, stepping diagonally inward, and onDraw paints the
 * rectangles in list order with a border, a fill and corner marks. onTouchEvent drives each
 * gesture: ACTION_DOWN hit-tests the list from its end and records whether an edge, a corner or
 * the body was grabbed; ACTION_MOVE applies pixel deltas and then clamps with
 * adjustCropRectChange; ACTION_UP turns a tap into an add or a delete. mTouchOffset,
 * mCurrentTouchedCropRect and the two touch-type fields carry state between these events, and
 * ACTION_DOWN resets them.
 */
package com.brimevex.water.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import apache.rio.kluas_base.utils.SizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * It draws, for every crop rectangle:
 * <ul>
 * <li>Border Line which shows the crop bounds on the canvas</li>
 * <li>Semi-transparent fill of the crop area</li>
 * <li>Corners which help the user to resize it</li>
 * </ul>
 */
public class CropOverlayView extends View {
    /**
     * Only the tap-to-add path in onActionUp checks this limit; addCropRect and setCropRectList do
     * not.
     */
    private static final int KMaxCropRectCount = 4; //裁切框的最大数量
    private static final int KBaseCropRectOffset = 10; //初始裁切框位置偏移量（单位：DP）
    private static final float KDefaultCropRectMinSize = 20;  //裁切框最小尺寸（单位：DP，宽度、高度均不低于此尺寸）。
    /**
     * Rect which represents the available bounds for crop inside this
     * view.
     */
    private Rect mBitmapRect;

    /**
     * The Paint used to draw the semi-transparent fill of the crop area.
     */
    private Paint mBackgroundPaint;

    /**
     * The Paint used to draw the border around the crop area.
     */
    private Paint mBorderPaint;

    /**
     * The Paint used to draw the corners of the Border
     */
    private Paint mCornerPaint;


    /**
     * Corner and line thicknesses come from PaintUtil in dp; the offset and extension below are
     * derived from them and turned into pixels in init.
     */
    private static final float KDefaultCornerThicknessDP = PaintUtil.getCornerThickness();

    private static final float KDefaultLineThicknessDP = PaintUtil.getLineThickness();

    /**
     * Half the difference between corner and line thickness; with, say, a 5 dp corner and a 3 dp
     * line this is 2.5 - 1.5 = 1 dp.
     */
    private static final float KDefaultCornerOffsetDP = KDefaultCornerThicknessDP / 2 - KDefaultLineThicknessDP / 2;

    /**
     * Works out to corner thickness minus half the line thickness; with the same 5 dp and 3 dp
     * this is 2.5 + 1 = 3.5 dp.
     */
    private static final float KDefaultCornerExtensionDP = KDefaultCornerThicknessDP / 2 + KDefaultCornerOffsetDP;

    private static final float KDefaultCornerLengthDP = 10;

    /**
     * Pixel distance by which corner lines sit outside the rectangle's edges, converted from
     * KDefaultCornerOffsetDP in init.
     */
    private float           mCornerOffset;

    /**
     * Drawable image for the corners
     */
    private Bitmap          mCornerLeftTopBitmap;
    private Bitmap          mCornerLeftBottomBitmap;
    private Bitmap          mCornerRightTopBitmap;
    private Bitmap          mCornerRightBottomBitmap;

    /**
     * Size of the corner bitmaps, taken from the left-top bitmap only and used to center all four
     * on the rectangle's corners.
     */
    private int             mCornerWidth;

    private int             mCornerHeight;

    /**
     * The length of the corners beyond the rectangle
     */
    private float           mCornerExtension;

    /**
     * The magnitude of the length of the corner
     */
    private float           mCornerLength;

    /**
     * Pixel step between stacked rectangles: the n-th rectangle, counting from zero, is inset n
     * times this far from the bitmap's bottom-right.
     */
    private int KCropRectOffset ; //裁切框之间的偏移（单位PX）
    /**
     * Default crop size in pixels, filled by initCropRect from 80 x 60 dp the first time it is
     * needed.
     */
    private int KDefaultCropRectWidth;
    private int KDefaultCropRectHeight;
    /**
     * Minimum width and height in pixels, enforced at the end of adjustCropRectChange.
     */
    private int KDefaultCropRectWidthMin;
    private int KDefaultCropRectHeightMin;
    /**
     * Touch tolerance in pixels: how far outside a rectangle a touch still hits it, and how close
     * to an edge it must be to grab that edge.
     */
    private int KMoveEdgeMinLength;

    /**
     * Pixels a move must exceed on either axis before the gesture counts as a drag rather than a
     * tap.
     */
    private static final float KTouchMoveMinLength = 3.0f;
    /**
     * Base position for the next move delta; set on ACTION_DOWN and advanced on each move the view
     * applies itself.
     */
    private PointF mTouchOffset = new PointF();
    /**
     * Set once a move passes KTouchMoveMinLength; onActionUp uses it to tell a tap from a drag.
     */
    private boolean mIsTouchMoved ;

    private OnCropRectAddRemoveListener mOnCropRectAddRemoveListener ;
    /**
     * Takes over body drags when external move interception is on; onMove receives absolute touch
     * coordinates, not deltas.
     */
    public interface OnCropRectMoveListener {
        public void onDown(Rect cropRect, int touchX, int touchY);
        public void onMove(Rect cropRect, int touchX, int touchY);
    }
    private OnCropRectMoveListener mOnCropRectMoveListener ;
    /**
     * Called for each rectangle right after the view has drawn it, so extra content lands on top
     * of that rectangle.
     */
    public interface OnCropRectDrawListener {
        public void onDraw(Rect cropRect, Canvas canvas);
    }
    private OnCropRectDrawListener mOnCropRectDrawListener ;

    /**
     * Rectangle grabbed by the current gesture, or null when ACTION_DOWN hit none; it is the same
     * object held in mCropRectList, so edits change the list entry.
     */
    private Rect mCurrentTouchedCropRect ;
    private ETouchedEdgeType mTouchedEdgeType ;
    /**
     * EEdge resizes using mTouchedEdgeType, ERect moves the whole rectangle, and ENone means
     * nothing was grabbed.
     */
    private ETouchMoveType mTouchMoveType ;
    private boolean mIsCropRectMoveInterceptFromExternal ;
    private boolean mIsCropRectAddFromExternal ;
    /**
     * Scratch rectangle reused for every hit test to hold a crop rectangle grown by the touch
     * tolerance.
     */
    private Rect mRectForCalculation ;
    private static final float KBaseMoveEdgeMinLength = 10 ;

    /**
     * Set at the end of init; resetCropOverlayView does nothing until then.
     */
    private boolean mIsInitialized ;

    /**
     * Ordered list of crop rectangles; later entries are drawn on top and are hit-tested first.
     */
    private ArrayList<Rect> mCropRectList = new ArrayList<Rect>();

    public CropOverlayView(Context context) {
        super(context);
        init(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnCropRectAddRemoveListener(OnCropRectAddRemoveListener listener) {
        mOnCropRectAddRemoveListener = listener ;
    }

    public void setOnCropRectMoveListener(OnCropRectMoveListener listener) {
        mOnCropRectMoveListener = listener ;
    }

    public void setOnCropRectDrawListener(OnCropRectDrawListener listener) {
        mOnCropRectDrawListener = listener ;
    }

    /**
     * 设置是否由外部添加裁切框
     * <p/>
     * 为true时，单击空白区域不再由该组件自动添加裁切框，需由外部代码调用addCropRect()添加。
     */
    public void setIsCropRectAddFromExternal(boolean value) {
        mIsCropRectAddFromExternal = value ;
    }

    /**
     * When true and a move listener is set, body drags go to the listener and the view does not
     * move the rectangle itself; the result is still clamped to the bitmap area after each move.
     */
    public void setIsCropRectMoveInterceptFromExternal(boolean value) {
        mIsCropRectMoveInterceptFromExternal = value ;
    }

    /**
     * 设置四个角的位图
     */
    public void setCropOverlayCornerBitmap(Bitmap lt, Bitmap lb, Bitmap rt, Bitmap rb) {
        // drawCorners draws all four bitmaps whenever the left-top one is non-null.
        mCornerLeftTopBitmap = lt ;
        mCornerLeftBottomBitmap = lb ;
        mCornerRightTopBitmap = rt ;
        mCornerRightBottomBitmap = rb ;

        // Passing a null left-top bitmap keeps the old size and makes drawCorners fall back to
        // line corners.
        if (mCornerLeftTopBitmap != null) {
            mCornerWidth = mCornerLeftTopBitmap.getWidth() ;
            mCornerHeight = mCornerLeftTopBitmap.getHeight() ;
        }
    }

    /**
     * Sets the rectangle of the image which represents the drawable crop area
     * inside CropOverlayView
     */
    public void setBitmapRect(Rect r) {
        if (r == null) { return; }

        // Copies the coordinates into the view's own Rect, so later changes to the caller's Rect
        // have no effect.
        mBitmapRect.left = r.left ;
        mBitmapRect.top = r.top ;
        mBitmapRect.right = r.right ;
        mBitmapRect.bottom = r.bottom ;

        // Re-lays out every rectangle against the new bounds, discarding any moves or resizes the
        // user made.
        int position = 0 ;
        for (Rect cropRect : mCropRectList) {
            initCropRect(cropRect, position) ;
            position += KCropRectOffset ;
        }
    }

    /**
     * 获取裁切框
     */
    public List<Rect> getCropRectList() { return mCropRectList; }
    /**
     * Appends to the current list rather than replacing it, and keeps the caller's Rect objects
     * themselves; null or empty input is ignored, and no count limit or listener applies.
     */
    public void setCropRectList(ArrayList<Rect> list) {
        if (list != null && list.size() > 0) {
            mCropRectList.addAll(list) ;
            invalidate() ;
        }
    }

    /**
     * Adds one rectangle at the next diagonal step; with two existing rectangles it sits two
     * KCropRectOffset steps in. Unlike a tap in empty space, it checks no maximum and calls no
     * listener.
     */
    public Rect addCropRect() {
        Rect cropRect = new Rect() ;
        int position = mCropRectList.size() * KCropRectOffset ;
        initCropRect(cropRect, position) ;
        mCropRectList.add(cropRect) ;
        invalidate() ;
        return cropRect ;
    }

    /**
     * Removes every rectangle without calling onCropRectRemove.
     */
    public void clearCropRectList() {
        mCropRectList.clear() ;
        invalidate();
    }

    /**
     * Resets the crop overlay view.
     */
    public void resetCropOverlayView() {
        // Returns every rectangle to its default stacked position, as setBitmapRect does.
        if (mIsInitialized) {
            int position = 0 ;
            for (Rect cropRect : mCropRectList) {
                initCropRect(cropRect, position) ;
                position += KCropRectOffset ;
            }

            invalidate();
        }
    }

    //region: Private methods

    private void init(Context context) {
        mBitmapRect = new Rect();
        mRectForCalculation = new Rect() ;
        // Converts the dp constants to pixels once; every later size and distance check works in
        // pixels.
        KDefaultCropRectWidthMin = SizeUtil.dip2px(getContext(), KDefaultCropRectMinSize) ;
        KDefaultCropRectHeightMin = SizeUtil.dip2px(getContext(), KDefaultCropRectMinSize) ;
        KCropRectOffset = SizeUtil.dip2px(getContext(), KBaseCropRectOffset) ;
        KMoveEdgeMinLength = SizeUtil.dip2px(getContext(), KBaseMoveEdgeMinLength) ;

        mBorderPaint = PaintUtil.newBorderPaint(context);

        mBackgroundPaint = new Paint() ;
        // Semi-transparent fill, drawn over each rectangle after its border.
        mBackgroundPaint.setColor(Color.parseColor("#440091FF")) ;

        mCornerPaint = PaintUtil.newCornerPaint(context);

        // Offset from the edge of the rectangle that the corner line should
        // start
        mCornerOffset = KDefaultCornerOffsetDP ;
        // Corner geometry is defined in dp and stored back into the same fields as pixels.
        float cornerOffsetPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                        mCornerOffset,
                                        context.getResources().getDisplayMetrics());
        mCornerOffset = cornerOffsetPx ;

        // Extension of the corner line beyond the rectangle
        mCornerExtension = KDefaultCornerExtensionDP ;
        float cornerExtensionPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mCornerExtension,
                context.getResources().getDisplayMetrics());
        mCornerExtension = cornerExtensionPx ;

        // Magnitude that the corner line is drawn
        mCornerLength = KDefaultCornerLengthDP;
        float cornerLengthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mCornerLength,
                context.getResources().getDisplayMetrics());
        mCornerLength = cornerLengthPx ;

        // The view starts with one rectangle; mBitmapRect is still empty here, so the rectangle
        // sits relative to the origin until a later layout such as setBitmapRect moves it.
        Rect cropRect = new Rect() ;
        mCropRectList.add(cropRect) ;

        int position = 0 ;
        for (Rect r : mCropRectList) {
            initCropRect(r, position) ;
            position += KCropRectOffset ;
        }

        mIsInitialized = true ;
    }

    /**
     * Gives cropRect the default size with its bottom-right corner position pixels up and left of
     * mBitmapRect's bottom-right. With bounds right 1000 and bottom 800, a 240 x 180 px default
     * and position 30, it becomes left 730, top 590, right 970, bottom 770.
     */
    private void initCropRect(Rect cropRect, int position) {
        if (cropRect == null) { return; }

        if (mBitmapRect == null) { return; }

        // Both default dimensions are computed together on first use and reused afterwards.
        if (KDefaultCropRectWidth <= 0 || KDefaultCropRectHeight <= 0) {
            KDefaultCropRectWidth = SizeUtil.dip2px(getContext(), 80) ;
            KDefaultCropRectHeight = SizeUtil.dip2px(getContext(), 60) ;
        }

        cropRect.left = mBitmapRect.right - KDefaultCropRectWidth - position ;
        cropRect.top = mBitmapRect.bottom - KDefaultCropRectHeight - position;
        cropRect.right = mBitmapRect.right - position ;
        cropRect.bottom = mBitmapRect.bottom - position ;
    }

    /**
     * Re-lays out every rectangle against mBitmapRect on each size change, which resets user
     * edits; w and h are not used.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int position = 0 ;
        for (Rect r : mCropRectList) {
            initCropRect(r, position) ;
            position += KCropRectOffset ;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false, leaving the touch to other views.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clears the previous gesture's state before hit-testing, so an old grab type
                // never applies to a new touch.
                mIsTouchMoved = false ;
                mCurrentTouchedCropRect = null ;
                mTouchedEdgeType = ETouchedEdgeType.ENone ;
                mTouchMoveType = ETouchMoveType.ENone ;

                mCurrentTouchedCropRect = onActionDown(event.getX(), event.getY()) ;
                // Returning true even when nothing was hit keeps the rest of the gesture coming,
                // which onActionUp needs to add a rectangle on a tap.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The delta is truncated to int before the comparison, so it takes at least 4
                // whole pixels; the base is mTouchOffset, which stays at the down point unless an
                // applied move has advanced it.
                if (Math.abs((int)(event.getX() - mTouchOffset.x)) > KTouchMoveMinLength
                        || Math.abs((int)(event.getY() - mTouchOffset.y)) > KTouchMoveMinLength) {
                    mIsTouchMoved = true ;
                }

                onActionMove(event.getX(), event.getY());
                // Stops a parent from taking over the gesture during a drag; ACTION_UP or
                // ACTION_CANCEL releases this again.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                // A cancel is handled like a lift, so a cancel without movement can still add or
                // delete a rectangle.
                onActionUp();

                return true;
        }

        return false;
    }

    private Rect onActionDown(float x, float y) {
        mTouchOffset.x = x ;
        mTouchOffset.y = y ;

        Rect touchCropRect = null ;
        // Searching from the end picks the topmost rectangle when several overlap, matching the
        // draw order.
        for (int i = mCropRectList.size()-1; i >= 0; i--) {
            Rect r = mCropRectList.get(i) ;
            // Grows the rectangle by the tolerance on every side, so touches just outside an edge
            // still grab it.
            mRectForCalculation.left = r.left - KMoveEdgeMinLength ;
            mRectForCalculation.top = r.top - KMoveEdgeMinLength ;
            mRectForCalculation.right = r.right + KMoveEdgeMinLength ;
            mRectForCalculation.bottom = r.bottom + KMoveEdgeMinLength ;

            if (mRectForCalculation.contains((int)x, (int)y)) {
                touchCropRect = r ;
                break ;
            }
        }

        if (touchCropRect == null) { return null; }

        // Left and right are checked before top and bottom, so a touch near both a vertical and a
        // horizontal edge grabs the corner, and the left side wins on a very narrow rectangle.
        // With a 30 px tolerance, a touch 10 px from the left and 20 px from the top selects
        // ELeftTop.
        if (Math.abs(touchCropRect.left - x) <= KMoveEdgeMinLength) {
            mTouchMoveType = ETouchMoveType.EEdge ;

            if (Math.abs(touchCropRect.top - y) <= KMoveEdgeMinLength) {
                mTouchedEdgeType = ETouchedEdgeType.ELeftTop ;
            } else if (Math.abs(touchCropRect.bottom - y) <= KMoveEdgeMinLength) {
                mTouchedEdgeType = ETouchedEdgeType.EBottomLeft;
            } else {
                mTouchedEdgeType = ETouchedEdgeType.ELeft ;
            }
        } else if (Math.abs(touchCropRect.right - x) <= KMoveEdgeMinLength) {
            mTouchMoveType = ETouchMoveType.EEdge ;

            if (Math.abs(touchCropRect.top - y) <= KMoveEdgeMinLength) {
                mTouchedEdgeType = ETouchedEdgeType.ETopRight ;
            } else if (Math.abs(touchCropRect.bottom - y) <= KMoveEdgeMinLength) {
                mTouchedEdgeType = ETouchedEdgeType.ERightBottom;
            } else {
                mTouchedEdgeType = ETouchedEdgeType.ERight ;
            }
        } else if (Math.abs(touchCropRect.top - y) <= KMoveEdgeMinLength) {
            mTouchMoveType = ETouchMoveType.EEdge ;
            mTouchedEdgeType = ETouchedEdgeType.ETop ;
        } else if (Math.abs(touchCropRect.bottom - y) <= KMoveEdgeMinLength) {
            mTouchMoveType = ETouchMoveType.EEdge ;
            mTouchedEdgeType = ETouchedEdgeType.EBottom ;
        } else {
            // The touch is within the tolerance of no edge, so the whole rectangle is dragged.
            mTouchMoveType = ETouchMoveType.ERect ;

            // With external interception, the listener learns the down position; later moves go to
            // onMove.
            if (mIsCropRectMoveInterceptFromExternal && mOnCropRectMoveListener != null) {
                mOnCropRectMoveListener.onDown(touchCropRect, (int)x, (int)y) ;
            }
        }

        return touchCropRect ;
    }

    private void onActionMove(float x, float y) {
        // When ACTION_DOWN grabbed nothing, moves are ignored and onActionUp alone decides whether
        // to add.
        if (mCurrentTouchedCropRect == null) { return; }

        if (mTouchMoveType == ETouchMoveType.EEdge) {
            if (mTouchedEdgeType == ETouchedEdgeType.ELeft) {
                // Each branch applies only the truncated integer part of the delta since the last
                // event and then moves the base to the raw position, so any fractional part of a
                // delta is dropped.
                int xOffset = (int)(x - mTouchOffset.x) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;

                mCurrentTouchedCropRect.left += xOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.ETop) {
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;

                mCurrentTouchedCropRect.top += yOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.ERight) {
                int xOffset = (int)(x - mTouchOffset.x) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;

                mCurrentTouchedCropRect.right += xOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.EBottom) {
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;

                mCurrentTouchedCropRect.bottom += yOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.ELeftTop) {
                int xOffset = (int)(x - mTouchOffset.x) ;
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;
                mCurrentTouchedCropRect.left += xOffset ;
                mCurrentTouchedCropRect.top += yOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.ETopRight) {
                int xOffset = (int)(x - mTouchOffset.x) ;
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;
                mCurrentTouchedCropRect.right += xOffset ;
                mCurrentTouchedCropRect.top += yOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.ERightBottom) {
                int xOffset = (int)(x - mTouchOffset.x) ;
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;
                mCurrentTouchedCropRect.right += xOffset ;
                mCurrentTouchedCropRect.bottom += yOffset ;
            } else if (mTouchedEdgeType == ETouchedEdgeType.EBottomLeft) {
                int xOffset = (int)(x - mTouchOffset.x) ;
                int yOffset = (int)(y - mTouchOffset.y) ;
                mTouchOffset.x = x ;
                mTouchOffset.y = y ;
                mCurrentTouchedCropRect.left += xOffset ;
                mCurrentTouchedCropRect.bottom += yOffset ;
            }
        } else if (mTouchMoveType == ETouchMoveType.ERect) {
            // mTouchOffset is not advanced on this path; any change the listener makes to the
            // rectangle is clamped below.
            if (mIsCropRectMoveInterceptFromExternal && this.mOnCropRectMoveListener != null) {
                this.mOnCropRectMoveListener.onMove(mCurrentTouchedCropRect, (int)x, (int)y) ;
            } else {
                int xOffset = (int) (x - mTouchOffset.x);
                int yOffset = (int) (y - mTouchOffset.y);
                mTouchOffset.x = x;
                mTouchOffset.y = y;

                mCurrentTouchedCropRect.left += xOffset;
                mCurrentTouchedCropRect.right += xOffset;
                mCurrentTouchedCropRect.top += yOffset;
                mCurrentTouchedCropRect.bottom += yOffset;
            }
        }

        // Clamps after every move, before the redraw shows the new position.
        adjustCropRectChange(mCurrentTouchedCropRect) ;
        invalidate();
    }

    private void onActionUp() {
        // A gesture that never passed the move threshold counts as a tap.
        if (!mIsTouchMoved) {
            if (mCurrentTouchedCropRect == null) {
                // With external adding on, a tap in empty space does nothing, and outside code
                // calls addCropRect instead.
                if (mIsCropRectAddFromExternal) { return; }

                // At the maximum, a tap adds nothing and the listener is told the limit instead.
                if (mCropRectList.size() >= KMaxCropRectCount) {
                    if (mOnCropRectAddRemoveListener != null) {
                        mOnCropRectAddRemoveListener.onCropRectAddFailForReachMax(KMaxCropRectCount) ;
                    }

                    return ;
                }

                Rect r = new Rect() ;
                // Position is size offsets in from the bottom-right corner. E.g. with two
                // existing rectangles and a 20px offset, the new one is placed 40px in.
                int position = mCropRectList.size() * KCropRectOffset ;
                initCropRect(r, position);
                mCropRectList.add(r) ;
                invalidate();

                if (mOnCropRectAddRemoveListener != null) {
                    mOnCropRectAddRemoveListener.onCropRectAdd(r);
                }
            } else {
                // 单击左上角删除该裁切框
                if (mTouchedEdgeType == ETouchedEdgeType.ELeftTop) {
                    // Only a tap in the left-top corner zone deletes; taps on other edges or on
                    // the body leave the rectangle as it is.
                    mCropRectList.remove(mCurrentTouchedCropRect) ;
                    invalidate() ;

                    if (mOnCropRectAddRemoveListener != null) {
                        mOnCropRectAddRemoveListener.onCropRectRemove(mCurrentTouchedCropRect);
                    }

                    // Clears the reference, so nothing later in this gesture acts on the removed
                    // rectangle.
                    mCurrentTouchedCropRect = null ;
                }
            }
        } else {
            // Clamps once more when a drag ends.
            adjustCropRectChange(mCurrentTouchedCropRect) ;
        }
    }

    /**
     * Every caller passes mCurrentTouchedCropRect, and the body works on that field directly; the
     * parameter serves only the null check.
     */
    private void adjustCropRectChange(Rect cropRect) {
        if (cropRect == null) { return; }

        if (mBitmapRect == null) { return; }

        // Bounds are enforced edge by edge. In ERect mode the opposite edge shifts by the same
        // amount so the rectangle keeps its size; in edge mode only the crossing edge is clamped.
        // With bitmap left 100, a dragged rectangle at left 80 and right 320 becomes left 100 and
        // right 340.
        if (mCurrentTouchedCropRect.left < mBitmapRect.left) {
            int xOffset = mBitmapRect.left - mCurrentTouchedCropRect.left ;
            mCurrentTouchedCropRect.left = mBitmapRect.left ;

            if (mTouchMoveType == ETouchMoveType.ERect) {
                mCurrentTouchedCropRect.right += xOffset ;
            }
        }

        if (mCurrentTouchedCropRect.top < mBitmapRect.top) {
            int yOffset = mBitmapRect.top - mCurrentTouchedCropRect.top ;
            mCurrentTouchedCropRect.top = mBitmapRect.top ;

            if (mTouchMoveType == ETouchMoveType.ERect) {
                mCurrentTouchedCropRect.bottom += yOffset ;
            }
        }

        if (mCurrentTouchedCropRect.right > mBitmapRect.right) {
            int xOffset = mBitmapRect.right - mCurrentTouchedCropRect.right ;
            mCurrentTouchedCropRect.right = mBitmapRect.right ;

            if (mTouchMoveType == ETouchMoveType.ERect) {
                mCurrentTouchedCropRect.left += xOffset ;
            }
        }

        if (mCurrentTouchedCropRect.bottom > mBitmapRect.bottom) {
            int yOffset = mBitmapRect.bottom - mCurrentTouchedCropRect.bottom ;
            mCurrentTouchedCropRect.bottom = mBitmapRect.bottom ;

            if (mTouchMoveType == ETouchMoveType.ERect) {
                mCurrentTouchedCropRect.top += yOffset ;
            }
        }


        // 强制保持最小宽度、高度
        if (mCurrentTouchedCropRect.left > mCurrentTouchedCropRect.right - KDefaultCropRectWidthMin) {
            // Minimum size is enforced after the bounds clamp and always by moving left or top.
            // With a 60 px minimum, left 500 and right 530 give left 470, and a right edge dragged
            // past the left one pulls the left edge with it.
            mCurrentTouchedCropRect.left = mCurrentTouchedCropRect.right - KDefaultCropRectWidthMin ;
        }

        if (mCurrentTouchedCropRect.top > mCurrentTouchedCropRect.bottom - KDefaultCropRectHeightMin) {
            mCurrentTouchedCropRect.top = mCurrentTouchedCropRect.bottom - KDefaultCropRectHeightMin ;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Rectangles are drawn in list order, so later ones cover earlier ones; each gets its
        // border, fill, corners and then the draw listener.
        for (Rect r : mCropRectList) {
            canvas.drawRect(r.left, r.top, r.right, r.bottom, mBorderPaint);
            // The fill is drawn after the border, on top of it.
            canvas.drawRect(r.left, r.top, r.right, r.bottom, mBackgroundPaint);

            // Draw corners
            drawCorners(canvas, r);

            if (mOnCropRectDrawListener != null) {
                mOnCropRectDrawListener.onDraw(r, canvas) ;
            }
        }
    }

    /*
     * Draw the corners of the border
     */
    private void drawCorners(Canvas canvas, Rect r) {
        if (canvas == null || r == null) { return; }

        float l = r.left ;
        float t = r.top ;
        float right = r.right ;
        float b = r.bottom ;

        // Bitmap corners are used whenever a left-top bitmap is set; otherwise the corners are
        // drawn as lines with mCornerPaint.
        if (mCornerLeftTopBitmap != null) {
            // Each bitmap is centered on its corner point using integer halves, so a 25 px wide
            // bitmap is shifted 12 px.
            canvas.drawBitmap(mCornerLeftTopBitmap, l - mCornerWidth/2, t - mCornerHeight/2, null) ;
            canvas.drawBitmap(mCornerLeftBottomBitmap, l - mCornerWidth/2, b - mCornerHeight/2, null) ;
            canvas.drawBitmap(mCornerRightTopBitmap, right - mCornerWidth/2, t - mCornerHeight/2, null) ;
            canvas.drawBitmap(mCornerRightBottomBitmap, right - mCornerWidth/2, b - mCornerHeight/2, null) ;
        } else {
            // Top left
            canvas.drawLine(l - mCornerOffset, t - mCornerExtension,
                    l - mCornerOffset, t + mCornerLength, mCornerPaint);
            // With the line above, this forms the top-left mark. The vertical stroke sits
            // mCornerOffset left of the edge and runs from mCornerExtension above the top to
            // mCornerLength below it; this horizontal stroke sits mCornerOffset above the edge and
            // runs mCornerLength right from the corner. The other three corners mirror it.
            canvas.drawLine(l, t - mCornerOffset, l + mCornerLength, t
                    - mCornerOffset, mCornerPaint);
            // Bottom left
            canvas.drawLine(l - mCornerOffset, b + mCornerExtension,
                    l - mCornerOffset, b - mCornerLength, mCornerPaint);
            canvas.drawLine(l, b + mCornerOffset, l + mCornerLength, b
                    + mCornerOffset, mCornerPaint);
            // Top right
            canvas.drawLine(right + mCornerOffset,
                    t - mCornerExtension, right + mCornerOffset, t
                            + mCornerLength, mCornerPaint);
            canvas.drawLine(right, t - mCornerOffset, right - mCornerLength,
                    t - mCornerOffset, mCornerPaint);
            // Bottom right
            canvas.drawLine(right + mCornerOffset,
                    b + mCornerExtension, right + mCornerOffset, b
                            - mCornerLength, mCornerPaint);
            canvas.drawLine(right, b + mCornerOffset, right - mCornerLength,
                    b + mCornerOffset, mCornerPaint);
        }
    }

    //endregion

    private enum ETouchedEdgeType {
        ENone,
        ELeft,
        ETop,
        ERight,
        EBottom,
        ELeftTop,
        ETopRight,
        ERightBottom,
        EBottomLeft,
    } ;

    /**
     * Kind of grab chosen on ACTION_DOWN; it stays ENone when no rectangle was hit.
     */
    private enum ETouchMoveType {
        ENone,
        EEdge,
        ERect
    };

    /**
     * onCropRectAdd and onCropRectAddFailForReachMax fire only from taps in empty space;
     * onCropRectRemove fires only from a tap on a left-top corner, after the rectangle has left
     * the list.
     */
    public interface OnCropRectAddRemoveListener {
        public void onCropRectAdd(Rect cropRect);
        public void onCropRectRemove(Rect cropRect) ;
        public void onCropRectAddFailForReachMax(int maxCount) ;
    }
}
