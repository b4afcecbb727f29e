/*
 * Exercises FloatWindow under Robolectric. A window built with a tag is fetched by that tag,
 * shown, hidden while a filtered activity is in front, shown again for other activities, and
 * removed from the registry on dismiss. Each test sets overlay permission through ShadowSettings.
 * tearDown dismisses any window still registered under "t", so no window carries over between
 * tests.
 */
package com.brimevex.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brimevex.floatwindow.enums.EMoveType;
import com.brimevex.floatwindow.enums.EScreen;
import com.brimevex.floatwindow.interfaces.BaseFloatWindow;
import com.brimevex.floatwindow.interfaces.ViewStateListener;
import com.brimevex.floatwindow.permission.PermissionListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FloatWindowTest {
    /**
     * Named in the builder's filter, so the window hides while this activity is in front;
     * PlainActivity is not named there.
     */
    public static class FilteredActivity extends Activity {
    }

    public static class PlainActivity extends Activity {
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * The same view the window displays, so its layout params and visibility reveal where, and
     * whether, it is drawn.
     */
    private final ImageView view = new ImageView(context);

    /**
     * Width and height are 10% of the screen, x sits at 80% of the width and y at 30% of the
     * height; on a 480 px wide screen x is 384.
     */
    private FloatWindow.Builder builder() {
        return FloatWindow.with(context).setView(view)
                .setWidth(EScreen.WIDTH, 0.1f).setHeight(EScreen.HEIGHT, 0.1f)
                .setX(EScreen.WIDTH, 0.8f).setY(EScreen.HEIGHT, 0.3f)
                .setMoveType(EMoveType.SLIDE).setDesktopShow(true)
                .setFilter(true, FilteredActivity.class).setTag("t");
    }

    @After
    public void tearDown() {
        // Tests that already dismissed the window leave nothing registered here.
        if (FloatWindow.get("t") != null) {
            FloatWindow.get("t").dismiss();
        }
    }

    @Test
    public void showsAtItsRatioAndHidesInFilteredActivities() {
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindow.Builder b = builder();
        b.build();
        // set after build: still reaches the window
        b.setViewStateListener(listener());
        BaseFloatWindow window = FloatWindow.get("t");

        window.show();
        assertTrue(window.isShowing());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        // x is the display width times 0.8, truncated to an int.
        assertEquals((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f), lp.x);

        // Bringing a filtered activity forward hides the window and makes the view INVISIBLE
        // rather than GONE.
        Robolectric.buildActivity(FilteredActivity.class).setup();
        assertFalse(window.isShowing());
        assertEquals(View.INVISIBLE, view.getVisibility());
        Robolectric.buildActivity(PlainActivity.class).setup();
        assertTrue(window.isShowing());

        window.dismiss();
        assertNull(FloatWindow.get("t"));
        // Only events after the listener was attached are recorded, and each visibility change is
        // reported exactly once.
        assertEquals(List.of("show", "hide", "show", "dismiss"), events);
    }

    @Test
    public void staysShownWhenMovingToAnotherActivityAndHidesWhenTheAppLeaves() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<PlainActivity> first = Robolectric.buildActivity(PlainActivity.class).setup();
        // With desktop show off, the window should follow whether the app is in the foreground.
        builder().setDesktopShow(false).build();
        BaseFloatWindow window = FloatWindow.get("t");
        window.show();

        // Pausing the first activity before the second starts, and stopping it only afterwards,
        // mimics a real switch; at least one activity stays started, so the window remains shown.
        first.pause();
        ActivityController<PlainActivity> second = Robolectric.buildActivity(PlainActivity.class).setup();
        first.stop();
        assertTrue(window.isShowing());

        // Once the last activity stops, the app has left the foreground and the window hides.
        second.pause().stop();
        assertFalse(window.isShowing());
    }

    @Test
    public void withoutOverlayPermissionNothingIsShown() {
        ShadowSettings.setCanDrawOverlays(false);
        builder().setPermissionListener(new PermissionListener() {
            @Override
            public void onSuccess() {
                events.add("ok");
            }

            @Override
            public void onFail() {
                events.add("fail");
            }
        }).build();

        // Without overlay permission, show() draws nothing and the permission listener reports
        // fail only, never success.
        FloatWindow.get("t").show();

        assertFalse(FloatWindow.get("t").isShowing());
        assertEquals(List.of("fail"), events);
    }

    private ViewStateListener listener() {
        return new ViewStateListener() {
            @Override
            public void onPositionUpdate(int x, int y) {
            }

            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onHide() {
                events.add("hide");
            }

            @Override
            public void onDismiss() {
                events.add("dismiss");
            }

            @Override
            public void onMoveAnimStart() {
            }

            @Override
            public void onMoveAnimEnd() {
            }

            @Override
            public void onBackToDesktop() {
            }
        };
    }
}
