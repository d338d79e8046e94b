package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.run_until;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.cell;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static com.bradetro.vibolive.ui.my_profile_viewTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui.featured.Featured_ViewTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class Live_Feeds_ViewTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @After
    public void end_the_rooms() {
        Featured_ViewTest.end_rooms();
    }

    private static int position(RecyclerView feed, String title) {
        return feed.getChildAdapterPosition(cell(feed, R.id.lbl_room_session_title, title));
    }

    /**
     * Lets a page the feed asked for land. A grid scrolled to its end asks for the next page half a
     * second later, and that page goes into whichever list the feed holds then.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Taps a sorting button and waits for the feed it reloads. */
    private static void sort(MainActivity main, int button) throws InterruptedException {
        settle();
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        RecyclerView.Adapter before = feed.getAdapter();
        main.findViewById(button).performClick();
        await(() -> feed.getAdapter() != before);
    }

    @Test
    public void near_by_sorts_by_distance_international_by_viewers_and_a_pull_reloads() throws Exception {
        // The app's user has no location fix, so it stands at 0, 0; a degree of latitude is 111 km.
        String far = room_of_another_user(c, "Eve", "Far away", "2", "40");
        String far_room = helper_functions.get_current_room_uid(c);
        room_of_another_user(c, "Fay", "Next door", "2", "1");
        String viewer = BackendTest.register(c);
        Socket viewing = BackendTest.connect(new LinkedBlockingQueue<>());
        viewing.emit("join_room", new JSONObject().put("roomKey", far_room).put("uuid", viewer).put("inst_id", far).put("joiner_name", ""));

        MainActivity main = start_the_app();
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        sort(main, R.id.dv_international_filter);
        assertTrue(position(feed, "Far away") < position(feed, "Next door"));
        sort(main, R.id.dv_near_by_filter);
        assertTrue(position(feed, "Next door") < position(feed, "Far away"));
        assertEquals("111 km", ((TextView) cell(feed, R.id.lbl_room_session_title, "Next door").findViewById(R.id.lbl_room_inst_distance)).getText().toString());
        sort(main, R.id.dv_international_filter);
        assertTrue(position(feed, "Far away") < position(feed, "Next door"));
        viewing.disconnect();

        room_of_another_user(c, "Gus", "Just started", "2", "");
        assertNull(cell(feed, R.id.lbl_room_session_title, "Just started"));
        settle();
        // A pull ends in the layout's listener once the spinner's animation is drawn; Robolectric
        // draws no frames, so the listener is called as the layout would.
        RecyclerView.Adapter before = feed.getAdapter();
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_Container_of_lst_global_rooms_list))).onRefresh();
        await(() -> feed.getAdapter() != before);
        assertNotNull(cell(feed, R.id.lbl_room_session_title, "Just started"));
    }

    @Test
    public void scrolling_to_the_end_loads_the_rooms_after_the_last_one_held() throws Exception {
        for (int i = 1; i <= 21; i++) room_of_another_user(c, "", "Room " + i, "2", "");
        MainActivity main = start_the_app();
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        assertEquals(20, feed.getAdapter().getItemCount());
        assertNull(cell(feed, R.id.lbl_room_session_title, "Room 21"));
        await(() -> feed.getAdapter().getItemCount() > 20);
        assertNotNull(cell(feed, R.id.lbl_room_session_title, "Room 21"));
        Set<String> rooms = new HashSet<>();
        for (Live_Room room : main.live_feeds_view.list_of_live_feeds_rooms) rooms.add(room.autocoding);
        assertEquals(feed.getAdapter().getItemCount(), rooms.size());
    }

    @Test
    public void a_further_page_goes_into_the_grid_s_list_on_the_main_thread() throws Exception {
        for (int i = 1; i <= 21; i++) room_of_another_user(c, "", "Room " + i, "2", "");
        MainActivity main = start_the_app();
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        feed.scrollToPosition(19);
        // The grid asks for the next page at its end, and fetches it half a second later. The main
        // thread runs only up to that fetch, so it cannot take the page before the check.
        Handler load_more = main.live_feeds_view.live_feeds_lod_more_handler;
        run_until(() -> load_more.hasMessages(0));
        run_until(() -> !load_more.hasMessages(0));
        // The page is in by now; the grid may lay out before the main thread takes it.
        Thread.sleep(2000);
        assertEquals(20, main.live_feeds_view.list_of_live_feeds_rooms.size());
        await(() -> feed.getAdapter().getItemCount() > 20);
    }

    @Test
    public void a_tap_watches_the_room_and_without_a_network_alerts_instead() throws Exception {
        String quiz = room_of_another_user(c, "Hal", "Quiz night", "2", "");
        MainActivity main = start_the_app();
        View room = cell(main.findViewById(R.id.grd_home_live_feeds), R.id.lbl_room_session_title, "Quiz night");
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A tap within 1.5 s of the device's start, or of the last tap, is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(main.getWindow().getDecorView(), "No connection"));
        assertEquals(R.mipmap.net_no_net, shadowOf(main.img_internet_status.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.performClick();
        Intent watch = next_screen();
        assertEquals(AudienceActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(quiz, ((Live_Room) watch.getSerializableExtra("cur_room")).autocoding);
        assertEquals(R.mipmap.net_wifi, shadowOf(main.img_internet_status.getDrawable()).getCreatedFromResId());

        // A room the server cannot be asked for is not opened empty; the user is told.
        String comm_server = bc_end_point.end_p_comm_server;
        bc_end_point.end_p_comm_server = "http://localhost:1";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.performClick();
        await(() -> "Make sure you have an active internet connection.".equals(ShadowToast.getTextOfLatestToast()));
        bc_end_point.end_p_comm_server = comm_server;
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }
}
