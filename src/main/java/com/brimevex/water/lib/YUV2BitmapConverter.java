/*
 * Turns camera frames into ARGB_8888 bitmaps. Camera2 Image frames are first flattened into an
 * NV21 byte array by getYUV420SPBytesFromImage. NV21 arrays from either source then go through one
 * of two private getBitmapFromNV21Bytes overloads, which run the RenderScript YUV-to-RGB intrinsic
 * on API 17 and later and a JPEG round trip through YuvImage before that. Results with a nonzero
 * displayOrientation are handed to BitmapUtil.get90RotateBitmap. initConverter must run before any
 * conversion and release frees the shared RenderScript context and intrinsic; while either is
 * null, every convert method returns null.
 */
package com.brimevex.water.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class YUV2BitmapConverter {

	private RenderScript mRenderScript;
	private ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB;
	/**
	 * Only the application context is kept, not the caller's, and it is used only to create the
	 * RenderScript context.
	 */
	private Context mAppContext;

	/**
	 * Creates the RenderScript context and an RGBA (U8_4) YUV-to-RGB intrinsic. A null context
	 * returns early and leaves both fields null, so later conversions return null.
	 */
	public void initConverter(Context context) {

		if (context == null) {
			return;
		}

		this.mAppContext = context.getApplicationContext();

		mRenderScript = RenderScript.create(mAppContext);
		mScriptIntrinsicYuvToRGB = ScriptIntrinsicYuvToRGB.create(mRenderScript, Element.U8_4(mRenderScript));
	}

	/**
	 * Destroys the intrinsic, then the context, and nulls both. A second call does nothing, and
	 * conversions return null until initConverter runs again.
	 */
	public void release() {
		if (null != mScriptIntrinsicYuvToRGB) {
			mScriptIntrinsicYuvToRGB.destroy();
			mScriptIntrinsicYuvToRGB = null;
		}

		if (mRenderScript != null) {
			mRenderScript.destroy();
			mRenderScript = null;
		}
	}


	/**
	 * Flattens a Camera2 Image into NV21 and converts it. mBitmap is the reuse target: with
	 * orientation 0 it is filled directly when it is previewWidth by previewHeight, otherwise it
	 * is passed to the rotation step as the destination.
	 */
	public Bitmap convertYUV420SPImage2BitmapARGB8888(
			final Image mImage, final Bitmap mBitmap, final int previewWidth, final int previewHeight,
			int displayOrientation,
			boolean isFrontCamera
	) {

		if (mImage == null || null == mRenderScript || null == mScriptIntrinsicYuvToRGB) {
			return null;
		}

		// Sized from the format's bits per pixel. For YUV_420_888 (12 bits), a 640x480 preview
		// needs 640*480*12/8 = 460800 bytes: 307200 luma plus 153600 chroma. The image's crop
		// rectangle must not be larger than the preview size, or the copy writes past the end of
		// the array.
		final byte[] yuvBytes = new byte[
				previewWidth * previewHeight *
						ImageFormat.getBitsPerPixel(mImage.getFormat()) / 8
				];

		// The decoder below expects interleaved VU (NV21) chroma for every camera.
		getYUV420SPBytesFromImage(mImage, yuvBytes, true);

		// Unrotated frames are decoded straight into mBitmap; the overload falls back to a new
		// bitmap if mBitmap is null, recycled or a different size.
		if (displayOrientation == 0) {
			return getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, yuvBytes, mBitmap, previewWidth, previewHeight);
		} else {
			// A rotated frame first needs a fresh unrotated bitmap; mBitmap is then passed as the
			// destination for the rotation.
			final Bitmap matrixBitmap = getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, yuvBytes, previewWidth, previewHeight);
			return BitmapUtil.get90RotateBitmap(matrixBitmap, mBitmap, displayOrientation);
		}
	}

	/**
	 * Reuses nothing: it creates a new width by height bitmap and, for a nonzero orientation,
	 * returns whatever get90RotateBitmap produces from it.
	 */
	public Bitmap convertNV21Bytes2BitmapARGB8888(final byte[] nv21Bytes, final int width, int height, int displayOrientation) {

		if (null == nv21Bytes || mRenderScript == null || null == mScriptIntrinsicYuvToRGB) {
			return null;
		}

		final Bitmap originBitmap = getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, nv21Bytes, width, height);
		Bitmap outputBitmap = null;


		if (displayOrientation != 0) {
			outputBitmap = BitmapUtil.get90RotateBitmap(originBitmap, displayOrientation);
		} else {
			outputBitmap = originBitmap;
		}

		return outputBitmap;
	}

	/**
	 * Reuses outputBitmap as the unrotated target, so it must be width by height; a null, recycled
	 * or mismatched bitmap falls back to the allocating overload. With a nonzero orientation, the
	 * rotation gets no reuse target.
	 */
	public Bitmap convertNV21Bytes2BitmapARGB8888ReuseBefore(final byte[] nv21Bytes, final Bitmap outputBitmap, final int width, int height, int displayOrientation) {

		if (null == nv21Bytes || mRenderScript == null || null == mScriptIntrinsicYuvToRGB) {
			return null;
		}

		if (null == outputBitmap || outputBitmap.isRecycled() || outputBitmap.getWidth() != width || outputBitmap.getHeight() != height) {
			return this.convertNV21Bytes2BitmapARGB8888(nv21Bytes, width, height, displayOrientation);
		}

		final Bitmap originBitmap = getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, nv21Bytes, outputBitmap, width, height);

		Bitmap outputBitmap1 = null;

		if (displayOrientation != 0) {
			outputBitmap1 = BitmapUtil.get90RotateBitmap(originBitmap, displayOrientation);
		} else {
			outputBitmap1 = originBitmap;
		}

		return outputBitmap1;
	}

	/**
	 * Reuses outputBitmap as the rotation target, so its size must be swapped: for a 640x480 frame
	 * it must be 480 wide and 640 high. The unrotated frame is always a new bitmap, and with
	 * orientation 0 that bitmap is returned and outputBitmap is left untouched.
	 */
	public Bitmap convertNV21Bytes2BitmapARGB8888ReuseAfter(final byte[] nv21Bytes, final Bitmap outputBitmap, final int width, int height, int displayOrientation) {

		if (null == nv21Bytes || mRenderScript == null || null == mScriptIntrinsicYuvToRGB) {
			return null;
		}

		if (null == outputBitmap || outputBitmap.isRecycled() || outputBitmap.getWidth() != height || outputBitmap.getHeight() != width) {
			return this.convertNV21Bytes2BitmapARGB8888(nv21Bytes, width, height, displayOrientation);
		} else {
			final Bitmap originBitmap = getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, nv21Bytes, width, height);

			Bitmap outputBitmap1 = null;

			if (displayOrientation != 0) {
				outputBitmap1 = BitmapUtil.get90RotateBitmap(originBitmap, outputBitmap, displayOrientation);
			} else {
				outputBitmap1 = originBitmap;
			}

			return outputBitmap1;
		}
	}

	/**
	 * Takes a pre-rotation bitmap (width by height) and a post-rotation bitmap (height by width)
	 * as possible reuse targets.
	 */
	public Bitmap convertNV21Bytes2BitmapARGB8888(final byte[] nv21Bytes, final Bitmap beforeRotationBitmap, final Bitmap afterRotationBitmap, final int width, int height, int displayOrientation) {

		if (null == nv21Bytes || mRenderScript == null || null == mScriptIntrinsicYuvToRGB) {
			return null;
		}

		// When both bitmaps have the expected sizes, the allocating overload handles the frame.
		if (
				beforeRotationBitmap != null && !beforeRotationBitmap.isRecycled() && beforeRotationBitmap.getWidth() == width && beforeRotationBitmap.getHeight() == height &&
				afterRotationBitmap != null && !afterRotationBitmap.isRecycled() && afterRotationBitmap.getWidth() == height && afterRotationBitmap.getHeight() == width
		) {
			return this.convertNV21Bytes2BitmapARGB8888(nv21Bytes, width, height, displayOrientation);
		}

		else if (
				beforeRotationBitmap != null && !beforeRotationBitmap.isRecycled() && beforeRotationBitmap.getWidth() == width && beforeRotationBitmap.getHeight() == height &&
				afterRotationBitmap != null && !afterRotationBitmap.isRecycled() && afterRotationBitmap.getWidth() == height && afterRotationBitmap.getHeight() == width
		) {
			return this.convertNV21Bytes2BitmapARGB8888ReuseBefore(nv21Bytes, beforeRotationBitmap, width, height, displayOrientation);
		}
		else if (
				beforeRotationBitmap != null && !beforeRotationBitmap.isRecycled() && beforeRotationBitmap.getWidth() == width && beforeRotationBitmap.getHeight() == height &&
				afterRotationBitmap != null && !afterRotationBitmap.isRecycled() && afterRotationBitmap.getWidth() == height && afterRotationBitmap.getHeight() == width
		) {
			return this.convertNV21Bytes2BitmapARGB8888ReuseAfter(nv21Bytes, afterRotationBitmap, width, height, displayOrientation);
		}

		System.currentTimeMillis();
		// Otherwise beforeRotationBitmap is filled if it is a usable width by height bitmap, and a
		// new one is made if not. afterRotationBitmap is then passed as the rotation destination.
		final Bitmap originBitmap = getBitmapFromNV21Bytes(this.mRenderScript, this.mScriptIntrinsicYuvToRGB, nv21Bytes, beforeRotationBitmap, width, height);

		Bitmap outputBitmap1 = null;

		if (displayOrientation != 0) {
			outputBitmap1 = BitmapUtil.get90RotateBitmap(originBitmap, afterRotationBitmap, displayOrientation);
		} else {
			outputBitmap1 = originBitmap;
		}

		return outputBitmap1;
	}


	// Copies the image planes into dst: interleaved VU (NV21) for the front camera, planar I420 otherwise.
	public void getYUV420SPBytesFromImage(Image image, byte[] dst, boolean isFrontCamera) {

		if (null == image) {
			return;
		}

		// Only the crop rectangle is copied; width and height below are the crop size, not the
		// plane size.
		final Rect crop = image.getCropRect();
		image.getFormat();
		final int width = crop.width();
		final int height = crop.height();
		final Image.Plane[] planes = image.getPlanes();
		// Scratch row for strided copies, sized by the luma plane's row stride and reused for
		// every plane.
		final byte[] rowData = new byte[planes[0].getRowStride()];

		int channelOffset = 0;
		int outputStride = 1;
		for (int i = 0; i < planes.length; i++) {
			switch (i) {
				case 0:
					channelOffset = 0;
					outputStride = 1;
					break;
				// Interleaved layout: U goes to the odd bytes after the luma block and V (plane 2)
				// to the even ones starting at width*height, giving VU pairs. Planar layout: the U
				// block starts right after luma.
				case 1:
					if (!isFrontCamera) {
						channelOffset = width * height;
						outputStride = 1;
					} else {
						channelOffset = width * height + 1;
						outputStride = 2;
					}
					break;
				// Planar V starts after luma and the quarter-size U block. For 640x480 that is
				// 307200 + 76800 = 384000, which is width*height*1.25.
				case 2:
					if (!isFrontCamera) {
						channelOffset = (int) (width * height * 1.25);
						outputStride = 1;
					} else {
						channelOffset = width * height;
						outputStride = 2;
					}
					break;
			}

			final ByteBuffer buffer = planes[i].getBuffer();
			final int rowStride = planes[i].getRowStride();
			final int pixelStride = planes[i].getPixelStride();
			// Chroma planes are subsampled by two in each direction, so their width, height and
			// crop origin are halved: 640x480 becomes 320x240.
			final int shift = (i == 0) ? 0 : 1;
			final int w = width >> shift;
			final int h = height >> shift;
			// Starts at the crop's top-left sample, in the plane's own coordinates.
			buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
			for (int row = 0; row < h; row++) {
				int length;
				// When both source and destination are tightly packed, the whole row is copied in
				// one bulk read.
				if (pixelStride == 1 && outputStride == 1) {
					length = w;
					buffer.get(dst, channelOffset, length);
					channelOffset += length;
				} else {
					// Reads from the first to the last sample of the row, not a full stride, and
					// keeps one byte per pixelStride. With pixelStride 2 and w 320, that is 639
					// bytes, of which every second byte is kept.
					length = (w - 1) * pixelStride + 1;
					buffer.get(rowData, 0, length);
					for (int col = 0; col < w; col++) {
						dst[channelOffset] = rowData[col * pixelStride];
						channelOffset += outputStride;
					}
				}
				// Skips the row padding to reach the next row. This is left out after the last row
				// because the buffer need not hold padding there, and a position beyond the limit
				// throws.
				if (row < h - 1) {
					buffer.position(buffer.position() + rowStride - length);
				}
			}
		}
	}


	/**
	 * Allocates a new width by height ARGB_8888 bitmap for the result; any exception during
	 * conversion returns null.
	 */
	private Bitmap getBitmapFromNV21Bytes(RenderScript mRenderScript, ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB, byte[] nv21Bytes, int width, int height) {

		Bitmap outputBitmap = null;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The input is a flat 1-D byte allocation holding the whole NV21 array. The
				// intrinsic reads it as NV21 and writes RGBA into a width by height output
				// allocation.
				final Type.Builder mType = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(nv21Bytes.length);
				final Allocation mIn = Allocation.createTyped(mRenderScript, mType.create(), Allocation.USAGE_SCRIPT);
				final Type.Builder mType1 = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript)).setX(width).setY(height);
				final Allocation mOut = Allocation.createTyped(mRenderScript, mType1.create(), Allocation.USAGE_SCRIPT);
				mIn.copyFrom(nv21Bytes);

				mScriptIntrinsicYuvToRGB.setInput(mIn);
				mScriptIntrinsicYuvToRGB.forEach(mOut);
				outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				mOut.copyTo(outputBitmap);
				// Allocations are created and destroyed on each call, so only the shared context
				// and intrinsic outlive the frame.
				mIn.destroy();
				mOut.destroy();
			} else {
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inJustDecodeBounds = true;
				YuvImage yuvImage = new YuvImage(nv21Bytes, ImageFormat.NV21, width, height, null);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
				byte[] data = stream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				outputBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				stream.close();
			}


		} catch (Exception e) {
			return null;
		}

		return outputBitmap;
	}


	/**
	 * Same conversion, written into inputBitmap. If inputBitmap is null, recycled or not width by
	 * height, the allocating overload is used instead.
	 */
	private Bitmap getBitmapFromNV21Bytes(RenderScript mRenderScript, ScriptIntrinsicYuvToRGB mScriptIntrinsicYuvToRGB, byte[] nv21Bytes, Bitmap inputBitmap, int width, int height) {

		if (null == inputBitmap || inputBitmap.isRecycled() || inputBitmap.getWidth() != width || inputBitmap.getHeight() != height) {
			return getBitmapFromNV21Bytes(mRenderScript, mScriptIntrinsicYuvToRGB, nv21Bytes, width, height);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				final Type.Builder mType = new Type.Builder(mRenderScript, Element.U8(mRenderScript)).setX(nv21Bytes.length);
				final Allocation mIn = Allocation.createTyped(mRenderScript, mType.create(), Allocation.USAGE_SCRIPT);
				final Type.Builder mType1 = new Type.Builder(mRenderScript, Element.RGBA_8888(mRenderScript)).setX(width).setY(height);
				final Allocation mOut = Allocation.createTyped(mRenderScript, mType1.create(), Allocation.USAGE_SCRIPT);
				mIn.copyFrom(nv21Bytes);

				mScriptIntrinsicYuvToRGB.setInput(mIn);
				mScriptIntrinsicYuvToRGB.forEach(mOut);
				mOut.copyTo(inputBitmap);
				mIn.destroy();
				mOut.destroy();
			} else {
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inJustDecodeBounds = true;
				YuvImage yuvImage = new YuvImage(nv21Bytes, ImageFormat.NV21, width, height, null);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				yuvImage.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
				byte[] data = stream.toByteArray();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// On this path the decoded JPEG is a new bitmap that replaces the reference, so
				// callers must use the returned bitmap rather than assume inputBitmap was filled.
				inputBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				stream.close();
			}


		} catch (Exception e) {
			return null;
		}

		return inputBitmap;
	}


}
