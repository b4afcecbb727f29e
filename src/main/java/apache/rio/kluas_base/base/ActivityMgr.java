package apache.rio.kluas_base.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The stack of open activities, held weakly so that it never keeps a screen alive.
 */
public class ActivityMgr {
    private static final List<WeakReference<Activity>> sActivities = new ArrayList<>();

    public static synchronized void add(WeakReference<Activity> activity) {
        if (activity != null && !sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static synchronized void remove(WeakReference<Activity> activity) {
        sActivities.remove(activity);
    }
}
