/*
 * Lets the RxImagePicker library display images through Glide, loading each path center-cropped
 * and resized to the requested width and height.
 */
package com.garsatro.photomaster.base;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rx.img.display.RxImagePickerLoader;

public class GlideImageLoader implements RxImagePickerLoader {

    @Override
    public void displayImage(ImageView imageView, String path, int width, int height) {
        Glide.with(imageView.getContext()).load(path).centerCrop().override(width,height).into(imageView);
    }
}
