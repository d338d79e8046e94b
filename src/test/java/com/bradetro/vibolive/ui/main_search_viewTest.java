/*
 * Drives the search screen against the test backend, which is started before each test. Users are
 * registered with nicknames, search is opened from the home screen, and text typed into the box is
 * followed by waiting for the list's adapter to change. Rows are found by their shown name and
 * either tapped to open a profile or followed through their button, whose visibility afterwards
 * reflects the server's answer. The tests also check that only text left alone for half a second
 * is sent, and that a stalled earlier query does not mix into later results.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.Socket;
import java.net.URL;
import java.time.Duration;

import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class main_search_viewTest {

    /**
     * The application context the helpers read and write, so the nickname, uid and follow state
     * set here are the ones the screens see.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    private String user_named(String name) {
        // Registers a new account through the app context, names it, and returns its uid as the
        // helpers report it.
        BackendTest.register(c);
        helper_functions.set_my_nickname(c, name);
        helper_functions.submit_my_user_info(c);
        return helper_functions.get_current_uid(c);
    }

    /** Opens search from the home screen. */
    private main_search_view search(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.dv_main_search).performClick();
        // The captured intent must name main_search_view, and the screen is built from that same
        // intent.
        Intent intent = next_screen();
        assertEquals(main_search_view.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(main_search_view.class, intent).setup().get();
    }

    /** Types the text and waits for the results it brings. */
    private static ListView results_of(main_search_view search, String text) throws InterruptedException {
        ListView results = search.findViewById(R.id.grd_search_result);
        // The adapter in place before typing. The wait ends only when the screen installs a
        // different adapter instance, so it relies on each answer bringing a new adapter rather
        // than refilling the old one.
        Object before = results.getAdapter();
        ((EditText) search.findViewById(R.id.txt_search_box)).setText(text);
        await(() -> results.getAdapter() != before);
        return results;
    }

    private static View row(ListView results, String name) {
        // Advancing the looper 50 ms lets the list lay out its rows. Only laid-out children are
        // searched, so a name below the visible rows is not found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            if (((TextView) row.findViewById(R.id.livesearch_contact_name)).getText().toString().equals(name)) return row;
        }
        // With no match the result is null, and a caller that looks inside the row then fails with
        // a NullPointerException.
        return null;
    }

    /** Taps a row's follow button and waits for the answer. */
    private static View follow(View row) throws InterruptedException {
        View button = row.findViewById(R.id.livesearch_addfollow);
        button.performClick();
        // The click is expected to leave a ProgressDialog as the latest dialog, and the cast fails
        // if another dialog came last.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // Once the dialog is dismissed the answer has arrived, and idling runs what the screen
        // posted, such as hiding the button.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void typed_names_find_users_and_a_result_opens_the_profile_or_follows_the_user() throws Exception {
        String ida = user_named("Ida Quell");
        MainActivity main = start_the_app();
        main_search_view search = search(main);
        ListView results = results_of(search, "ida quell");
        assertEquals(View.GONE, search.findViewById(R.id.dv_s_bg).getVisibility());
        // The lower-case query still finds "Ida Quell", and no other user matches.
        assertEquals(1, results.getAdapter().getCount());

        // Tapping the row body rather than the follow button opens the profile, with the user's
        // uid as the "uuid" extra.
        row(results, "Ida Quell").findViewById(R.id.dv_search_res_container).performClick();
        Intent profile = next_screen();
        assertEquals(user_profile_popup_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ida, profile.getStringExtra("uuid"));

        // Following hides the button and the app then reports "y" for this owner. A fresh search
        // of the same name builds the row with the button already hidden.
        assertEquals(View.GONE, follow(row(results, "Ida Quell")).getVisibility());
        assertEquals("y", helper_functions.check_if_am_already_following_this_room_owner(c, "", "", ida));
        assertEquals(View.GONE, row(results_of(search, "ida quell"), "Ida Quell").findViewById(R.id.livesearch_addfollow).getVisibility());
    }

    @Test
    public void a_query_still_running_when_the_next_is_sent_keeps_to_its_own_results() throws Exception {
        user_named("Ann Vole");
        user_named("Ben Vole");
        main_search_view search = search(start_the_app());
        ListView results = search.findViewById(R.id.grd_search_result);
        EditText box = search.findViewById(R.id.txt_search_box);

        // The server answers one call at a time, so a call whose form is still on its way holds
        // the rest back, as a slow network does.
        URL server = new URL(bc_end_point.end_p_comm_server);
        // URL.getPort returns -1 when the URL names no port, which falls back to HTTP's 80.
        Socket slow = new Socket(server.getHost(), server.getPort() < 0 ? 80 : server.getPort());
        // The header promises a one-byte body that is not yet sent, so the server stays on this
        // request until the byte goes out below.
        slow.getOutputStream().write("POST /mlhandler/slow HTTP/1.1\r\nHost: x\r\nContent-Length: 1\r\n\r\n".getBytes("UTF-8"));
        box.setText("ann vole");
        // Each text gets 500 ms of looper time, enough for it to be sent, so both searches queue
        // behind the stalled call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        box.setText("ben vole");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        slow.getOutputStream().write('x');
        slow.close();
        // The byte completes the stalled request, and the real sleep gives both queued searches
        // time to be answered before the looper applies them.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Each name matches one user, so a count of 1 means the list holds a single query's answer
        // rather than both joined.
        assertEquals(1, results.getAdapter().getCount());
    }

    @Test
    public void only_the_text_left_half_a_second_is_sent_and_follow_hides_on_ins_or_ali_only() throws Exception {
        String jo = user_named("Jo Quarry");
        user_named("Jo Quince");
        MainActivity main = start_the_app();
        // The current user is renamed Jo Quaint after start, so "jo qua" matches Jo Quarry and Jo
        // Quaint but not Jo Quince.
        helper_functions.set_my_nickname(c, "Jo Quaint");
        helper_functions.submit_my_user_info(c);
        main_search_view search = search(main);
        ListView results = search.findViewById(R.id.grd_search_result);
        EditText box = search.findViewById(R.id.txt_search_box);

        box.setText("jo qu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        box.setText("jo qua");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(500);
        // Both texts have had only 400 ms of looper time, and the real sleep does not move the
        // looper clock. Nothing has been sent yet, so the adapter is still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(results.getAdapter());
        await(() -> results.getAdapter() != null);
        // Two rows show that only "jo qua" was searched, because "jo qu" would also have matched
        // Jo Quince.
        assertEquals(2, results.getAdapter().getCount());

        // Followed from elsewhere since the results came: the server answers "ali".
        helper_functions.add_room_owner_to_my_favorite(c, "uinfo", "0", jo, new ProgressDialog(c));
        assertEquals(View.GONE, follow(row(results, "Jo Quarry")).getVisibility());
        // Oneself cannot be followed: any other answer leaves the button.
        assertEquals(View.VISIBLE, follow(row(results, "Jo Quaint")).getVisibility());

        results_of(search, "nobody by this name");
        // A query that matches nobody brings the empty-list background back into view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.dv_s_bg).getVisibility());
    }
}
