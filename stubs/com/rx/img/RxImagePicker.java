// Stand-in for the RxImagePicker library (com.rx.img, not served on Maven Central): holds the
// image loader the app registers at start-up.
package com.rx.img;

import com.rx.img.display.RxImagePickerLoader;

public class RxImagePicker {
    private static RxImagePickerLoader sLoader;

    public static void init(RxImagePickerLoader loader) {
        sLoader = loader;
    }
}
