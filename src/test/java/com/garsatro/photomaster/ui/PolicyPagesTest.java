/*
 * Checks both policy screens under Robolectric, identifying each by the last URL its WebView was
 * asked to load, which is read through the view's shadow. It also checks the privacy title and
 * that the agreement screen's back view finishes it.
 */
package com.garsatro.photomaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.garsatro.photomaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen's two policy links open pages showing the policy and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    /**
     * Both screens are looked up by the same wv_privacy id; the assignment on the agreement screen
     * compiles only because UserPrivacyActivity is a PrivacyActivity.
     */
    private static String loaded(PrivacyActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv_privacy)).getLastLoadedUrl();
    }

    @Test
    public void eachPageLoadsItsPolicyAndBackCloses() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertEquals("http://www.vendor.example/privacy-lupin.html", loaded(privacy));
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.tv_privacy_title)).getText().toString());

        PrivacyActivity agreement = Robolectric.buildActivity(UserPrivacyActivity.class).setup().get();
        assertEquals("http://www.vendor.example/agreement-lupin.html", loaded(agreement));
        // performClick runs the listener at once, so isFinishing can be asserted right after with
        // no looper idle.
        agreement.findViewById(R.id.iv_privacy_back).performClick();
        assertTrue(agreement.isFinishing());
    }
}
