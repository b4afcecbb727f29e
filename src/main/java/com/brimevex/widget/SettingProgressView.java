/*
 * Draws a horizontal line with mCount ticks and highlights the selected one, turning touches into
 * tick selections. tickX maps an index to an x between the padded ends, inset by half the view
 * height. positionAt inverts this by picking the closest tick. onTouchEvent reports only changes
 * while the finger is down or moving, and always reports on lift. setCurPosition clamps and
 * redraws, and is used both by callers and by touch handling.
 */
package com.brimevex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garsatro.photomaster.R;

/**
 * A bar of evenly spaced ticks (spv_tick_count, from the layout) with one of them selected.
 * Dragging reports each position passed (onProgressChange); lifting the finger selects the
 * nearest tick and reports it (onClick).
 */
public class SettingProgressView extends View {

    public interface OnProgressChangeListener {
        void onProgressChange(int pos);

        void onClick(int pos);
    }

    private final int mCount;
    private int mCurPosition;
    private OnProgressChangeListener mListener;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SettingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingProgressView);
        // The tick count defaults to 1 and is raised to at least 1, so mCount - 1 is never
        // negative in setCurPosition.
        mCount = Math.max(1, a.getInt(R.styleable.SettingProgressView_spv_tick_count, 1));
        a.recycle();
        float density = getResources().getDisplayMetrics().density;
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStrokeWidth(2 * density);
        mTickPaint.setColor(Color.GRAY);
        mSelectedPaint.setColor(Color.rgb(0xFF, 0x57, 0x22));
    }

    public void setCurPosition(int position) {
        // Clamps into 0..mCount-1; with 5 ticks, 7 becomes 4 and -1 becomes 0.
        mCurPosition = Math.max(0, Math.min(mCount - 1, position));
        invalidate();
    }


    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    private float tickX(int pos) {
        // The ends are inset by half the height so the end circles fit inside the view. Example:
        // width 300, height 24, no padding gives left 12 and right 288; with 5 ticks, tick 2 sits
        // at 12 + 276 × 2 / 4 = 150. A single tick is centred instead, which avoids dividing by
        // zero.
        float left = getPaddingLeft() + getHeight() / 2f;
        float right = getWidth() - getPaddingRight() - getHeight() / 2f;
        return mCount == 1 ? (left + right) / 2 : left + (right - left) * pos / (mCount - 1);
    }

    private int positionAt(float x) {
        int nearest = 0;
        // The comparison is strict, so a touch exactly between two ticks picks the lower index.
        for (int i = 1; i < mCount; i++) {
            if (Math.abs(tickX(i) - x) < Math.abs(tickX(nearest) - x)) {
                nearest = i;
            }
        }
        return nearest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pos = positionAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move report only when the nearest tick changes, so holding still on one
                // tick sends nothing further.
                if (pos != mCurPosition) {
                    setCurPosition(pos);
                    if (mListener != null) {
                        mListener.onProgressChange(pos);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // On lift, onClick fires even if the tick did not change.
                setCurPosition(pos);
                if (mListener != null) {
                    mListener.onClick(pos);
                }
                return true;
            default:
                // Other actions, such as cancel, go to the default handling and leave the last
                // selection in place.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height defaults to 24 dp, for example 72 px at density 3, unless the parent's spec
        // says otherwise.
        int height = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        canvas.drawLine(tickX(0), cy, tickX(mCount - 1), cy, mLinePaint);
        for (int i = 0; i < mCount; i++) {
            // The selected circle has a radius of 0.8 of half the height and the others 0.4; at a
            // height of 24 px that is 9.6 px and 4.8 px.
            canvas.drawCircle(tickX(i), cy, i == mCurPosition ? cy * 0.8f : cy * 0.4f,
                    i == mCurPosition ? mSelectedPaint : mTickPaint);
        }
    }
}
