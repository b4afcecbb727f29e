/*
 * Starts every activity declared in the manifest, except those listed in COVERED, under
 * Robolectric. Each start uses the intent its callers build, or an empty one. Launch helpers are
 * called on a plain activity and their started intents are collected by class name. Every failure
 * is kept with its stack trace, so one run reports all of them together.
 */
package com.garsatro.photomaster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.syberel.advert_helper.adv.FullAdActivity;
import com.thl.thl_advertlibrary.activity.Fhad_WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each activity the manifest declares starts with the extras its callers give. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {
    /** Started with their callers' extras by their own tests. */
    private static final List<String> COVERED = Arrays.asList(
            "SplashActivity", "MainActivity",                     // StartTest, MainActivityTest
            "DownloadActivity", "PreviewVideoActivity", "RecorderActivity", "VideoPickActivity",
            "VideoWaterMarkAddActivity", "EditResultPreviewActivity", "PrivacyActivity", "UserPrivacyActivity",
            "AlbumActivity", "AlbumPreviewActivity", "ChangeFolderActivity", "SetThumbActivity", "NoteDetailActivity");

    /**
     * A start that throws during setup or during one second of looper time counts as a failure.
     */
    @Test
    public void eachDeclaredActivityStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // utilcode must be initialised before the activities use it, as AppHost does.
        Utils.init(app);
        Activity caller = Robolectric.setupActivity(Activity.class);
        Map<String, Intent> given = new HashMap<>();
        // Calling the real entry points captures the intents with the extras they put in.
        Fhad_WebPageActivity.openActivity(caller, "http://www.vendor.example/agreement-lupin.html", "用户协议");
        FullAdActivity.Companion.start(caller);
        // Each intent is stored under its component's class name, and a later intent for the same
        // class replaces an earlier one.
        for (Intent i; (i = shadowOf(caller).getNextStartedActivity()) != null; ) given.put(i.getComponent().getClassName(), i);
        // ScreenShotActivity.onClickShotIn
        given.put("com.brimevex.screenrec.shot.ScreenShot2Activity", new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));

        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, the module folder when Gradle runs the
        // tests.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Only declarations written as "<activity android:name=" with the name as the first
        // attribute are matched.
        Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"").matcher(manifest);
        while (m.find()) {
            // A leading dot gets the app package in front, so ".ui.X" becomes
            // "com.garsatro.photomaster.ui.X".
            String name = m.group(1).startsWith(".") ? "com.garsatro.photomaster" + m.group(1) : m.group(1);
            // The simple name is compared, so any activity whose last name part appears in COVERED
            // is skipped.
            if (COVERED.contains(name.substring(name.lastIndexOf('.') + 1))) continue;
            // The caller's intent is copied, or an empty one is used, and the component is set to
            // the declared class.
            Intent intent = new Intent(given.getOrDefault(name, new Intent())).setClassName(app, name);
            try {
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
                // One second of looper time runs delayed posts, so crashes in code posted from
                // onCreate or onResume also show up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } catch (Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failed.add(name + ": " + trace);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
    }
}
