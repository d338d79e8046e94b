/*
 * Tests the random-call setup screen against the backend. Each test opens it from the home screen
 * as a user who has agreed, has a nickname and has the camera and microphone allowed, then waits
 * for the 1000-diamond balance. Tests set filters, press start and check the intent that opens
 * live_call_main, including the room it carries, the filter extras and the socket it hands on.
 * Other tests cover the diamond cost of filters, a room the server fails to create, a press made
 * with no home screen, and the permissions requested one at a time. The screen's static socket is
 * disconnected after each test.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.countrypicker.Country;
import com.bradetro.vibolive.ui.countrypicker.CountryPicker_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class pre_live_call_mainTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @After
    public void hang_up() {
        // mSocket is static and outlives the activity, so it is disconnected after every test to
        // keep one test's connection out of the next.
        if (pre_live_call_main.mSocket != null) pre_live_call_main.mSocket.disconnect();
    }

    /** A new user who has agreed and given a nickname taps random call on the home screen. */
    static pre_live_call_main open_random_call() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MainActivity main = MainActivityTest.start_the_app();
        // Agreement and nickname are set before the tap, and the class check below confirms the
        // tap then reaches this screen.
        helper_functions.set_random_call_agreement(c);
        helper_functions.set_my_nickname(c, "Ann");
        // Both permissions are granted up front so start goes straight on; the permission test
        // revokes them to see the requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.dv_mnu_direct_call.performClick();
        Intent screen = next_screen();
        assertEquals(pre_live_call_main.class.getName(), screen.getComponent().getClassName());
        pre_live_call_main call = Robolectric.buildActivity(pre_live_call_main.class, screen).setup().get();
        // Waits until the balance label reads 1000, so the cost tests start from a known balance.
        await(() -> call.lbl_my_diamonds_balance.getText().toString().equals("1000"));
        return call;
    }

    private static void pick(CountryPicker_Activity picker, String name) {
        ((EditText) picker.findViewById(R.id.country_code_picker_search)).setText(name);
        ListView list = picker.findViewById(R.id.country_code_picker_listview);
        // Clicks row 0 of the filtered list, passing a view the adapter builds for that row rather
        // than a laid-out child.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void a_call_is_set_up_with_filters_and_started_in_a_new_room() throws Exception {
        pre_live_call_main call = open_random_call();

        call.dv_country_drop_down.performClick();
        Intent countries = next_screen();
        // Opened from this screen, the picker allows several countries, unlike the "no" the
        // sign-in screen passes.
        assertEquals("yes", countries.getStringExtra("is_multiple"));
        CountryPicker_Activity picker = Robolectric.buildActivity(CountryPicker_Activity.class, countries).setup().get();
        pick(picker, "France");
        pick(picker, "Germany");
        picker.findViewById(R.id.dv_done).performClick();
        // Two picks show as the first name plus a count of the rest, so France and Germany give
        // "France +1 more…".
        assertEquals("France +1 more…", ((TextView) call.findViewById(R.id.cmb_categories_drop_down)).getText().toString());

        // Selection 2 of the gender drop-down, which the started intent must report as "Male".
        call.cmb_gender_drop_down.setSelection(2);
        call.chk_audio_only_broadcasting.setChecked(true);
        call.chk_except_my_country.setChecked(true);
        // Idling runs what the selection and check changes posted before start is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        call.dv_start_broacasting.performClick();

        Intent started = next_screen();
        assertEquals(live_call_main.class.getName(), started.getComponent().getClassName());
        assertTrue(call.isFinishing());
        Live_Room room = (Live_Room) started.getSerializableExtra("cur_room");
        // The room must carry a non-empty code, and its uid must be the one stored for this user.
        assertNotEquals("", room.autocoding);
        assertEquals(helper_functions.get_current_room_uid(c), room.room_uid);
        assertEquals("1", room.is_audio_only);
        assertEquals("Male", started.getStringExtra("str_gender_fltr"));
        // Countries travel as ISO codes, each followed by a comma, in pick order: France then
        // Germany give "FR,DE,".
        assertEquals("FR,DE,", started.getStringExtra("str_countries_fltr"));
        assertTrue(started.getBooleanExtra("except_my_country", false));
        assertFalse(started.getBooleanExtra("except_selected_countries", true));
        // The call screen must receive the same socket object, not a new connection.
        assertEquals(pre_live_call_main.mSocket, live_call_main.broad_casting_socket);
    }

    @Test
    public void each_filter_kind_costs_9_diamonds_and_a_short_balance_asks_for_a_recharge() throws Exception {
        pre_live_call_main call = open_random_call();
        call.cmb_gender_drop_down.setSelection(2);
        call.selected_countries.add(Country.getCountryByISO("FR"));
        shadowOf(Looper.getMainLooper()).idle();
        // Each case pairs a balance with the cost the prompt names. With a gender and one country
        // set, two filter kinds cost 18 and a balance of 17 is one short; with the countries
        // cleared, gender alone costs 9 and a balance of 8 is one short.
        String[][] cases = {{"17", "18"}, {"8", "9"}};
        for (String[] balance_cost : cases) {
            helper_functions.set_my_diamonds_balance(c, Integer.parseInt(balance_cost[0]));
            call.dv_start_broacasting.performClick();
            Intent prompt = next_screen();
            assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), prompt.getComponent().getClassName());
            assertEquals("pre_live_call_act", prompt.getStringExtra("ref_source"));
            assertEquals("A call with filters needs " + balance_cost[1] + " diamonds. Recharge to start it.", prompt.getStringExtra("popup_details"));
            // Clearing the countries after the first case drops a filter kind, so the second case
            // tests the one-filter cost of 9.
            call.selected_countries.clear();
        }
        // A balance of exactly 9 with one filter kind is enough, so start opens the call screen.
        helper_functions.set_my_diamonds_balance(c, 9);
        call.dv_start_broacasting.performClick();
        Intent started = next_screen();
        assertEquals(live_call_main.class.getName(), started.getComponent().getClassName());

        // The call screen checks the same cost before each partner it looks for.
        helper_functions.set_my_diamonds_balance(c, 8);
        // Building the call screen from the started intent with the balance lowered to 8 makes
        // that screen show the prompt, under its own ref_source.
        Robolectric.buildActivity(live_call_main.class, started).setup();
        Intent prompt = next_screen();
        assertEquals("live_call_main_act", prompt.getStringExtra("ref_source"));
        assertEquals("A call with filters needs 9 diamonds. Recharge to start it.", prompt.getStringExtra("popup_details"));
    }

    @Test
    public void a_room_the_server_cannot_create_shows_an_error_and_can_be_tried_again() throws Exception {
        pre_live_call_main call = open_random_call();
        String room_uid = helper_functions.get_current_room_uid(c);
        // The stored room uid is kept, then overwritten with "0", and the press below must then
        // fail to create the room.
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit().putString("user_room_credted_uid", "0").commit();
        call.dv_start_broacasting.performClick();
        // The error dialog appears later, so the test waits for a dialog that has a content view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.md_content) != null);
        assertEquals("Could not create the room. Please try again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.md_content)).getText().toString());
        // The creating-room image has no background and no activity was started, so the failed
        // attempt left nothing in progress.
        assertNull(call.img_creating_room.getBackground());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Restoring the stored uid lets a second press succeed, which shows that a failure does
        // not block trying again.
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit().putString("user_room_credted_uid", room_uid).commit();
        call.dv_start_broacasting.performClick();
        assertEquals(live_call_main.class.getName(), next_screen().getComponent().getClassName());
    }

    @Test
    public void start_opens_the_call_when_the_app_was_restarted_on_this_screen() throws Exception {
        pre_live_call_main call = open_random_call();
        // curInstance is static, so it is saved here and put back right after the press, before
        // the assertion, so a failing check cannot leave it null for other tests.
        MainActivity main = MainActivity.curInstance;
        // The system restarted the app on this screen: no home screen in the new process.
        MainActivity.curInstance = null;
        call.dv_start_broacasting.performClick();
        MainActivity.curInstance = main;
        assertEquals(live_call_main.class.getName(), next_screen().getComponent().getClassName());
    }

    /** The user allows the permission the screen asked for last, delivered as the system delivers it. */
    private static void allow(pre_live_call_main call, String permission) {
        // Grants the permission in the simulated app, then delivers a result for the intent the
        // screen last started. The result carries the granted names and results arrays under the
        // extras keys the system uses for permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        shadowOf(call).receiveResult(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    @Test
    public void a_granted_camera_asks_next_for_the_microphone_before_the_room_is_created() throws Exception {
        pre_live_call_main call = open_random_call();
        // With both permissions denied, start asks for the camera first, under request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        call.dv_start_broacasting.performClick();
        assertEquals(1, shadowOf(call).getLastRequestedPermission().requestCode);

        allow(call, Manifest.permission.CAMERA);
        // Once the camera is allowed, the screen asks for the microphone under request code 4, and
        // the image with no background shows room creation has not begun.
        assertEquals(4, shadowOf(call).getLastRequestedPermission().requestCode);
        assertNull(call.img_creating_room.getBackground());

        allow(call, Manifest.permission.RECORD_AUDIO);
        // Only when both permissions are granted does start go on to the call screen.
        assertEquals(live_call_main.class.getName(), next_screen().getComponent().getClassName());
    }
}
