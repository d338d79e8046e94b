/*
 * Checks that the unfollow screen's button ends a follow on the backend. Two users are registered,
 * the current one follows the first through a helper expected to answer "ins", and the screen is
 * opened with the owner's uid as both target and str_usr_id. The follow state is then polled,
 * because the unfollow request finishes outside the test thread.
 */
package com.bradetro.vibolive.ui;

import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class My_Follow_View_UnfollowTest {

    @Test
    public void unfollowing_from_a_profile_ends_the_follow() throws Exception {
        Backend.start();
        Context c = RuntimeEnvironment.getApplication();
        String owner = BackendTest.register(c);
        BackendTest.register(c);
        assertEquals("ins", helper_functions.add_room_owner_to_my_favorite(c, "uinfo", "0", owner, new ProgressDialog(c)));

        Intent i = new Intent(c, My_Follow_View_Unfollow.class).putExtra("str_following_to_unfollow_autocoding", "")
                .putExtra("str_following_to_unfollow_uuid", owner).putExtra("str_following_to_unfollow_name", "Ann")
                .putExtra("str_usr_id", owner);
        My_Follow_View_Unfollow screen = Robolectric.buildActivity(My_Follow_View_Unfollow.class, i).setup().get();
        screen.findViewById(R.id.btn_unfollow).performClick();
        String following = "y";
        // Polls at most 100 times at 50 ms, about 5 s, and stops as soon as the answer is no
        // longer "y".
        for (int k = 0; k < 100 && following.equals("y"); k++) {
            Thread.sleep(50);
            following = helper_functions.check_if_am_already_following_this_room_owner(c, "", "", owner);
        }
        assertEquals("n", following);
    }
}
