package com.garsatro.photomaster;

import android.app.Activity;

import com.garsatro.stub.StubServers;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: {@code mvn -B test -Dtest=Start}): starts the stand-in servers, launches the
 * app from its launcher intent, lets it run, prints the activity on top with its visible texts and
 * writes a picture of the screen to target/start.png. Not a test: surefire's default includes skip it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start();
        try {
            AppHost host = new AppHost();
            Activity top = host.launch(Long.getLong("start.millis", 3000));
            System.out.println("Activity on top: " + (top == null ? "(none)" : top.getClass().getName()));
            for (String text : host.visibleTexts()) {
                System.out.println("  " + text);
            }
            if (top != null) {
                File png = new File("target/start.png");
                host.screenshot(png);
                System.out.println("Screen: " + png.getPath());
            }
        } finally {
            servers.stop();
        }
    }
}
