/*
 * Runs the crop screen the way a caller does. CropImage's builder asks the caller to start
 * CropImageActivity for a result, and the test builds that activity from the captured intent. The
 * test then reads the result code and intent the screen set before finishing. One test crops a
 * readable picture; the other passes a file that does not exist.
 */
package com.bradetro.vibolive.images.cropper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

    /** Starts the crop screen as my_profile_view does and returns it with the request made. */
    private CropImageActivity crop(Activity caller, Uri picture) {
        CropImage.activity(picture).start(caller);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        // The builder starts the crop under request code 203, and this check pins that value.
        assertEquals(203, request.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
    }

    @Test
    public void done_returns_the_largest_square_of_the_picture_as_a_png() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        File picture = new File(caller.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The picture is 300 by 200, so its largest square is 200 by 200, the size the crop
            // should return.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageActivity screen = crop(caller, Uri.fromFile(picture));
        screen.findViewById(R.id.btn_crop_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        CropImage.ActivityResult result = CropImage.getActivityResult(shadowOf(screen).getResultIntent());
        assertNull(result.getError());
        // The result names the cropped file by uri, and decoding that file checks the saved
        // picture's real size.
        Bitmap cropped = BitmapFactory.decodeFile(result.getUri().getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void a_picture_that_cannot_be_read_returns_204_with_the_error() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The file is never written, so loading fails. The screen finishes on its own, with result
        // code 204 and the load error and no uri, without any tap.
        CropImageActivity screen = crop(caller, Uri.fromFile(new File(caller.getCacheDir(), "gone.png")));

        assertEquals(204, shadowOf(screen).getResultCode());
        CropImage.ActivityResult result = CropImage.getActivityResult(shadowOf(screen).getResultIntent());
        assertTrue(result.getError() instanceof FileNotFoundException);
        assertNull(result.getUri());
        assertTrue(screen.isFinishing());
    }
}
