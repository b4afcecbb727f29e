/*
 * Serves a 20000-byte file from a local HTTP server. It checks that AppHttpReq.doDownload stores
 * the file under the URL's last path segment inside the target directory with identical bytes, and
 * that progress ends at 100. It also checks that progress and success are reported on the main
 * looper. The looper is paused, so the test idles it while polling to let posted callbacks run.
 */
package apache.rio.kluas_update.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import apache.rio.kluas_update.listener.UpdateListener;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppHttpReqTest {

    @Test
    public void downloadSavesUnderLastSegmentAndReportsOnMainThread() throws Exception {
        byte[] apk = new byte[20000];
        // Bytes cycle through every value as the cast wraps (256 becomes 0), so any reordering or
        // truncation changes the content.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        // Port 0 lets the system choose a free port, which the URL reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/app-v2.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        File dir = Files.createTempDirectory("dl").toFile();
        List<String> done = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        // A one-element array, because the anonymous listener can only update contents of an
        // effectively final capture; &= keeps it false once any callback runs off the main thread.
        boolean[] onMain = {true};
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/app-v2.apk";
            AppHttpReq.doDownload(url, dir.getPath(), new UpdateListener() {
                @Override public void onGoMain() { }
                @Override public void inProgress(int p) {
                    onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
                    progress.add(p);
                }
                @Override public void onSuccess(String path) {
                    onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
                    done.add(path);
                }
                // A failure is recorded as text, so the path assertion below fails with the error
                // shown.
                @Override public void onFailed(String err) { done.add("failed: " + err); }
            });
            // Up to 500 rounds of 10 ms, about 5 s, idling the paused main looper each round so
            // posted callbacks can fire; the loop ends once success or failure is recorded.
            for (int i = 0; i < 500 && done.isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop(0);
        }
        String expected = dir.getPath() + "/app-v2.apk";
        assertEquals(expected, done.get(0));
        assertTrue(onMain[0]);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(expected).toPath())));
    }
}
