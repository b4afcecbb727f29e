/*
 * Loads the native "rgb2yuv" library once, when the class is first used, and exposes static Java
 * methods that forward RGB or ARGB pixel arrays to native NV21 converters.
 */
package com.brimevex.water;

public class Native {
	static {
		System.loadLibrary("rgb2yuv");
	}

	private static native void rgb888ToNV21Native(byte[] rgb, byte[] dst, int width, int height, boolean isHorizontalMirror);

	private static native void argb8888ToNV21Native(int[] rgb, byte[] dst, int width, int height, boolean isMirror);


	/**
	 * An NV21 dst holds a full Y plane plus interleaved VU at quarter resolution, so it needs
	 * width*height*3/2 bytes; for 640x480 that is 460800.
	 */
	public static void rgb888ToNV21(byte[] rgb, byte[] dst, int width, int height, boolean isHorizontalMirror) {
		Native.rgb888ToNV21Native(rgb, dst, width, height, isHorizontalMirror);
	}

	public static void argb8888ToNV21(int[] rgb, byte[] dst, int width, int height, boolean isMirror) {
		Native.argb8888ToNV21Native(rgb, dst, width, height, isMirror);
	}

}
