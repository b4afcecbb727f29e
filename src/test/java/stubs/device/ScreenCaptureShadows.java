package stubs.device;

// Stands in for the device's screen capture, which Robolectric lacks: the system MediaProjection
// service (MediaProjectionManager.getMediaProjection returns null under Robolectric) and the
// compositor that draws the screen into a video encoder's input surface (MediaCodec's native
// createInputSurface). Register the three shadows with @Config(shadows = {...}); the app's own
// encoder and muxer code then runs on Robolectric's MediaCodec/MediaMuxer shadows.

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScreenCaptureShadows {

    /** Encoder behind each input surface handed out. */
    private static final Map<Surface, MediaCodec> SURFACES = new ConcurrentHashMap<>();
    /** Frames drawn so far, all displays together. */
    public static volatile int framesDrawn;

    /**
     * The system side of the consent: a projection once the user said yes (RESULT_OK with the
     * consent data), none otherwise — as the real service answers.
     */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
            if (resultCode != Activity.RESULT_OK || resultData == null) {
                return null;
            }
            return new MediaProjection(RuntimeEnvironment.getApplication(), newSession());
        }

        /** A projection session: keeps its callbacks and tells them when it is stopped. */
        private static IMediaProjection newSession() {
            final List<IMediaProjectionCallback> callbacks = new CopyOnWriteArrayList<>();
            final boolean[] valid = {true};
            final Binder binder = new Binder();
            return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "asBinder":
                                return binder;
                            case "start":
                            case "registerCallback":
                                callbacks.add((IMediaProjectionCallback) args[0]);
                                return null;
                            case "unregisterCallback":
                                callbacks.remove(args[0]);
                                return null;
                            case "stop":
                                if (valid[0]) {
                                    valid[0] = false;
                                    for (IMediaProjectionCallback cb : callbacks) {
                                        cb.onStop();
                                    }
                                }
                                return null;
                            case "isValid":
                            case "canProjectVideo":
                                return valid[0];
                            case "canProjectAudio":
                            case "canProjectSecureVideo":
                                return false;
                            case "applyVirtualDisplayFlags":
                                return args[0];
                            case "getTaskId":
                                return -1;
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            case "equals":
                                return proxy == args[0];
                            case "toString":
                                return "StubMediaProjection";
                            default:
                                return null;
                        }
                    });
        }
    }

    /**
     * A virtual display made on an encoder's input surface gets the screen drawn into it, about
     * 30 frames a second, until the display is released or the encoder stops.
     */
    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        @RealObject
        private MediaProjection realProjection;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = reflector(ProjectionReflector.class, realProjection)
                    .createVirtualDisplay(name, width, height, dpi, flags, surface, callback, handler);
            MediaCodec encoder = surface == null ? null : SURFACES.get(surface);
            if (display != null && encoder != null) {
                Thread compositor = new Thread(() -> draw(display, encoder, width, height), "StubCompositor");
                compositor.setDaemon(true);
                compositor.start();
            }
            return display;
        }

        @ForType(MediaProjection.class)
        interface ProjectionReflector {
            @Direct
            VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                Surface surface, VirtualDisplay.Callback callback, Handler handler);
        }
    }

    private static void draw(VirtualDisplay display, MediaCodec encoder, int width, int height) {
        int frame = 0;
        try {
            while (display.getToken() != null) {
                int index = encoder.dequeueInputBuffer(10_000);
                if (index >= 0) {
                    ByteBuffer buffer = encoder.getInputBuffer(index);
                    buffer.clear();
                    // A small "frame": its number and size, then a line of its pixels' grey value.
                    buffer.putInt(frame).putInt(width).putInt(height);
                    while (buffer.position() < Math.min(buffer.limit(), 1024)) {
                        buffer.put((byte) frame);
                    }
                    encoder.queueInputBuffer(index, 0, buffer.position(), System.nanoTime() / 1000, 0);
                    frame++;
                    framesDrawn++;
                }
                Thread.sleep(33);
            }
        } catch (IllegalStateException | InterruptedException e) {
            // encoder stopped or released: nothing more to draw into
        }
    }

    /** MediaCodec with an input surface: the surface leads to the encoder. */
    @Implements(MediaCodec.class)
    public static class ShadowSurfaceCodec extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(false));
            SURFACES.put(surface, codec);
            return surface;
        }
    }
}
