/*
 * Drives DownloadActivity under Robolectric against stub servers. The main test asks the update
 * service for the newest release and launches the screen with that release's version, description,
 * link and md5 as extras. It then checks the install intent, the saved bytes and the progress
 * text. Other tests cover a wrong md5, a file already in the cache, and denied permissions.
 * waitFor polls while idling the main looper, because callbacks arrive there after background
 * work.
 */
package apache.rio.kluas_update.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.net.AppHttpReq;
import apache.rio.kluas_update.retrofit.UpdateObserver;

import com.blankj.utilcode.util.Utils;
import com.garsatro.photomaster.R;
import com.garsatro.stub.StubServers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
    private Application app;
    private StubServers servers;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // utilcodex's own provider does this at start-up on a device (its AAR manifest is not merged
        // here); otherwise LogUtils, first touched on the request thread, fails to initialise there
        Utils.init(app);
        // FileProvider keeps the roots it resolved in a static map; each test has a new cache dir
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ShadowApplication shadowApp = shadowOf(app);
        // Granted up front so that setup() proceeds straight to the download; the denial test
        // overrides this.
        shadowApp.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Null when a test never started the servers, or when it already stopped them and cleared
        // the field.
        if (servers != null) servers.stop();
    }

    @Test
    public void newestVersionDownloadsVerifiesAndStartsInstaller() throws Exception {
        servers = StubServers.start();
        AppBean bean = askServer();
        // Launches with the server's own answer, so version, link and md5 all match the release it
        // serves.
        DownloadActivity activity = launch(bean.getVersion(), bean.getDescription(), bean.getAppUrl(), bean.getMd5());
        assertEquals("8.31.140", ((TextView) activity.findViewById(R.id.it_verison)).getText().toString());

        // Also ends the wait when the screen closes, so a failed download does not hold the full
        // timeout.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null || activity.isFinishing());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.michurou.screenrec.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The install URI's last segment names the file in the external cache directory, which
        // lets the saved copy be compared with the served APK.
        File saved = new File(app.getExternalCacheDir(), install.getData().getLastPathSegment());
        byte[] served = Files.readAllBytes(servers.update.release("com.michurou.screenrec").apk);
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        assertEquals("下载完成!", ((TextView) activity.findViewById(R.id.it_progress)).getText().toString());
    }

    @Test
    public void md5DecidesBetweenInstallAndRefusal() throws Exception {
        servers = StubServers.start();
        AppBean bean = askServer();
        // a file whose md5 differs from the server's (corrupted in transit): no installer, the screen closes
        String wrongMd5 = "0" + bean.getMd5().substring(1).replace('0', '1');
        DownloadActivity refused = launch(bean.getVersion(), bean.getDescription(), bean.getAppUrl(), wrongMd5);
        // The refused launch must close the screen without starting any activity.
        waitFor(refused::isFinishing);
        assertNull(shadowOf(app).getNextStartedActivity());

        // the file already lies in the cache with the right md5: it installs with no download
        servers.stop();
        servers = null;
        // With no server running a download cannot succeed, and there is no waitFor: the install
        // intent is expected as soon as setup() returns.
        launch(bean.getVersion(), bean.getDescription(), bean.getAppUrl(), bean.getMd5());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.michurou.screenrec.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void deniedPermissionsCloseTheScreen() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        DownloadActivity activity = launch("8.31.140", "", "http://update.example:8080/apk/screenrec-8.31.140.apk", "");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        // Feeds back a denial for each requested permission under the activity's own request code,
        // as the system would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied});
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends the update request with the app name and channel and waits for onNext or onError.
     * result ends up holding the bean, the text "failed" for an unsuccessful answer, or the
     * exception, and the assertion message shows which.
     */
    private AppBean askServer() throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("appname", "com.michurou.screenrec");
        params.put("channel", "yingyongbao");
        Object[] result = new Object[1];
        AppHttpReq.getUpdateVerison(params, new UpdateObserver<DataModel<AppBean>>() {
            @Override
            public void onNext(DataModel<AppBean> model) {
                result[0] = model.isSuccess() ? model.getData() : "failed";
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }
        });
        waitFor(() -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof AppBean);
        return (AppBean) result[0];
    }

    private DownloadActivity launch(String version, String description, String url, String md5) {
        Bundle bundle = new Bundle();
        bundle.putString("Version", version);
        bundle.putString("Description", description);
        bundle.putString("AppUrl", url);
        bundle.putString("md5", md5);
        Intent intent = new Intent(app, DownloadActivity.class).putExtras(bundle);
        ActivityController<DownloadActivity> controller = Robolectric.buildActivity(DownloadActivity.class, intent);
        // setup() runs create, start and resume, so the permission check and the start of any
        // download happen before this returns.
        return controller.setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; on timeout it returns without error and leaves
        // the following assertions to fail.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
