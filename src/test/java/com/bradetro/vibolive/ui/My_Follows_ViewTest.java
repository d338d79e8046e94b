/*
 * Tests the follows tab on the home screen: paging, pull-to-refresh, unfollowing, and which screen
 * an unfollow updates. Each test starts a fresh app and reads its uid as me; follow creates
 * another user and posts a follow for me, expecting "ins". show_my_follows opens the tab and waits
 * until the list adapter holds an exact row count, which includes a load-more footer, so one
 * follow shows as 2 rows and 21 follows as a page of 20 plus the footer. unfollow_screen takes the
 * next started activity, checks that it is the unfollow screen, and builds that screen from the
 * intent.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.another_user;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.name_in_row;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.post;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.swipe_to_refresh;
import static com.bradetro.vibolive.ui.my_profile_viewTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class My_Follows_ViewTest {

    private MainActivity main;
    private String me;

    @Before
    public void start() throws Exception {
        Backend.start();
        // start_the_app clears the stored preferences, so me is read only after it.
        main = start_the_app();
        me = helper_functions.get_current_uid(RuntimeEnvironment.getApplication());
    }

    private String follow(String name) throws Exception {
        String uid = another_user(name)[0];
        assertEquals("ins", post(me, "push_rm_to_my_fav_lst", "to_usr_id", uid));
        return uid;
    }

    private ListView show_my_follows(int rows) throws Exception {
        main.findViewById(R.id.tab_main_follows).performClick();
        ListView list = main.findViewById(R.id.grd_follows);
        // Waiting for the exact count, not just an adapter, makes sure the requested page has
        // landed before rows are read.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private My_Follow_View_Unfollow unfollow_screen() throws Exception {
        Intent unfollow = next_screen();
        assertEquals(My_Follow_View_Unfollow.class.getName(), unfollow.getComponent().getClassName());
        return Robolectric.buildActivity(My_Follow_View_Unfollow.class, unfollow).setup().get();
    }

    @Test
    public void the_people_i_follow_are_listed_paged_refreshed_and_unfollowed() throws Exception {
        // Twenty-one follows are one more than a page, so the oldest, Star 1, is left for load
        // more.
        for (int i = 1; i <= 21; i++) follow("Star " + i);
        // A page of 20, newest first, and the load-more footer.
        ListView list = show_my_follows(21);
        assertEquals("Star 21", name_in_row(list, 0));
        main.findViewById(R.id.btnLoadMore).performClick();
        // 22 rows are the 21 follows plus the footer, with the oldest follow at index 20.
        await(() -> list.getAdapter().getCount() == 22);
        assertEquals("Star 1", name_in_row(list, 20));

        String bo = follow("Bo");
        // The pull reloads the first page: Bo is now newest, so the rows are Bo, Star 21 to Star
        // 3, and the footer, 21 in all.
        swipe_to_refresh(main.findViewById(R.id.grd_follows_refresher));
        await(() -> list.getAdapter().getCount() == 21 && name_in_row(list, 0).equals("Bo"));

        list.getChildAt(0).findViewById(R.id.livesearch_removefollowing).performClick();
        My_Follow_View_Unfollow unfollow = unfollow_screen();
        assertEquals("Bo", text(unfollow, R.id.lbl_following_name));
        unfollow.findViewById(R.id.btn_unfollow).performClick();
        // The count drops by one as Bo's row leaves, and Star 21 is back on top.
        await(() -> list.getAdapter().getCount() == 20 && name_in_row(list, 0).equals("Star 21"));
        // The backend confirms the unfollow as well as the list.
        assertEquals("n", post(me, "check_if_m_following_z_user", "to_usr_id", bo));
    }

    @Test
    public void a_pull_changes_the_shown_list_on_the_main_thread() throws Exception {
        follow("Al");
        ListView list = show_my_follows(2);
        follow("Bo");
        swipe_to_refresh(main.findViewById(R.id.grd_follows_refresher));
        // The answer is in by now; the list may lay out before the main thread takes it.
        Thread.sleep(2000);
        // Nothing has run the main looper during the sleep, so the adapter still shows the old
        // list; the new one appears only once the main thread takes it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Al", name_in_row(list, 0));
        await(() -> list.getAdapter().getCount() == 3 && name_in_row(list, 0).equals("Bo"));
    }

    @Test
    public void an_unfollow_updates_only_the_screen_it_was_opened_from() throws Exception {
        String bo = follow("Bo");
        follow("Cy");
        ListView list = show_my_follows(3);
        // A profile popup for Bo is open alongside the list, and its label shows the current
        // follow state.
        user_profile_popup_Activity popup = Robolectric.buildActivity(user_profile_popup_Activity.class,
                new Intent().putExtra("uuid", bo)).setup().get();
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Unfollow"));

        // From the list (str_usr_id ""): the row goes, the profile stays as it was.
        list.getChildAt(0).findViewById(R.id.livesearch_removefollowing).performClick();
        My_Follow_View_Unfollow from_list = unfollow_screen();
        // An empty str_usr_id marks an unfollow started from the list.
        assertEquals("", from_list.getIntent().getStringExtra("str_usr_id"));
        from_list.findViewById(R.id.btn_unfollow).performClick();
        // Cy, the newest, was the first row; what remains is Bo plus the footer.
        await(() -> list.getAdapter().getCount() == 2 && name_in_row(list, 0).equals("Bo"));
        // The popup's label is unchanged by an unfollow started from the list.
        assertEquals("Unfollow", text(popup, R.id.lbl_follow_unfollow));

        // From the profile (str_usr_id = its user): the profile shows Follow, the list stays.
        popup.findViewById(R.id.dv_follow_this_user).performClick();
        My_Follow_View_Unfollow from_profile = unfollow_screen();
        // Here str_usr_id carries Bo's uid, marking an unfollow started from the profile.
        assertEquals(bo, from_profile.getIntent().getStringExtra("str_usr_id"));
        from_profile.findViewById(R.id.btn_unfollow).performClick();
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Follow"));
        // The list keeps its two rows even though Bo is no longer followed.
        assertEquals(2, list.getAdapter().getCount());
    }
}
