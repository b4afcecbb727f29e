/*
 * Renders each decoded video frame from an external OES texture into the current EGL surface and,
 * when asked, blends a caller-drawn bitmap overlay on top. surfaceCreated must run first, in the
 * EGL context that will draw, because it compiles both programs, creates both textures and
 * allocates the overlay bitmap; getTextureId only returns a real texture name after it. drawFrame
 * then draws a full-viewport strip with the frame program, lets the listener paint onto the
 * persistent overlay canvas, uploads that bitmap and draws a second strip with blending on. Both
 * draws share one vertex shader and one MVP matrix, so the optional vertical flip applies to the
 * frame and the overlay alike.
 */
package com.brimevex.water.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 renderer of one video frame (external OES texture) with a bitmap overlay blended over
 * it. The overlay is one ARGB bitmap the size of the frame, kept between frames; the listener
 * draws on its Canvas, and when it answers true the overlay is uploaded and drawn.
 */
public class TextureBitmapOverlayRender {

    public interface OnOverlayDrawListener {
        /**
         * @return true if the canvas holds an overlay to draw over this frame
         */
        boolean onOverlayDraw(Canvas canvas, int markIndex);
    }

    /**
     * Shared by both programs: uMVPMatrix places the strip (identity, or Y mirrored when flipping)
     * and uSTMatrix maps the texture coordinates, so the frame can use the SurfaceTexture's
     * transform while the overlay passes identity.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
            "}\n";

    /**
     * Samples the decoder's external texture; samplerExternalOES only compiles with the extension
     * line at the top.
     */
    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * Same sampling for the overlay, which lives in an ordinary 2D texture.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is five floats, 20 bytes, so the position starts at float 0 and the texture
     * coordinates at float 3 of every vertex.
     */
    private static final int VERTICES_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    // X, Y, Z, U, V of a full-screen strip; V = 0 at the bottom (GL texture convention).
    private static final float[] FRAME_VERTICES = {
            -1.0f, -1.0f, 0, 0.f, 0.f,
            1.0f, -1.0f, 0, 1.f, 0.f,
            -1.0f, 1.0f, 0, 0.f, 1.f,
            1.0f, 1.0f, 0, 1.f, 1.f,
    };
    // The overlay bitmap's first row is uploaded as V = 0, so V runs top-down here.
    private static final float[] OVERLAY_VERTICES = {
            -1.0f, -1.0f, 0, 0.f, 1.f,
            1.0f, -1.0f, 0, 1.f, 1.f,
            -1.0f, 1.0f, 0, 0.f, 0.f,
            1.0f, 1.0f, 0, 1.f, 0.f,
    };

    private final int mWidth;
    private final int mHeight;
    private final boolean mIsFlipVertical;
    private final FloatBuffer mFrameVertices;
    private final FloatBuffer mOverlayVertices;
    /**
     * Identity, or a Y scale of -1 when mIsFlipVertical is set; it is set once in the constructor
     * and sent with every draw.
     */
    private final float[] mMVPMatrix = new float[16];
    /**
     * Refilled from the SurfaceTexture on every drawFrame; the identity set in the constructor
     * only stands until the first frame.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * Passed as uSTMatrix for the overlay, so its texture coordinates reach the shader unchanged.
     */
    private final float[] mIdentityMatrix = new float[16];

    private int mFrameProgram;
    private int mOverlayProgram;
    /**
     * Holds -12345 until surfaceCreated stores a generated texture name; OutputSurface reads it
     * through getTextureId right after calling surfaceCreated.
     */
    private int mTextureID = -12345;
    private int mOverlayTextureID = -12345;
    /**
     * Frame-sized ARGB bitmap created in surfaceCreated and kept across frames; nothing here
     * clears it, so what the listener drew last time stays unless the listener clears the canvas
     * itself.
     */
    private Bitmap mOverlayBitmap;
    private Canvas mOverlayCanvas;

    /**
     * Only stores the size and prepares the buffers and matrices; no GL call is made here, so it
     * can run before any context is current.
     */
    public TextureBitmapOverlayRender(int width, int height, boolean isFlipVertical) {
        mWidth = width;
        mHeight = height;
        mIsFlipVertical = isFlipVertical;
        mFrameVertices = toBuffer(FRAME_VERTICES);
        mOverlayVertices = toBuffer(OVERLAY_VERTICES);
        Matrix.setIdentityM(mSTMatrix, 0);
        Matrix.setIdentityM(mIdentityMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
        if (mIsFlipVertical) {
            // Scaling identity by -1 in Y mirrors clip space top to bottom: a vertex at y = 1
            // lands at y = -1.
            Matrix.scaleM(mMVPMatrix, 0, 1f, -1f, 1f);
        }
    }

    /**
     * Copies the array into a direct, native-order buffer, as glVertexAttribPointer needs, and
     * rewinds it to position 0.
     */
    private static FloatBuffer toBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public int getTextureId() {
        return mTextureID;
    }

    /**
     * Builds the programs and textures in the current EGL context.
     */
    public void surfaceCreated() {
        // Any compile or link failure throws a RuntimeException from loadShader or createProgram,
        // before any texture is created.
        mFrameProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_OES);
        mOverlayProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER_2D);
        int[] textures = new int[2];
        // One call names both textures: index 0 becomes the external frame texture the
        // SurfaceTexture is built on, index 1 the overlay.
        GLES20.glGenTextures(2, textures, 0);
        mTextureID = textures[0];
        mOverlayTextureID = textures[1];

