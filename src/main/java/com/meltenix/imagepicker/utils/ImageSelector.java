/*
 * Gives callers a fluent builder that gathers picker options and, in start, opens one of three
 * screens: ClipImageActivity when crop is set, otherwise ImagePickerActivity or
 * ImageSelectorActivity depending on usevideo. Options are plain fields with defaults, set in any
 * order before start, and each setter returns the builder for chaining. The class also publishes
 * RESULT_CODE and string key constants, which are not read in this file.
 */
package com.meltenix.imagepicker.utils;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.meltenix.imagepicker.ui.ClipImageActivity;
import com.meltenix.imagepicker.ui.ImageSelectorActivity;
import com.meltenix.imagepicker.ui.album.ImagePickerActivity;

import java.util.ArrayList;

public class ImageSelector {

    public static final int RESULT_CODE = 18;

    public static final String MAX_SELECT_COUNT = "max_select_count";
    public static final String IS_SINGLE = "is_single";
    public static final String IS_VIDEO = "is_video";
    public static final String IS_VIEW_IMAGE = "is_view_image";

    public static final String USE_CAMERA = "is_camera";
    public static final String SELECTED = "selected";
    public static final String SELECT_RESULT = "select_result";

    public static final String IS_CAMERA_IMAGE = "is_camera_image";
    public static final String IS_CONFIRM = "is_confirm";

    public static final String POSITION = "position";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {

        /**
         * Defaults used when a setter is not called: isCrop, useCamera, isVideo and isSingle are
         * false, usevideo and isViewImage are true, maxSelectCount is 0 and selected is null.
         */
        private boolean isCrop = false;
        private boolean useCamera = false;
        private boolean usevideo = true;
        private boolean isVideo = false;
        private boolean isSingle = false;
        private boolean isViewImage = true;
        private int maxSelectCount;
        private ArrayList<String> selected;

        public ImageSelectorBuilder() {
        }

        public ImageSelectorBuilder setCrop(boolean isCrop) {
            this.isCrop = isCrop;
            return this;
        }

        public ImageSelectorBuilder isVideo(boolean isVideo) {
            this.isVideo = isVideo;
            return this;
        }

        public ImageSelectorBuilder usevideo(boolean usevideo) {
            this.usevideo = usevideo;
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public ImageSelectorBuilder setViewImage(boolean isViewImage) {
            this.isViewImage = isViewImage;
            return this;
        }

        public ImageSelectorBuilder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public ImageSelectorBuilder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        /**
         * The list reference is stored as given and is not copied here.
         */
        public ImageSelectorBuilder setSelected(ArrayList<String> selected) {
            this.selected = selected;
            return this;
        }

        /**
         * Crop mode passes only isViewImage, useCamera and selected, so isSingle, maxSelectCount
         * and both video flags have no effect there; isVideo reaches only ImagePickerActivity,
         * that is, when usevideo is true.
         */
        public void start(Activity activity, int code) {

            if (isCrop){
                ClipImageActivity.openActivity(activity, code, isViewImage, useCamera, selected);
            }else {
                if (usevideo) {
                    ImagePickerActivity.openActivity(activity, code, isSingle, isViewImage, useCamera, maxSelectCount, selected, isVideo);
                } else {
                    ImageSelectorActivity.openActivity(activity, code, isSingle, isViewImage, useCamera, maxSelectCount, selected);
                }
            }


        }

        /**
         * Same routing as the Activity overload, for an AndroidX Fragment host.
         */
        public void start(Fragment fragment, int code) {

            if (isCrop){
                ClipImageActivity.openActivity(fragment, code, isViewImage, useCamera, selected);
            }else {
                if (usevideo) {
                    ImagePickerActivity.openActivity(fragment, code, isSingle, isViewImage, useCamera, maxSelectCount, selected, isVideo);
                } else {
                    ImageSelectorActivity.openActivity(fragment, code, isSingle, isViewImage, useCamera, maxSelectCount, selected);
                }
            }
        }

        /**
         * The platform Fragment overload has no usevideo branch: without crop it opens
         * ImageSelectorActivity and ignores usevideo and isVideo.
         */
        public void start(android.app.Fragment fragment, int code) {

            if (isCrop){
                ClipImageActivity.openActivity(fragment, code, isViewImage, useCamera, selected);
            }else {
                ImageSelectorActivity.openActivity(fragment, code, isSingle, isViewImage, useCamera, maxSelectCount, selected);
            }
        }
    }
}
