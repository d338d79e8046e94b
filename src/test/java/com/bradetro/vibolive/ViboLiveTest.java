/*
 * Checks that the app's app_status flag turns true while an activity is running, and false once
 * that activity is paused and stopped.
 */
package com.bradetro.vibolive;

import static org.junit.Assert.assertTrue;

import com.bradetro.vibolive.ui.user_feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ViboLiveTest {

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times at 50 ms intervals, about five seconds in all, then checks once
        // more, so a condition that never becomes true fails the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void the_app_goes_to_the_foreground_and_back_with_its_activities() throws Exception {
        final ViboLive app = (ViboLive) RuntimeEnvironment.getApplication();
        ActivityController<user_feedback> screen = Robolectric.buildActivity(user_feedback.class).setup();
        await(() -> app.app_status);
        screen.pause().stop();
        await(() -> !app.app_status);
    }
}
