/*
 * Saves one express-ad row for "quitmulti" and calls showNewExpressAdv three ways, with the main
 * looper paused. For "mainad", which has no saved row, onSkip comes before the call returns. For
 * the saved row, onSkip comes only once the looper is drained. With a null listener the call must
 * only not throw. onNetworkError is never recorded.
 */
package com.syberel.advert_helper.adv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.Gson;
import com.thl.thl_advertlibrary.helper.NewTTExpressAdvHelper;
import com.thl.thl_advertlibrary.network.bean.AdvertModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** The express ads the main screen asks for ("mainad", "quitmulti"): the caller is always told to go on. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommonAdvertLoadHelperTest {

    @Test
    public void expressAdGoesOnWithoutRowAndOnPangleNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // save() stores the row the helper finds by its advert_location.
        new Gson().fromJson("{\"advert_id\":\"104\",\"advert_type\":9,\"advert_location\":\"quitmulti\","
                + "\"advert_param_0\":\"5000001\",\"advert_param_1\":\"947000004\",\"width\":600,\"height\":400}",
                AdvertModel.class).save();
        List<String> calls = new ArrayList<>();
        NewTTExpressAdvHelper.TTExpressAdvListener listener = new NewTTExpressAdvHelper.TTExpressAdvListener() {
            @Override public void onSkip() { calls.add("skip"); }
            @Override public void onNetworkError() { calls.add("network"); }
        };

        CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainad", listener);
        // No row for "mainad": skip is reported before the call returns.
        assertEquals(List.of("skip"), calls);

        CommonAdvertLoadHelper.showNewExpressAdv(activity, "quitmulti", listener);
        // Paused looper: the saved row's skip is still pending here.
        assertEquals(1, calls.size());
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the looper delivers the second skip.
        assertEquals(List.of("skip", "skip"), calls);

        // The test passes if a null listener causes no exception.
        CommonAdvertLoadHelper.showNewExpressAdv(activity, "mainad", null);
    }
}