        // Nearest minification and linear magnification, clamped at the edges, set once for the
        // decoder's frame texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // The overlay texture gets its parameters here but no image; its storage is first
        // allocated by texImage2D in drawFrame.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTextureID);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Same size as the frame and the viewport, so the overlay strip maps one bitmap pixel to
        // one viewport pixel.
        mOverlayBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        mOverlayCanvas = new Canvas(mOverlayBitmap);
    }

    /**
     * Draws the frame latched in surfaceTexture, then, if the listener drew one, the overlay.
     */
    public void drawFrame(SurfaceTexture surfaceTexture, int markIndex, OnOverlayDrawListener listener) {
        // Reads the transform of the image latched by updateTexImage, so the frame samples the
        // right region and orientation.
        surfaceTexture.getTransformMatrix(mSTMatrix);
        // The viewport always covers mWidth by mHeight from the origin, whatever the size of the
        // target surface.
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Blending stays off for the frame, so it fully overwrites the opaque black clear.
        GLES20.glDisable(GLES20.GL_BLEND);
        drawQuad(mFrameProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID, mFrameVertices, mSTMatrix);

        // The listener is called on every frame with the same canvas; a null listener or a false
        // answer skips the upload and the blend, leaving only the video frame.
        if (listener != null && listener.onOverlayDraw(mOverlayCanvas, markIndex)) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTextureID);
            // Uploads the whole bitmap each time the listener answers true, allocating the texture
            // storage at the bitmap's size.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mOverlayBitmap, 0);
            // Android bitmaps hold premultiplied alpha.
            GLES20.glEnable(GLES20.GL_BLEND);
            // The source is already multiplied by its alpha, so the result is src + dst * (1 -
            // srcAlpha); a half-transparent white pixel stored as (128,128,128,128) over black
            // gives a grey of about 128.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            drawQuad(mOverlayProgram, GLES20.GL_TEXTURE_2D, mOverlayTextureID, mOverlayVertices, mIdentityMatrix);
            // Turns blending off again so the next draw in this context starts without it.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        // Blocks until GL has finished, so the surface holds the complete frame before the caller
        // reads pixels or presents it.
        GLES20.glFinish();
    }

    /**
     * Draws one four-vertex strip with the given program and texture on unit 0; attribute and
     * uniform locations are looked up by name on every call, and the sampler uniform keeps its
     * default of unit 0.
     */
    private void drawQuad(int program, int target, int textureId, FloatBuffer vertices, float[] stMatrix) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        int positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int textureHandle = GLES20.glGetAttribLocation(program, "aTextureCoord");
        // The same interleaved buffer feeds both attributes: from position 0 three floats, then
        // from position 3 two floats, each with the 20-byte stride.
        vertices.position(0);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, VERTICES_STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        vertices.position(3);
        GLES20.glVertexAttribPointer(textureHandle, 2, GLES20.GL_FLOAT, false, VERTICES_STRIDE_BYTES, vertices);
        GLES20.glEnableVertexAttribArray(textureHandle);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, stMatrix, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Needs the same EGL context current; deletes the programs if they were created, deletes both
     * texture names and recycles the overlay bitmap.
     */
    public void release() {
        if (mFrameProgram != 0) {
            GLES20.glDeleteProgram(mFrameProgram);
        }
        if (mOverlayProgram != 0) {
            GLES20.glDeleteProgram(mOverlayProgram);
        }
        GLES20.glDeleteTextures(2, new int[]{mTextureID, mOverlayTextureID}, 0);
        if (mOverlayBitmap != null) {
            mOverlayBitmap.recycle();
        }
        mOverlayBitmap = null;
        mOverlayCanvas = null;
    }

    /**
     * Compiles one shader; on failure it reads the info log, deletes the shader and throws with
     * the shader type and log.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + shaderType + ": " + log);
        }
        return shader;
    }

    /**
     * Links a vertex and a fragment shader into one program; a link failure deletes the program
     * and throws with its log.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            throw new RuntimeException("could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("could not link program: " + log);
        }
        return program;
    }
}
