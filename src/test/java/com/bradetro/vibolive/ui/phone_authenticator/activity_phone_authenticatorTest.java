/*
 * Tests the phone sign-in screen in the simulated runtime, with the SIM country set to Great
 * Britain before the activity is built so the screen opens on +44. Helpers type into fields, tap
 * buttons and then run the main looper, and code_sent_to reads the six-digit code from the newest
 * log line under the sign-in tag. The first test goes through the country picker to France and
 * verifies the number with the code that was sent. The second covers a missing number, a missing
 * code and a code that is wrong in its last digit.
 */
package com.bradetro.vibolive.ui.phone_authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.countrypicker.Country;
import com.bradetro.vibolive.ui.countrypicker.CountryPicker_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class activity_phone_authenticatorTest {

    private activity_phone_authenticator screen;

    /** A phone with a British SIM opens the screen. */
    @Before
    public void open_the_screen() {
        Context c = RuntimeEnvironment.getApplication();
        // The SIM country is set before setup because the code shown on opening, "+44", is
        // asserted without any tap first.
        shadowOf((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        screen = Robolectric.buildActivity(activity_phone_authenticator.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as dialogs, toasts and view
        // changes, before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code the sign-in stand-in logged for this number. */
    private static String code_sent_to(String number) {
        // The newest entry under the tag is the code just sent. The assertion checks that the
        // entry names this exact number followed by a space, and the last six characters of the
        // line are taken as the code.
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        String line = sent.get(sent.size() - 1).msg;
        assertTrue(line, line.startsWith("Code for " + number + " "));
        return line.substring(line.length() - 6);
    }

    private String dialog_text() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void a_number_in_a_country_from_the_picker_is_verified_with_the_code_sent() {
        assertEquals("+44", text(R.id.txt_phone_iso_code));
        tap(R.id.img_country_flag);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("no", intent.getStringExtra("is_multiple"));
        CountryPicker_Activity picker = Robolectric.buildActivity(CountryPicker_Activity.class, intent).setup().get();
        ((TextView) picker.findViewById(R.id.country_code_picker_search)).setText("France");
        ListView countries = picker.findViewById(R.id.country_code_picker_listview);
        // Clicking the first row of the list filtered to "France" picks France.
        shadowOf(countries).performItemClick(0);
        // With the search cleared, the pick is the one country checked, not the SIM's too.
        ((TextView) picker.findViewById(R.id.country_code_picker_search)).setText("");
        StringBuilder checked = new StringBuilder();
        // Walks every item once the search is cleared and joins the names of the checked ones;
        // France alone gives exactly "France", while any other checked country would lengthen the
        // string.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            Country country = (Country) countries.getAdapter().getItem(i);
            if (country.is_selected) checked.append(country.getName());
        }
        assertEquals("France", checked.toString());
        picker.findViewById(R.id.dv_done).performClick();
        assertEquals("+33", text(R.id.txt_phone_iso_code));

        // With +33 picked, the number "612345678" is sent as "+33612345678", the form the log line
        // must name.
        type(R.id.txt_phone_number, "612345678");
        tap(R.id.btn_send_confirmation_code);
        // Step 2 becoming visible shows that sending moved the screen on to code entry.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dv_step2).getVisibility());
        type(R.id.txt_otp_text, code_sent_to("+33612345678"));
        tap(R.id.btn_verify_received_otp);
        assertEquals("Verification Done", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_number_and_a_code_are_needed_and_a_wrong_code_is_refused() {
        // Sending with the number field empty shows a dialog and keeps step 1 on screen.
        tap(R.id.btn_send_confirmation_code);
        assertEquals("Please enter your phone number.", dialog_text());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dv_step1).getVisibility());

        type(R.id.txt_phone_number, "7700900123");
        tap(R.id.btn_send_confirmation_code);
        // Verifying before any code is typed shows the dialog asking for the OTP instead of a
        // toast.
        tap(R.id.btn_verify_received_otp);
        assertEquals("Enter the received OTP", dialog_text());
        String code = code_sent_to("+447700900123");
        // Keeps the first five digits and raises the last by one modulo 10, so 482917 becomes
        // 482918 and 123459 becomes 123450; the result is always wrong but still six digits.
        type(R.id.txt_otp_text, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        tap(R.id.btn_verify_received_otp);
        assertEquals("Invalid Verification", ShadowToast.getTextOfLatestToast());
    }
}
