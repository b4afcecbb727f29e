// Stand-in for the RxImagePicker library's image loader interface (com.rx.img, not served on Maven Central).
package com.rx.img.display;

import android.widget.ImageView;

public interface RxImagePickerLoader {
    void displayImage(ImageView imageView, String path, int width, int height);
}
