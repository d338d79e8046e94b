/*
 * Tests the launch path and the home screen's go-live and random-call buttons against a backend
 * started before each test, and supplies the wait helpers the other UI tests import. await
 * advances Robolectric's paused main looper and real time together in 50 ms slices, so both
 * scheduled main-thread work and replies posted from other threads can land; run_until instead
 * runs queued tasks one by one with no real-time wait. next_screen builds on await to catch the
 * next started activity, and start_the_app builds on next_screen to go from cleared preferences
 * through the splash to a home screen whose feed grid has an adapter.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    /** Runs the main loop (and its clock) until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 10);
    }

    /** As await, for at most the given seconds (of the clock and of real time alike). */
    public static void await(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each pass covers 50 ms, so the pass count is seconds * 20; for example, 10 s gives 200
        // passes. The condition is checked first, so one that already holds costs no idling or
        // sleeping.
        for (int i = 0; i < seconds * 20 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives other threads, such as those waiting on network replies, time
            // to post to the main looper; idling alone would not wait for them.
            Thread.sleep(50);
        }
        // Asserting after the loop makes a timeout fail the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs the main loop one task at a time, moving the clock to each, until the condition holds,
     * and no further: what worker threads post meanwhile waits for a later run.
     */
    public static void run_until(BooleanSupplier condition) {
        // runOneTask runs only the next queued task, so the loop stops as soon as the condition
        // turns true; 1000 tasks is the cap before the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(condition.getAsBoolean());
    }

    /** The next screen the app asks for, waiting for it as the host does. */
    public static Intent next_screen() throws InterruptedException {
        // A one-element array lets the lambda store into it; the short circuit keeps the intent
        // once found, because each getNextStartedActivity call takes the intent off Robolectric's
        // queue and the final assertion in await would otherwise read the next one or null.
        final Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A new install, launched as its launcher does: the splash, then the home it opens. */
    public static MainActivity start_the_app() throws InterruptedException {
        Context c = RuntimeEnvironment.getApplication();
        // Clearing the package's default preference file makes every call behave as a fresh
        // install, whatever an earlier launch in the same test stored.
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        // setup carries the splash through create, start and resume; the home screen it asks for
        // is then taken with next_screen rather than started by Robolectric.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent home = next_screen();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is built from the very intent the splash sent, so it sees the extras the splash put
        // on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // The grid's adapter is only checked once the grid exists, so the cast and the call are
        // never made on a missing view.
        await(() -> main.findViewById(R.id.grd_home_live_feeds) != null && ((RecyclerView) main.findViewById(R.id.grd_home_live_feeds)).getAdapter() != null);
        return main;
    }

    @Test
    public void the_app_starts_registers_a_user_and_shows_the_live_rooms() throws Exception {
        room_of_another_user(c, "Bo", "Morning run", "", "");
        // The room belongs to another user, so the uid stored at this point is the owner's; the
        // launch must replace it with a new user's uid.
        String owner = helper_functions.get_current_uid(c);

        MainActivity main = start_the_app();
        String me = helper_functions.get_current_uid(c);
        assertNotEquals("", me);
        assertNotEquals(owner, me);
        assertEquals(5, helper_functions.get_my_count_down_value(c));
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        // Children appear only after the loaded rooms are laid out, so the first cell cannot be
        // read before this wait.
        await(() -> feed.getChildCount() > 0);
        assertEquals("Morning run", ((TextView) feed.getChildAt(0).findViewById(R.id.lbl_room_session_title)).getText().toString());
    }

    @Test
    public void go_live_and_random_call_ask_for_the_agreement_then_the_nickname() throws Exception {
        MainActivity main = start_the_app();
        // In each pair, the first value is the b_source the agreement page receives and the second
        // is the one the nickname screen receives; bc picks the go-live button and dc the
        // random-call button.
        String[][] flows = {{"home_screen_go_live", "bc"}, {"home_screen_random_call", "dc"}};
        for (String[] flow : flows) {
            (flow[1].equals("bc") ? main.dv_main_go_live : main.dv_mnu_direct_call).performClick();
            Intent terms = next_screen();
            assertEquals(flow[0], terms.getStringExtra("b_source"));
            assertEquals("terms_of_service_en.html", terms.getStringExtra("fname_to_load"));
            // The terms page is built from the captured intent; clicking its btn_video_help moves
            // on to the nickname screen, which keeps the caller's b_source.
            Robolectric.buildActivity(vibo_live_web_loader.class, terms).setup().get().btn_video_help.performClick();
            Intent profile = next_screen();
            assertEquals(popup_pre_broadcasting_userinfo.class.getName(), profile.getComponent().getClassName());
            assertEquals(flow[1], profile.getStringExtra("b_source"));
        }

        // With a nickname now stored, the same two buttons go straight on to the broadcasting and
        // calling screens.
        helper_functions.set_my_nickname(c, "Ann");
        main.dv_main_go_live.performClick();
        assertEquals(BroadcasterActivity.class.getName(), next_screen().getComponent().getClassName());
        main.dv_mnu_direct_call.performClick();
        assertEquals(pre_live_call_main.class.getName(), next_screen().getComponent().getClassName());
    }

    @Test
    public void a_user_whose_room_was_suspended_can_neither_go_live_nor_call() throws Exception {
        start_the_app();
        Live_Room room = new Live_Room();
        room.uuid = helper_functions.get_current_uid(c);
        room.room_uid = helper_functions.get_current_room_uid(c);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // The room is created over a socket for the current user, and the reply is stripped of its
        // "room_created " prefix to leave the id passed to suspend.
        BackendTest.connect(got, "room_created").emit("create_room", room.toDict());
        Backend.suspend(BackendTest.next(got).replace("room_created ", ""), "1");
        // Agreement and nickname are set so that only the suspension can stop the two buttons.
        helper_functions.set_live_broadcasting_agreement(c);
        helper_functions.set_my_nickname(c, "Ann");

        // Built directly rather than through start_the_app, which would clear the preferences just
        // set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicks made before the status has loaded would not yet see SUSPENDED.
        await(() -> main.my_prof_status.GO_LIVE_STATUS.equals("SUSPENDED"));
        main.dv_main_go_live.performClick();
        main.dv_mnu_direct_call.performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotEquals("", main.my_prof_status.QUICK_FIX_ADMIN_MESSAGE);
        assertEquals(main.my_prof_status.QUICK_FIX_ADMIN_MESSAGE, ShadowToast.getTextOfLatestToast());
        // Two toasts, one per click, both showing the admin message, while no screen was started.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
