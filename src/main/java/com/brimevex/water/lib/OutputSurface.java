package com.brimevex.water.lib;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The decoder's output: an external (OES) texture behind a SurfaceTexture and its Surface. It is
 * created while the encoder's EGL context is current; each decoded frame is awaited, then drawn
 * with the overlay by TextureBitmapOverlayRender into that context's surface.
 */
public class OutputSurface implements SurfaceTexture.OnFrameAvailableListener {
    /**
     * How long awaitNewImage waits for the decoder to render a frame.
     */
    private static final long KFrameWaitTimeoutMs = 2500;

    private TextureBitmapOverlayRender mRender;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private final Object mFrameSyncObject = new Object();
    private boolean mFrameAvailable;

    /**
     * @param width frame width in pixels (coded, not rotated)
     * @param height frame height in pixels
     * @param isFlipVertical draw frames upside down
     */
    public OutputSurface(int width, int height, boolean isFlipVertical) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad frame size " + width + "x" + height);
        }
        mRender = new TextureBitmapOverlayRender(width, height, isFlipVertical);
        mRender.surfaceCreated();
        mSurfaceTexture = new SurfaceTexture(mRender.getTextureId());
        mSurfaceTexture.setOnFrameAvailableListener(this);
        mSurface = new Surface(mSurfaceTexture);
    }

    public Surface getSurface() {
        return mSurface;
    }

    /**
     * Waits for the next decoded frame and latches it into the texture. Throws when none comes
     * within the timeout.
     */
    public void awaitNewImage() {
        synchronized (mFrameSyncObject) {
            long deadline = System.currentTimeMillis() + KFrameWaitTimeoutMs;
            while (!mFrameAvailable) {
                long wait = deadline - System.currentTimeMillis();
                if (wait <= 0) {
                    throw new RuntimeException("frame wait timed out");
                }
                try {
                    mFrameSyncObject.wait(wait);
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            mFrameAvailable = false;
        }
        mSurfaceTexture.updateTexImage();
    }

    /**
     * Draws the latched frame, then the overlay the listener draws for markIndex.
     */
    public void drawImage(int markIndex, TextureBitmapOverlayRender.OnOverlayDrawListener listener) {
        mRender.drawFrame(mSurfaceTexture, markIndex, listener);
    }

    /**
     * Reads width x height pixels at (left, top) of the current GL surface (origin bottom-left)
     * into bitmap, reusing byteBuffer and bitmap when they fit. Returns the bitmap, top row first.
     */
    public Bitmap getFrameImage(ByteBuffer byteBuffer, Bitmap bitmap, int left, int top, int width, int height) {
        int size = width * height * 4;
        if (byteBuffer == null || byteBuffer.capacity() < size) {
            byteBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
        }
        byteBuffer.clear();
        GLES20.glReadPixels(left, top, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, byteBuffer);
        // GL rows run bottom-up; swap them so the bitmap is top row first.
        byte[] row = new byte[width * 4];
        byte[] otherRow = new byte[width * 4];
        for (int y = 0; y < height / 2; y++) {
            int a = y * width * 4;
            int b = (height - 1 - y) * width * 4;
            byteBuffer.position(a);
            byteBuffer.get(row);
            byteBuffer.position(b);
            byteBuffer.get(otherRow);
            byteBuffer.position(a);
            byteBuffer.put(otherRow);
            byteBuffer.position(b);
            byteBuffer.put(row);
        }
        byteBuffer.rewind();
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != width || bitmap.getHeight() != height
                || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    public void release() {
        if (mSurface != null) {
            mSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        if (mRender != null) {
            mRender.release();
        }
        mRender = null;
        mSurface = null;
        mSurfaceTexture = null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        synchronized (mFrameSyncObject) {
            mFrameAvailable = true;
            mFrameSyncObject.notifyAll();
        }
    }
}
