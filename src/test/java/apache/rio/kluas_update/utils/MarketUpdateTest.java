package apache.rio.kluas_update.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketUpdateTest {

    @Test
    public void opensTheFirstInstalledMarketOnThisAppsPage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.huawei.appmarket";
        shadowOf(app.getPackageManager()).installPackage(market);

        // The installed market is second in the list, so the first entry must be passed over.
        ApplicationUtil.downloadFromMarket(app, "com.tencent.android.qqdownloader,com.huawei.appmarket,com.xiaomi.market");

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.huawei.appmarket", open.getPackage());
        assertEquals("market://details?id=com.michurou.screenrec", open.getDataString());
    }
}
