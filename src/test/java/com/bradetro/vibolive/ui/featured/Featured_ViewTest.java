/*
 * Robolectric tests of the featured tab, run against a local backend started before each test.
 * Other users go live over their own sockets through room_of_another_user. Their owner sockets
 * collect in the shared static owners list, and end_rooms disconnects them after each test,
 * including tests in other classes. The tests find a cell in one of the tab's RecyclerViews by its
 * text, tap it, and check the screen and extras of the intent the tap starts. A second test binds
 * one hot_live_Adapter cell to two rooms in turn and checks that the late picture of the first
 * room does not replace the second's.
 */
package com.bradetro.vibolive.ui.featured;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui.MainActivity;
import com.bradetro.vibolive.ui.user_profile_popup_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class Featured_ViewTest {

    /**
     * Registration and the helper_functions calls keep the current user on this application
     * context, so each room_of_another_user call makes its new user the current one.
     */
    private final Context c = RuntimeEnvironment.getApplication();
    /** The sockets of the rooms' owners, the latest last. */
    public static final List<Socket> owners = new ArrayList<>();

    @Before
    public void start_the_backend() throws Exception {
        // Users and rooms are created against this backend, so it must be up before any
        // room_of_another_user call.
        Backend.start();
    }

    @After
    public void end_the_rooms() {
        end_rooms();
    }

    /** Ends the rooms a test opened, as their owners leave. */
    public static void end_rooms() {
        // The owners disconnect in the order they went live, oldest first.
        for (Socket owner : owners) owner.disconnect();
        // Clearing the list keeps the next test from disconnecting sockets that are already
        // closed.
        owners.clear();
    }

    /**
     * A new user with a nickname goes live as the app does, in a category, at a latitude on the
     * meridian ("" for none); returns the room's instance id. The room ends after the test.
     */
    public static String room_of_another_user(Context c, String name, String title, String categ, String lat) throws Exception {
        // An empty r_acc_l_r is passed, so the room takes no live guests.
        return room_of_another_user(c, name, title, categ, lat, "");
    }

    /** As above, with the room's r_acc_l_r ("1": it accepts live guests). */
    public static String room_of_another_user(Context c, String name, String title, String categ, String lat, String acc_l_r) throws Exception {
        Live_Room room = new Live_Room();
        room.r_acc_l_r = acc_l_r;
        // register returns the new user's uuid and makes that user the current one on c, so the
        // nickname and room uid below belong to this user.
        room.uuid = BackendTest.register(c);
        helper_functions.set_my_nickname(c, name);
        // The nickname has to be sent to the backend, or the recently joined strip would not show
        // it, as the first test expects for "Bo".
        helper_functions.submit_my_user_info(c);
        // This is read after register, so it is the new user's room key and not the previous
        // user's.
        room.room_uid = helper_functions.get_current_room_uid(c);
        room.room_title = title;
        room.r_categ = categ;
        room.r_inst_lat = lat;
        room.r_inst_lng = "0";
        // The queue is connected for room_created before create_room is sent, so the reply cannot
        // arrive before anyone listens for it.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        Socket owner = BackendTest.connect(got, "room_created");
        owners.add(owner);
        owner.emit("create_room", room.toDict());
        // Events come off the queue as "name payload"; stripping the name leaves the instance id,
        // so "room_created X" gives "X".
        return BackendTest.next(got).replace("room_created ", "");
    }

    /** The cell of a list whose text view shows the text, scrolled to as a user does; null when none. */
    public static View cell(RecyclerView list, int text_id, String text) {
        // The adapter must already be set, since getAdapter() is not checked for null; callers
        // await it first. An empty adapter gives null at once.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Scrolling makes the list lay out and bind the cell at p, so cells beyond the first
            // screen can be found too.
            list.scrollToPosition(p);
            // Idling the main looper for 50 ms lets the scroll's layout pass run before the holder
            // is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The holder can still be null if p was not laid out, and such a position is skipped,
            // not treated as a match.
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(p);
            // The first position whose text matches exactly wins, so with duplicate texts the
            // topmost cell is returned.
            if (h != null && text.equals(((TextView) h.itemView.findViewById(text_id)).getText().toString())) return h.itemView;
        }
        return null;
    }

    @Test
    public void the_strips_show_new_users_and_live_rooms_open_them_and_each_more_opens_its_browser() throws Exception {
        // Bo's room is in category "2", which the browser test finds under "Music", and has no
        // latitude.
        String songs = room_of_another_user(c, "Bo", "Songs at dusk", "2", "");
        // Both ids are read now because the next call makes Cy the current user.
        String bo = helper_functions.get_current_uid(c), bo_room = helper_functions.get_current_room_uid(c);
        // Cy's room is in category "23"; the assertions below expect only that category in the
        // channels strip.
        room_of_another_user(c, "Cy", "Channel one", "23", "");

        MainActivity main = start_the_app();
        main.findViewById(R.id.tab_main_featured).performClick();
        RecyclerView joined = main.findViewById(R.id.recycler_view_recently), hot = main.findViewById(R.id.recycler_view_hotlive);
        RecyclerView channels = main.findViewById(R.id.vibo_channels_RecyclerView), categories = main.findViewById(R.id.recycler_view_broadcasting);
        RecyclerView countries = main.findViewById(R.id.recycler_view_count_reg);
        // Only these three strips are awaited; the category and country strips are searched later
        // through cell.
        await(() -> joined.getAdapter() != null && hot.getAdapter() != null && channels.getAdapter() != null);
        // A tap within 1.5 s of the device's start is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // cell returns null if "Bo" is not in the recently joined strip, and the tap then fails
        // with a NullPointerException.
        cell(joined, R.id.b_c_note, "Bo").performClick();
        Intent profile = next_screen();
        assertEquals(user_profile_popup_Activity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bo, profile.getStringExtra("uuid"));

        // "Channel one" must appear in the channels strip and "Songs at dusk" must not, so the
        // strip holds only category "23" rooms.
        assertNotNull(cell(channels, R.id.txt_room_title, "Channel one"));
        assertNull(cell(channels, R.id.txt_room_title, "Songs at dusk"));
        cell(hot, R.id.txt_room_title, "Songs at dusk").performClick();
        Intent watch = next_screen();
        assertEquals(AudienceActivity.class.getName(), watch.getComponent().getClassName());
        // The whole room is passed as a serializable extra; its autocoding must equal the instance
        // id from room_created.
        Live_Room room = (Live_Room) watch.getSerializableExtra("cur_room");
        assertEquals(songs, room.autocoding);
        assertEquals(bo, room.uuid);
        assertEquals(bo_room, room.room_uid);
        // The pull address in r_i_down_pi is the local stream base with nothing after it.
        assertEquals("rtmp://127.0.0.1/live/", room.r_i_down_pi);

        assertNotNull(cell(categories, R.id.lbl_category_name, "Music"));
        assertNotNull(cell(countries, R.id.lbl_country_name, "United States"));

        // The three arrays are read by the same index, so the "more" button, the screen it opens
        // and its b_filter line up position by position.
        int[] more = {R.id.btn_more_recently_joined, R.id.btn_more_broadcasting_cat, R.id.btn_more_hot_live, R.id.btn_more_vibo_channels, R.id.btn_more_count_reg};
        Class<?>[] browsers = {vibo_users_browser.class, categories_browser.class, room_instances_browser.class, room_instances_browser.class, country_region.class};
        // A null entry means the intent carries no b_filter extra, as for the category and country
        // browsers; "recenly_joined" is the spelling the app sends.
        String[] filters = {"recenly_joined", null, "hot_live", "vibo_channels", null};
        for (int i = 0; i < more.length; i++) {
            main.findViewById(more[i]).performClick();
            Intent browser = next_screen();
            assertEquals(browsers[i].getName(), browser.getComponent().getClassName());
            assertEquals(filters[i], browser.getStringExtra("b_filter"));
        }
    }

    @Test
    public void a_hot_live_cell_shown_again_for_another_room_keeps_that_room_s_picture() throws Exception {
        MainActivity main = start_the_app();
        ArrayList<Live_Room> rooms = new ArrayList<>();
        // Each room gets only a random uuid and keeps every other field at its default.
        for (int i = 0; i < 2; i++) {
            rooms.add(new Live_Room());
            rooms.get(i).uuid = UUID.randomUUID().toString();
        }
        hot_live_Adapter adapter = new hot_live_Adapter(main, main, rooms);
        // The hot live list is the parent and 0 is the view type; the cell is bound directly
        // without a RecyclerView laying it out.
        hot_live_Adapter.ViewHolder cell = adapter.onCreateViewHolder(main.findViewById(R.id.recycler_view_hotlive), 0);
        // The second room's picture was shown a while ago: its first show fetches it afresh, a
        // later one keeps it in memory.
        for (int i = 0; i < 2; i++) {
            // The background before binding is kept so the wait ends only once a new drawable
            // replaces it.
            Drawable before = cell.ln_h_l_background.getBackground();
            adapter.onBindViewHolder(cell, 1);
            await(() -> cell.ln_h_l_background.getBackground() != before);
        }

        // The cell shows the first room, and is recycled for the second before its picture comes.
        adapter.onBindViewHolder(cell, 0);
        // Binding room 1 straight after room 0 leaves room 0's picture load still pending for the
        // same cell.
        adapter.onBindViewHolder(cell, 1);
        // Room 1's picture is taken from memory here, so this drawable is already the right one.
        Drawable second = cell.ln_h_l_background.getBackground();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Thread.sleep gives off-thread loading real time to finish, and idle() runs what it
        // posted; the cell must still hold room 1's drawable.
        assertSame(second, cell.ln_h_l_background.getBackground());
    }
}
