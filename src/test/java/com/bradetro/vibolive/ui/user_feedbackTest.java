package com.bradetro.vibolive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class user_feedbackTest {

    @Test
    public void a_feedback_without_a_message_is_not_sent() {
        user_feedback screen = Robolectric.setupActivity(user_feedback.class);
        ((TextView) screen.findViewById(R.id.txt_feedback_subject)).setText("Sound");
        View submit = screen.findViewById(R.id.btn_feed_back_submit);
        submit.performClick();

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please fill your message", dialog.getContentView().getText().toString());
        assertEquals(View.VISIBLE, submit.getVisibility());
    }
}
