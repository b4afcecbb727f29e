package apache.rio.kluas_base.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Application base. Keeps the application context in a static field, lets subclasses set up
 * their plug-ins, and reports when the app comes to the foreground or goes to the background.
 */
public class App extends Application {
    public static Context mContext;
    // Activities between onStart and onStop; 0 means the app is in the background.
    private int mStartedCount = 0;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        // Set before anything else: stores and dialogs read it during start-up.
        mContext = this;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStartedCount++ == 0) {
                    back2App(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mStartedCount > 0 && --mStartedCount == 0) {
                    leaveApp(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        initDatabaseAndOtherPlugin();
    }

    //初始化数据库和其他插件
    protected void initDatabaseAndOtherPlugin() {
    }

    //回到前台
    protected void back2App(Activity activity) {
    }

    //进入后台
    protected void leaveApp(Activity activity) {
    }
}
