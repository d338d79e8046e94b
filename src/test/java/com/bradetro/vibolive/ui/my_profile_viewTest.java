/*
 * Exercises the user's own profile screen against the test backend. It covers the labels filled
 * from stored and served data, the edit form with its validation and date picker, and the rows
 * that open the QR scanner, a browser and the ranking. It also covers the profile picture flow
 * through camera or gallery, cropping, upload and removal. Action sheets are driven by tap, which
 * uses find to locate a button by its exact text in the latest dialog's view tree. Server state is
 * read back with post and by downloading the served picture files, with uncheck letting those
 * calls throw checked exceptions inside await conditions.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.images.cropper.CropImageActivity;
import com.bradetro.vibolive.models.bc_end_point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class my_profile_viewTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the button of the action sheet just asked for that reads the given text. */
    public static void tap(String title) {
        // Idling first lets the sheet asked for by the previous click be shown, so that it is the
        // latest dialog. Idling afterwards runs what the button posted.
        shadowOf(Looper.getMainLooper()).idle();
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        // The title doubles as the assertion message, naming the missing button.
        assertNotNull(title, button);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View find(View v, String title) {
        // Searches depth first from v itself and returns the first TextView, buttons included,
        // whose text equals the title exactly. Non-groups skip the loop because its condition
        // checks for ViewGroup on every step.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(title)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), title);
            if (found != null) return found;
        }
        // Null means no view in the tree reads the title, which the last check of the picture test
        // relies on.
        return null;
    }

    private my_profile_view open_my_profile() throws InterruptedException {
        MainActivity main = start_the_app();
        main.findViewById(R.id.dv_main_my_profile).performClick();
        return Robolectric.buildActivity(my_profile_view.class, next_screen()).setup().get();
    }

    private popup_edit_userinfo edit(my_profile_view profile) throws InterruptedException {
        profile.findViewById(R.id.btn_prof_edit).performClick();
        Intent edit = next_screen();
        // The profile screen marks the form's source as "edit_prof", and the form is built from
        // that same intent.
        assertEquals("edit_prof", edit.getStringExtra("b_source"));
        return Robolectric.buildActivity(popup_edit_userinfo.class, edit).setup().get();
    }

    private static String save_and_read_the_dialog(popup_edit_userinfo form) {
        form.findViewById(R.id.btn_submit).performClick();
        // This is only meaningful when validation fails, since it reads the message of the latest
        // MaterialDialog the click showed.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void my_profile_shows_me_saves_an_edit_and_opens_its_rows() throws Exception {
        my_profile_view profile = open_my_profile();
        String me = helper_functions.get_current_uid(c);
        assertEquals("Vibo ID : " + me, text(profile, R.id.lbl_my_uuid));
        // The nickname starts empty. The 1000 diamonds arrive from the server later, hence the
        // wait, while coins start at 0.
        assertEquals("Nickname : ", text(profile, R.id.lbl_my_name));
        await(() -> text(profile, R.id.lbl_my_diamonds_val).equals("Diamonds (1000)"));
        assertEquals("Coins (0)", text(profile, R.id.lbl_my_coins_val));

        popup_edit_userinfo form = edit(profile);
        ((TextView) form.findViewById(R.id.txt_nickname)).setText("Ann");
        ((Spinner) form.findViewById(R.id.cmb_gender)).setSelection(2);
        form.findViewById(R.id.txt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March, and the form shows 03/07/1990 as
        // month, day, year.
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03/07/1990", text(form, R.id.txt_dob));
        form.findViewById(R.id.btn_submit).performClick();
        // A valid save closes the form, and the profile labels change at once, with the room title
        // taking the nickname.
        assertTrue(form.isFinishing());
        assertEquals("Nickname : Ann", text(profile, R.id.lbl_my_name));
        assertEquals("Room title : Ann", text(profile, R.id.lbl_my_room_tile));
        // Reads this user's record from the server as another app would. Gender index 2 was stored
        // as Female and 7 March gave Pisces, while the stored room name stays empty even though
        // the screen shows Ann.
        await(() -> uncheck(() -> post(me, "g_u_inf_b_id", "l_i_id", me)).contains("\"user_full_name\":\"Ann\",\"user_room_name\":\"\",\"dev_country\":\"US\",\"user_gender\":\"Female\",\"user_zod\":\"Pisces\""));

        // The QR scanner, after the camera permission is granted.
        profile.findViewById(R.id.dv_scan_qr).performClick();
        // The camera permission is asked with request code 5. The grant value 0 is
        // PackageManager.PERMISSION_GRANTED, after which the scanner starts for result code 110.
        assertEquals(5, shadowOf(profile).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(5, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult scan = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(br_qb_scanner.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(110, scan.requestCode);
        // The scanned code is delivered back, and the test only needs it handled without an
        // exception.
        shadowOf(profile).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanned_code", "1001"));

        profile.findViewById(R.id.dv_follow_us_on_instagram).performClick();
        vibo_browser browser = Robolectric.buildActivity(vibo_browser.class, next_screen()).setup().get();
        assertEquals("https://www.instagram.com/example_live/", shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());
        profile.findViewById(R.id.dv_my_ranking).performClick();
        assertEquals(ranking.class.getName(), next_screen().getComponent().getClassName());
    }

    @Test
    public void the_edit_form_needs_a_nickname_a_gender_and_a_date_of_birth() throws Exception {
        popup_edit_userinfo form = edit(open_my_profile());
        ((TextView) form.findViewById(R.id.txt_nickname)).setText("  ");
        ((Spinner) form.findViewById(R.id.cmb_gender)).setSelection(1);
        ((TextView) form.findViewById(R.id.txt_dob)).setText("03/07/1990");
        assertEquals("Enter your nickname!", save_and_read_the_dialog(form));

        ((TextView) form.findViewById(R.id.txt_nickname)).setText("Ann");
        ((Spinner) form.findViewById(R.id.cmb_gender)).setSelection(0);
        assertEquals("Select your gender!", save_and_read_the_dialog(form));

        ((Spinner) form.findViewById(R.id.cmb_gender)).setSelection(1);
        ((TextView) form.findViewById(R.id.txt_dob)).setText("");
        assertEquals("Enter your date of birth!", save_and_read_the_dialog(form));
        assertFalse(form.isFinishing());
        assertEquals("", helper_functions.get_my_nickname(c));
    }

    @Test
    public void a_photo_is_cropped_uploaded_as_base64_shown_to_others_opened_and_removed() throws Exception {
        my_profile_view profile = open_my_profile();
        String me = helper_functions.get_current_uid(c);
        byte[] no_picture = download(me);

        // Camera: the storage permission first, then the camera opens.
        profile.findViewById(R.id.img_profile_icon).performClick();
        tap("Camera");
        // Tapping Camera first asks for the storage permission, with request code 3, and opens the
        // camera only once it is granted.
        assertEquals(3, shadowOf(profile).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The camera result carries no data, so the screen reads the photo from its imageUri,
        // which is given a 400 by 300 PNG.
        shadowOf(profile.getContentResolver()).registerInputStream(profile.imageUri, new ByteArrayInputStream(photo.toByteArray()));
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_crop_done).performClick();
        // The cropper's own result code and intent are passed back as the system would deliver
        // them.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // Stored as line-broken Base64 of a PNG, and served back byte for byte under every name.
        String b64 = helper_functions.get_my_profile_pic_64(c);
        // Base64.DEFAULT breaks lines every 76 characters, and bytes 1 to 3 of a PNG signature
        // read "PNG".
        assertTrue(b64.contains("\n"));
        byte[] png = Base64.decode(b64, Base64.DEFAULT);
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // The upload finishes in the background, so the download is polled until its size matches
        // and then compared byte for byte.
        await(() -> uncheck(() -> download(me)).length == png.length);
        assertArrayEquals(png, download(me));
        for (String name : new String[]{"thumb.png", "sav.png"}) {
            // thumb.png and sav.png must hold the same bytes as tl.png.
            try (InputStream in = new URL(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + me + "/" + name).openStream()) {
                assertArrayEquals(png, in.readAllBytes());
            }
        }

        // Gallery: the picked picture goes to the cropper.
        profile.findViewById(R.id.img_profile_icon).performClick();
        tap("Gallery");
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked URI becomes the data of the next activity started for a result, which is the
        // cropper.
        assertEquals(picked, shadowOf(profile).getNextStartedActivityForResult().intent.getData());

        profile.findViewById(R.id.img_profile_icon).performClick();
        tap("Open Image");
        Intent viewer = next_screen();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("local", viewer.getStringExtra("source"));

        profile.findViewById(R.id.img_profile_icon).performClick();
        tap("Remove image");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("", helper_functions.get_my_profile_pic_64(c));
        await(() -> uncheck(() -> download(me)).length == no_picture.length);
        profile.findViewById(R.id.img_profile_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no picture, the sheet no longer offers Open Image.
        assertEquals(null, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open Image"));
    }

    @Test
    public void a_photo_taken_while_my_profile_was_made_again_still_goes_to_the_cropper() throws Exception {
        start_the_app().findViewById(R.id.dv_main_my_profile).performClick();
        // The controller is kept so that the same screen can be recreated later.
        ActivityController<my_profile_view> screen = Robolectric.buildActivity(my_profile_view.class, next_screen()).setup();
        my_profile_view profile = screen.get();
        // With storage already granted, tapping Camera starts the camera without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        profile.findViewById(R.id.img_profile_icon).performClick();
        tap("Camera");
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        shadowOf(profile.getContentResolver()).registerInputStream(profile.imageUri, new ByteArrayInputStream(photo.toByteArray()));

        // The system destroys my profile while the camera app is open, and makes it again.
        my_profile_view again = screen.recreate().get();
        // The result reaches only the new instance, so the crop starting shows that the recreated
        // screen still knows where the photo was written.
        shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
        assertNotNull(crop);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
    }

    private static byte[] download(String uid) throws Exception {
        // Fetches tl.png, the profile picture the CDN serves for the uid.
        try (InputStream in = new URL(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + uid + "/tl.png").openStream()) {
            return in.readAllBytes();
        }
    }

    interface Call<T> {
        T call() throws Exception;
    }

    /**
     * Wraps any checked exception in a RuntimeException, so that server calls can run inside await
     * conditions and other lambdas that cannot throw.
     */
    static <T> T uncheck(Call<T> call) {
        try {
            return call.call();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
