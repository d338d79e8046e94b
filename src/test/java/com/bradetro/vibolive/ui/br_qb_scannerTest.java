/*
 * Drives the scanner with synthetic camera frames. Robolectric creates no surface, so
 * surfaceCreated is called on each registered callback to make the screen open its camera, which
 * is read from a private field by reflection and given a 320x240 preview size to match the frames.
 * An all-white frame leaves the screen open; once a QR code is drawn into the same frame, the
 * screen finishes with RESULT_OK and the decoded text in scanned_code.
 */
package com.bradetro.vibolive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bradetro.vibolive.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class br_qb_scannerTest {

    @Test
    public void a_qr_code_in_a_preview_frame_is_returned_as_scanned_code() throws Exception {
        br_qb_scanner screen = Robolectric.setupActivity(br_qb_scanner.class);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) screen.findViewById(R.id.sv_camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(320, 240);
        camera.setParameters(parameters);

        // An NV21 frame: white luminance, then the code's black modules.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        // A blank frame holds no code, so the screen stays open.
        assertFalse(screen.isFinishing());

        BitMatrix code = new QRCodeWriter().encode("12345678", BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Only the luminance plane is written, at row * 320 + column; the 200x200 code
                // sits at columns 60 to 259 and rows 20 to 219, inside the frame.
                if (code.get(x, y)) frame[(y + 20) * 320 + x + 60] = 0;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("12345678", shadowOf(screen).getResultIntent().getStringExtra("scanned_code"));
    }
}
