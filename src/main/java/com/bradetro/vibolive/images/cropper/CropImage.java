package com.bradetro.vibolive.images.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the crop screen (CropImageActivity) for an image. It answers request 203 with RESULT_OK
 * and the cropped PNG's Uri, or with result 204 and the error when the image cannot be read or
 * written.
 */
public final class CropImage {
    public static final int REQUEST_CODE = 203;
    public static final int RESULT_ERROR = 204;
    static final String EXTRA_ERROR = "crop_error";

    public static Builder activity(Uri uri) {
        return new Builder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class Builder {
        private final Uri uri;

        private Builder(Uri uri) {
            this.uri = uri;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class).setData(uri), REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The cropped image, null on error. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, null on success. */
        public Exception getError() {
            return error;
        }
    }
}
