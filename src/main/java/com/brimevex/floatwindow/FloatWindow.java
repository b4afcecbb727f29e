package com.brimevex.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.brimevex.floatwindow.enums.EMoveType;
import com.brimevex.floatwindow.enums.EScreen;
import com.brimevex.floatwindow.interfaces.BaseFloatWindow;
import com.brimevex.floatwindow.interfaces.ViewStateListener;
import com.brimevex.floatwindow.permission.PermissionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide registry of overlay windows, one per tag. Build one with {@link #with(Context)} and
 * look it up again with {@link #get(String)}.
 */
public class FloatWindow {

    public static final String DEFAULT_TAG = "default_float_window_tag";

    private static final Map<String, BaseFloatWindow> sWindows = new HashMap<>();

    private FloatWindow() {
    }

    public static Builder with(Context context) {
        return new Builder(context.getApplicationContext());
    }

    /** The window built under this tag, or null. */
    public static BaseFloatWindow get(String tag) {
        return sWindows.get(tag);
    }

    public static BaseFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    static void remove(String tag) {
        sWindows.remove(tag);
    }

    public static class Builder {
        final Context mContext;
        View mView;
        int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
        int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;
        int mX;
        int mY;
        EMoveType mMoveType = EMoveType.SLIDE;
        long mDuration = 300;
        TimeInterpolator mInterpolator;
        boolean mDesktopShow;
        /** true: hidden in mFilterActivities; false: shown only there. */
        boolean mFilterHide = true;
        Class<?>[] mFilterActivities = new Class<?>[0];
        String mTag = DEFAULT_TAG;
        /** Read by the window each time it reports, so listeners set after build still arrive. */
        PermissionListener mPermissionListener;
        ViewStateListener mViewStateListener;

        Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setWidth(EScreen screen, float ratio) {
            mWidth = size(mContext, screen, ratio);
            return this;
        }

        public Builder setHeight(EScreen screen, float ratio) {
            mHeight = size(mContext, screen, ratio);
            return this;
        }

        public Builder setX(EScreen screen, float ratio) {
            mX = size(mContext, screen, ratio);
            return this;
        }

        public Builder setY(EScreen screen, float ratio) {
            mY = size(mContext, screen, ratio);
            return this;
        }

        public Builder setMoveType(EMoveType moveType) {
            mMoveType = moveType;
            return this;
        }

        /** Duration (ms) and interpolator of the slide to the edge. */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            mDuration = duration;
            mInterpolator = interpolator;
            return this;
        }

        /** Keep showing while the app is in the background. */
        public Builder setDesktopShow(boolean show) {
            mDesktopShow = show;
            return this;
        }

        /**
         * hide true: the window is hidden while one of the activities is in front; false: it is
         * shown only while one of them is in front.
         */
        public Builder setFilter(boolean hide, Class<?>... activities) {
            mFilterHide = hide;
            mFilterActivities = activities == null ? new Class<?>[0] : activities;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            mPermissionListener = listener;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            mViewStateListener = listener;
            return this;
        }

        /**
         * Creates the window under the tag (not shown yet). A tag already in use is an error.
         */
        public void build() {
            if (mView == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            if (sWindows.containsKey(mTag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            }
            sWindows.put(mTag, new FloatWindowImpl(this));
        }
    }

    static int size(Context context, EScreen screen, float ratio) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) ((screen == EScreen.WIDTH ? dm.widthPixels : dm.heightPixels) * ratio);
    }
}
