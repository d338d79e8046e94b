/*
 * Checks the Sunday entry of the schedule popup. The add button on the schedule screen launches
 * the popup, and each time row is set through a time picker dialog. The test then checks the shown
 * labels, the values saved to the activity's preferences, and that saving finishes the popup.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class my_schedule_popupTest {

    /**
     * Clicking the row opens a TimePickerDialog; the latest dialog is taken to be that one, its
     * time is set, and its positive button is pressed, as a user confirming would.
     */
    private static void pick(my_schedule_popup popup, int row, int hour, int minute) {
        popup.findViewById(row).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void a_sunday_session_is_picked_shown_and_saved() throws Exception {
        Robolectric.setupActivity(my_schedule.class).findViewById(R.id.btn_add_sun_event).performClick();
        my_schedule_popup popup = Robolectric.buildActivity(my_schedule_popup.class, next_screen()).setup().get();
        pick(popup, R.id.ln_add_from_event, 9, 5);
        pick(popup, R.id.ln_add_to_event, 21, 30);
        // The times show zero-padded in 24-hour form, so 9:05 reads "09:05" and 21:30 reads
        // "21:30".
        assertEquals("09:05", ((TextView) popup.findViewById(R.id.txt_from)).getText().toString());
        assertEquals("21:30", ((TextView) popup.findViewById(R.id.txt_to)).getText().toString());

        popup.findViewById(R.id.btn_sched_save).performClick();
        // Reads the popup's own private preferences, where saving stored the times under
        // "SUN_from" and "SUN_to"; a null default makes a missing key fail the assertion.
        SharedPreferences saved = popup.getPreferences(Context.MODE_PRIVATE);
        assertEquals("09:05", saved.getString("SUN_from", null));
        assertEquals("21:30", saved.getString("SUN_to", null));
        assertTrue(popup.isFinishing());
    }
}
