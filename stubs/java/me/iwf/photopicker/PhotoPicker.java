/*
 * Stand-in for PhotoPicker (me.iwf.photopicker, not served): the builder starts
 * PhotoPickerActivity, which opens the system image picker and answers with the local paths of
 * the picked images under KEY_SELECTED_PHOTOS.
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    static final String EXTRA_SHOW_GIF = "SHOW_GIF";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent extras = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            extras.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        /** Offers the camera beside the image sources. */
        public PhotoPickerBuilder setShowCamera(boolean showCamera) {
            extras.putExtra(EXTRA_SHOW_CAMERA, showCamera);
            return this;
        }

        public PhotoPickerBuilder setShowGif(boolean showGif) {
            extras.putExtra(EXTRA_SHOW_GIF, showGif);
            return this;
        }

        /** The system picker shows its own preview, so there is nothing to switch here. */
        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            return this;
        }

        public void start(Activity activity, int requestCode) {
            activity.startActivityForResult(
                    new Intent(activity, PhotoPickerActivity.class).putExtras(extras), requestCode);
        }
    }
}
