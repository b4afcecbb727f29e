/*
 * Keeps one overlay view in the WindowManager and decides from two flags whether it is visible.
 * The caller's show and hide set mWanted, the application's activity callbacks set mAutoHidden,
 * and applyVisibility combines them, telling the ViewStateListener only when the result changes.
 * Position lives in the shared mParams: updateX, updateY, the drag listener and the slide animator
 * all write x or y there and push it through updatePosition. The view is added on the first show
 * that finds the overlay permission granted, and dismiss cancels any slide, removes the view and
 * drops the lifecycle callbacks.
 */
package com.brimevex.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

import com.brimevex.floatwindow.enums.EMoveType;
import com.brimevex.floatwindow.enums.EScreen;
import com.brimevex.floatwindow.interfaces.BaseFloatWindow;
import com.brimevex.floatwindow.interfaces.ViewStateListener;
import com.brimevex.floatwindow.permission.PermissionListener;
import com.brimevex.floatwindow.permission.PermissionUtil;

/**
 * One overlay window: added to the WindowManager on first show, dragged by touch, hidden in the
 * filtered activities and, unless desktop show is on, while the app is in the background.
 */
class FloatWindowImpl implements BaseFloatWindow {

    private final FloatWindow.Builder mB;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    /**
     * True from a successful addView in show until removeView in dismiss; applyVisibility and
     * updatePosition touch the window manager only while it is set.
     */
    private boolean mAdded;
    /** Shown as far as the caller is concerned (show/hide). */
    private boolean mWanted;
    /** Hidden by a filtered activity or by the app going to the background. */
    private boolean mAutoHidden;
    /** What the listener was last told. */
    private boolean mVisible;
    /**
     * Activities between onActivityStarted and onActivityStopped; the app counts as backgrounded
     * once this set is empty.
     */
    private final Set<Activity> mStartedActivities = new HashSet<>();
    /**
     * The running slide animation, or null; a touch down or dismiss cancels it.
     */
    private ValueAnimator mAnimator;

    FloatWindowImpl(FloatWindow.Builder builder) {
        mB = builder;
        mWindowManager = (WindowManager) builder.mContext.getSystemService(android.content.Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams();
        mParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        mParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys and input focus stay with the app beneath; not touch modal, so
        // touches outside the view reach the windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With START|TOP gravity, x and y are pixel offsets from the top left corner, which the
        // drag and slide arithmetic assumes.
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.width = builder.mWidth;
        mParams.height = builder.mHeight;
        mParams.x = builder.mX;
        mParams.y = builder.mY;
        // FIXED windows get no touch listener, so touch never moves them.
        if (builder.mMoveType != EMoveType.FIXED) {
            mB.mView.setOnTouchListener(new DragListener());
        }
        // The lifecycle callbacks are registered only when the builder's context is the
        // Application; with any other context mAutoHidden stays false, so activity filters and
        // backgrounding never hide the window.
        if (builder.mContext instanceof Application) {
            ((Application) builder.mContext).registerActivityLifecycleCallbacks(mLifecycle);
        }
    }

    @Override
    public void show() {
        mWanted = true;
        if (!mAdded) {
            // The permission is checked only while the view is not yet added; without it the call
            // ends after onFail, and mWanted stays true with nothing shown until a later show
            // succeeds.
            if (!PermissionUtil.hasPermission(mB.mContext)) {
                PermissionListener l = mB.mPermissionListener;
                if (l != null) {
                    l.onFail();
                }
                return;
            }
            mWindowManager.addView(mB.mView, mParams);
            mAdded = true;
            if (mB.mPermissionListener != null) {
                mB.mPermissionListener.onSuccess();
            }
        }
        // Also serves the first show: mVisible starts false, so a visible result fires onShow.
        applyVisibility();
    }

    @Override
    public void hide() {
        mWanted = false;
        applyVisibility();
    }

    @Override
    public boolean isShowing() {
        return mAdded && mVisible;
    }

    @Override
    public void updateX(EScreen screen, float ratio) {
        // Even before the view is added the new x is kept in mParams and reported to the listener;
        // it reaches the screen at addView.
        mParams.x = FloatWindow.size(mB.mContext, screen, ratio);
        updatePosition();
    }

    @Override
    public void updateY(EScreen screen, float ratio) {
        mParams.y = FloatWindow.size(mB.mContext, screen, ratio);
        updatePosition();
    }

    @Override
    public void dismiss() {
        // Cancelling runs the animator's onAnimationEnd, so a listener hears onMoveAnimEnd before
        // onDismiss, and no slide step lands afterwards.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mAdded) {
            mWindowManager.removeView(mB.mView);
            mAdded = false;
        }
        if (mB.mContext instanceof Application) {
            ((Application) mB.mContext).unregisterActivityLifecycleCallbacks(mLifecycle);
        }
        FloatWindow.remove(mB.mTag);
        ViewStateListener l = mB.mViewStateListener;
        if (l != null) {
            l.onDismiss();
        }
    }

