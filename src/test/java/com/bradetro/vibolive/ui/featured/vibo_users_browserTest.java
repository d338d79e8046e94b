/*
 * Robolectric tests of vibo_users_browser under the recently joined filter. Users are registered
 * against the local backend, newest first in the list, and the grid loads them 20 at a time.
 * Reaching the grid's end fetches a further page, which is added to _list_of_vibo_users and the
 * adapter; the tests check that older users appear without duplicates, and that the page is added
 * on the main thread only.
 */
package com.bradetro.vibolive.ui.featured;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.run_until;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.ui.MainActivity;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class vibo_users_browserTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        // The users registered below need the backend up first.
        Backend.start();
    }

    @Test
    public void recently_joined_lists_the_newest_users_pages_on_and_opens_a_profile() throws Exception {
        BackendTest.register(c);
        String first = helper_functions.get_current_uid(c);
        // Only this first user gets a nickname, so its cell is the one that can be found by name.
        helper_functions.set_my_nickname(c, "First of many");
        helper_functions.submit_my_user_info(c);
        // Twenty later users give 21 in all, so the first falls outside the first page of 20.
        for (int i = 0; i < 20; i++) BackendTest.register(c);
        MainActivity main = start_the_app();

        main.findViewById(R.id.dv_main_recently_joined).performClick();
        Intent intent = next_screen();
        // The filter arrives as the intent extra, in the spelling the app uses.
        assertEquals("recenly_joined", intent.getStringExtra("b_filter"));
        vibo_users_browser browser = Robolectric.buildActivity(vibo_users_browser.class, intent).setup().get();
        assertEquals("Recently joined", ((TextView) browser.findViewById(R.id.lbl_browser_header_title)).getText().toString());
        RecyclerView users = browser.findViewById(R.id.users_grid);
        await(() -> users.getAdapter() != null);
        // The first page holds exactly 20 of the 21 users.
        assertEquals(20, users.getAdapter().getItemCount());
        // The last user registered is the current one, and the list starts with it, newest first.
        assertEquals(helper_functions.get_current_uid(c), browser._list_of_vibo_users.get(0).autocoding);

        // Searching the grid scrolls it to its end, which asks for the next page; that page is not
        // in yet, so the first user is not found.
        assertNull(cell(users, R.id.lbl_user_name, "First of many"));
        // The second page brings the count past 20.
        await(() -> users.getAdapter().getItemCount() > 20);
        cell(users, R.id.lbl_user_name, "First of many").performClick();
        Intent profile = next_screen();
        assertEquals(user_profile_popup_Activity.class.getName(), profile.getComponent().getClassName());
        // The profile screen gets the first user's uid.
        assertEquals(first, profile.getStringExtra("uuid"));
        Set<String> seen = new HashSet<>();
        for (Live_User user : browser._list_of_vibo_users) seen.add(user.autocoding);
        // The set drops repeated ids, so equal sizes mean no user appears on both pages.
        assertEquals(browser._list_of_vibo_users.size(), seen.size());
    }

    @Test
    public void a_further_page_goes_into_the_grid_s_list_on_the_main_thread() throws Exception {
        // With 21 users there is a second page to fetch.
        for (int i = 0; i < 21; i++) BackendTest.register(c);
        start_the_app();
        // The browser is built directly with the recently joined filter, without a tap on the home
        // screen.
        vibo_users_browser browser = Robolectric.buildActivity(vibo_users_browser.class,
                new Intent().putExtra("b_filter", "recenly_joined")).setup().get();
        RecyclerView users = browser.findViewById(R.id.users_grid);
        await(() -> users.getAdapter() != null);
        // Position 19 is the last cell of the first page, the end that triggers the next fetch.
        users.scrollToPosition(19);
        // The grid asks for the next page at its end, and fetches it half a second later. The main
        // thread runs only up to that fetch, so it cannot take the page before the check.
        run_until(() -> browser.progress.isShowing());
        // The page is in by now; the grid may lay out before the main thread takes it.
        Thread.sleep(2000);
        // Two seconds after the fetch the page is in, yet the list still holds only the first 20,
        // because only the main thread adds to it.
        assertEquals(20, browser._list_of_vibo_users.size());
        // Once the main thread runs again, the page reaches the grid's adapter.
        await(() -> users.getAdapter().getItemCount() > 20);
    }
}
