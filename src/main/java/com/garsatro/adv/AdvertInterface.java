/*
 * Defines what a host supplies to advert code, a container and skip view, and the lifecycle, skip
 * and finish callbacks it receives.
 */
package com.garsatro.adv;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

public interface AdvertInterface extends Application.ActivityLifecycleCallbacks {
    ViewGroup getContainer();
    TextView getSkipView();
    boolean isNeedShowAgreement();

    void initSpannableString(TextView view,String content);

    void onSkip();

    void onFinish();
}