    /**
     * Example: mWanted true and mAutoHidden true give INVISIBLE, and onHide fires only if the
     * listener was last told it was visible. INVISIBLE keeps the view and its window in place.
     */
    private void applyVisibility() {
        if (!mAdded) {
            return;
        }
        boolean visible = mWanted && !mAutoHidden;
        mB.mView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible == mVisible) {
            return;
        }
        mVisible = visible;
        ViewStateListener l = mB.mViewStateListener;
        if (l != null) {
            if (visible) {
                l.onShow();
            } else {
                l.onHide();
            }
        }
    }

    private void updatePosition() {
        if (mAdded) {
            mWindowManager.updateViewLayout(mB.mView, mParams);
        }
        ViewStateListener l = mB.mViewStateListener;
        if (l != null) {
            l.onPositionUpdate(mParams.x, mParams.y);
        }
    }

    /**
     * Returns true when the window must hide for this activity. With mFilterHide true the listed
     * activity classes hide it; with false the list is where it shows and every other activity
     * hides it. Subclasses match through isInstance.
     */
    private boolean isFiltered(Activity activity) {
        for (Class<?> c : mB.mFilterActivities) {
            if (c.isInstance(activity)) {
                return mB.mFilterHide;
            }
        }
        return !mB.mFilterHide;
    }

    private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities.add(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Each resume recomputes mAutoHidden from the resumed activity alone, which also lifts
            // the background hiding when the app returns.
            mAutoHidden = isFiltered(activity);
            applyVisibility();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStartedActivities.remove(activity);
            if (mStartedActivities.isEmpty()) {
                // With desktop show on, leaving the app clears mAutoHidden, so the window stays
                // visible over other apps.
                mAutoHidden = !mB.mDesktopShow;
                applyVisibility();
                ViewStateListener l = mB.mViewStateListener;
                // onBackToDesktop fires only when the window really stays up: desktop show on and
                // the caller has it shown.
                if (l != null && mB.mDesktopShow && mWanted) {
                    l.onBackToDesktop();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Drags the window; a touch that moves less than the touch slop stays a click. With SLIDE the
     * window then slides to the nearer side edge.
     */
    private class DragListener implements View.OnTouchListener {
        /**
         * Raw screen coordinates at touch down and the window offset at that moment; moves are
         * measured from these.
         */
        private float mDownX, mDownY;
        private int mStartX, mStartY;
        private boolean mDragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch on a sliding window stops the slide where it is, so the window stays
                    // under the finger.
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    mStartX = mParams.x;
                    mStartY = mParams.y;
                    mDragging = false;
                    // Returning false on down and on small moves leaves the event to the view, so
                    // a tap still becomes a click.
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - mDownX;
                    float dy = event.getRawY() - mDownY;
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    // A drag starts when either axis reaches the touch slop and then holds for the
                    // rest of the gesture. Example: slop 24, dx 10, dy 30 starts dragging.
                    if (!mDragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                        return false;
                    }
                    mDragging = true;
                    // Offsets come from the start position plus the total movement, not per-event
                    // steps, so rounding never adds up. Example: start x 100, down at raw 300, now
                    // at raw 350, gives x 150.
                    mParams.x = mStartX + (int) dx;
                    mParams.y = mStartY + (int) dy;
                    updatePosition();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mDragging) {
                        return false;
                    }
                    if (mB.mMoveType == EMoveType.SLIDE) {
                        slideToEdge(v);
                    }
                    // A drag is not a click.
                    v.setPressed(false);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Example: screen width 1080, view width 200, x 500 gives center 600, at or past 540, so endX
     * is 880; x 300 gives center 400 and endX 0.
     */
    private void slideToEdge(View v) {
        int screenWidth = FloatWindow.size(mB.mContext, EScreen.WIDTH, 1f);
        int center = mParams.x + v.getWidth() / 2;
        int endX = center < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
        // Kept in the field so a touch down or dismiss can cancel it.
        mAnimator = ValueAnimator.ofInt(mParams.x, endX);
        mAnimator.setDuration(mB.mDuration);
        if (mB.mInterpolator != null) {
            mAnimator.setInterpolator(mB.mInterpolator);
        }
        mAnimator.addUpdateListener(a -> {
            mParams.x = (int) a.getAnimatedValue();
            updatePosition();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ViewStateListener l = mB.mViewStateListener;
                if (l != null) {
                    l.onMoveAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached on cancel, so the field is cleared either way.
                mAnimator = null;
                ViewStateListener l = mB.mViewStateListener;
                if (l != null) {
                    l.onMoveAnimEnd();
                }
            }
        });
        mAnimator.start();
    }
}
