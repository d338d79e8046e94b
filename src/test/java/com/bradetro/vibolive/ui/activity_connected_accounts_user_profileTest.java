/*
 * A single test runs a backend with one registered user and walks through the screens in order.
 * The linked-account confirmation finishes and starts the accounts list, which shows the app name
 * and user id it was given; each social row starts the in-app browser with a different URL; the
 * schedule switch's state survives into a new instance; and the profile page loads its cover from
 * a picture URL built from the CDN endpoint and the user's uid.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Switch;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import server.Backend;
import server.BackendTest;

/** The screens nothing in the app opens, started by an Intent with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class activity_connected_accounts_user_profileTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void the_screens_without_a_starter_work_from_their_extras() throws Exception {
        Backend.start();
        String me = BackendTest.register(c);
        String picture = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + me + "/tl.png";

        // A linked account, once confirmed, is listed among the connected accounts.
        Intent linked = new Intent(c, activity_connected_accounts_user_profile.class).putExtra("app_name", "Twitter")
                .putExtra("user_id", 4242L).putExtra("user_name", "Ann on Twitter").putExtra("profile_image", picture);
        activity_connected_accounts_user_profile confirm = Robolectric.buildActivity(activity_connected_accounts_user_profile.class, linked).setup().get();
        assertEquals("Ann on Twitter", ((TextView) confirm.findViewById(R.id.txt_user_name)).getText().toString());
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertTrue(confirm.isFinishing());
        // The accounts list is built from the intent the confirmation started, and it shows the
        // linked app name and user id.
        activity_connected_accounts accounts = Robolectric.buildActivity(activity_connected_accounts.class, next_screen()).setup().get();
        assertEquals("Twitter: 4242", ((TextView) accounts.findViewById(R.id.lbl_twitter_account)).getText().toString());

        // Each social row opens its own page in the browser.
        popup_activity_social_redirector social = Robolectric.buildActivity(popup_activity_social_redirector.class).setup().get();
        Set<String> pages = new HashSet<>();
        for (int row : new int[]{R.id.dv_goto_facebook, R.id.dv_goto_twitter, R.id.dv_goto_instagram, R.id.dv_goto_googleplus, R.id.dv_goto_vk, R.id.dv_goto_yt}) {
            social.findViewById(row).performClick();
            Intent page = next_screen();
            assertEquals(vibo_browser.class.getName(), page.getComponent().getClassName());
            // add returns false for a repeated URL, so this fails if two rows open the same page.
            assertTrue(pages.add(page.getStringExtra("web_url")));
        }

        // The schedule switch is kept, and "Add" opens the Sunday session.
        my_schedule schedule = Robolectric.buildActivity(my_schedule.class).setup().get();
        schedule.findViewById(R.id.switch_btn).performClick();
        // A second, fresh instance is checked, so the switch state must have been stored, not just
        // kept in the first view.
        assertTrue(((Switch) Robolectric.buildActivity(my_schedule.class).setup().get().findViewById(R.id.switch_btn)).isChecked());
        schedule.findViewById(R.id.btn_add_sun_event).performClick();
        Intent session = next_screen();
        // The Sunday add button tags its session with "SUN".
        assertEquals("SUN", session.getStringExtra("SESSION_DAY"));
        my_schedule_popup popup = Robolectric.buildActivity(my_schedule_popup.class, session).setup().get();
        popup.findViewById(R.id.btn_sched_cancel).performClick();
        assertTrue(popup.isFinishing());

        // A user's profile page takes its cover from the user's picture.
        user_profile_Activity profile = Robolectric.buildActivity(user_profile_Activity.class, new Intent().putExtra("uuid", me)).setup().get();
        // The cover is loaded asynchronously, so the test waits until the background becomes a
        // bitmap.
        await(() -> profile.findViewById(R.id.dv_user_cover).getBackground() instanceof BitmapDrawable);
    }
}
