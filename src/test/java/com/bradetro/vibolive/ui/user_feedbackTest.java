/*
 * Robolectric tests of the feedback screen check that the missing-field dialogs appear before
 * anything is sent, that feedback sent from my profile reaches the local backend, and that leaving
 * mid-send shows nothing. The last two tests start the backend first and reuse screen and thread
 * helpers from MainActivityTest and my_profile_view_followersTest. Each test reads dialogs through
 * ShadowDialog. Counts are taken before a click, so the test checks only the dialogs that this
 * click shows.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.worker_threads_end;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class user_feedbackTest {

    @Test
    public void a_feedback_without_a_message_is_not_sent() {
        // No backend is started here, so the test expects the empty message to stop the send
        // locally.
        user_feedback screen = Robolectric.setupActivity(user_feedback.class);
        ((TextView) screen.findViewById(R.id.txt_feedback_subject)).setText("Sound");
        View submit = screen.findViewById(R.id.btn_feed_back_submit);
        submit.performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please fill your message", dialog.getContentView().getText().toString());
        // The button staying visible shows that no send began.
        assertEquals(View.VISIBLE, submit.getVisibility());
    }

    @Test
    public void feedback_from_my_profile_needs_a_subject_and_a_message_then_reaches_the_server() throws Exception {
        Backend.start();
        start_the_app().findViewById(R.id.dv_main_my_profile).performClick();
        Robolectric.buildActivity(my_profile_view.class, next_screen()).setup().get().findViewById(R.id.dv_feedback).performClick();
        user_feedback screen = Robolectric.buildActivity(user_feedback.class, next_screen()).setup().get();
        View submit = screen.findViewById(R.id.btn_feed_back_submit);
        // ShadowDialog keeps every dialog shown so far, including any from starting the app, so
        // new dialogs are indexed from this count.
        int shown = ShadowDialog.getShownDialogs().size();
        submit.performClick();
        // With both fields empty one click shows two dialogs, and the first new one asks for the
        // subject.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        assertEquals("Please enter a subject", ((MaterialDialog) ShadowDialog.getShownDialogs().get(shown)).getContentView().getText().toString());

        ((TextView) screen.findViewById(R.id.txt_feedback_subject)).setText("Sound");
        ((TextView) screen.findViewById(R.id.txt_feedback_description)).setText("It drops at times.");
        screen.findViewById(R.id.img_sad).performClick();
        submit.performClick();
        // The button hides as soon as the send starts, before the server answers, so the thank-you
        // dialog has to be awaited.
        assertEquals(View.GONE, submit.getVisibility());
        // shown + 3 counts the two earlier prompts plus the thank-you dialog.
        await(() -> ShadowDialog.getShownDialogs().size() == shown + 3);
        MaterialDialog thanks = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you for sending your feedback", thanks.getContentView().getText().toString());
        // Confirming the thank-you dialog is what closes the screen.
        thanks.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leaving_while_the_feedback_is_sent_shows_no_dialog() throws Exception {
        Backend.start();
        user_feedback screen = Robolectric.setupActivity(user_feedback.class);
        ((TextView) screen.findViewById(R.id.txt_feedback_subject)).setText("Sound");
        ((TextView) screen.findViewById(R.id.txt_feedback_description)).setText("It drops at times.");
        int shown = ShadowDialog.getShownDialogs().size();
        // A snapshot of live threads lets worker_threads_end wait only for threads the submit
        // click starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        screen.findViewById(R.id.btn_feed_back_submit).performClick();
        // Back is pressed while the request is still in flight.
        screen.findViewById(R.id.btn_back).performClick();
        worker_threads_end(before);
        // Idling the main looper runs any result callbacks the worker posted, so a late dialog
        // would be counted before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
