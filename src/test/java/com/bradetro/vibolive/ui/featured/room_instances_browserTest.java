/*
 * Robolectric tests of the screens the featured tab's "more" buttons open: hot live, channels, a
 * category and a country, each ending in a room_instances_browser filtered to its rooms. Rooms are
 * opened with Featured_ViewTest.room_of_another_user, and its owners list is emptied after each
 * test through end_rooms. list_of takes the intent the last tap started, checks its target, builds
 * that screen from the same intent, and waits for its list.
 */
package com.bradetro.vibolive.ui.featured;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.cell;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class room_instances_browserTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        // The rooms each test opens need this backend running first.
        Backend.start();
    }

    @After
    public void end_the_rooms() {
        // The owners list is shared with Featured_ViewTest, so rooms opened here end the same way.
        Featured_ViewTest.end_rooms();
    }

    /** Opens the screen a tap asked for and waits for its list. */
    private static <T extends Activity> RecyclerView list_of(Class<T> screen, int list_id) throws InterruptedException {
        // next_screen returns the intent started by the latest tap, so list_of must follow the tap
        // that opens the screen.
        Intent intent = next_screen();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the tapped intent keeps its extras, such as b_filter, which decide what
        // the list holds; setup() takes the activity through create, start and resume.
        RecyclerView list = Robolectric.buildActivity(screen, intent).setup().get().findViewById(list_id);
        // The adapter is set only once the list's data is in, so the wait goes on until it is
        // non-null.
        await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void more_hot_live_lists_the_live_rooms_and_a_tap_watches_one() throws Exception {
        String songs = room_of_another_user(c, "Bo", "Songs at dusk", "2", "");
        room_of_another_user(c, "Cy", "Channel one", "23", "");
        MainActivity main = start_the_app();
        main.findViewById(R.id.tab_main_featured).performClick();

        main.findViewById(R.id.btn_more_hot_live).performClick();
        RecyclerView rooms = list_of(room_instances_browser.class, R.id.rooms_grid);
        // The header is read from the activity that owns the list, since list_of returns only the
        // RecyclerView.
        assertEquals("Hot live", ((TextView) ((Activity) rooms.getContext()).findViewById(R.id.lbl_browser_header_title)).getText().toString());
        assertNotNull(cell(rooms, R.id.lbl_room_session_title, "Channel one"));
        // The tap goes to the room info container inside the cell, which is the view that opens
        // the room.
        cell(rooms, R.id.lbl_room_session_title, "Songs at dusk").findViewById(R.id.dv_room_info_container).performClick();
        Intent watch = next_screen();
        assertEquals(AudienceActivity.class.getName(), watch.getComponent().getClassName());
        // The watched room must be Bo's, matched by the instance id room_of_another_user returned.
        assertEquals(songs, ((Live_Room) watch.getSerializableExtra("cur_room")).autocoding);
    }

    @Test
    public void channels_a_category_and_a_country_list_only_their_rooms() throws Exception {
        room_of_another_user(c, "Bo", "Songs at dusk", "2", "");
        room_of_another_user(c, "Cy", "Channel one", "23", "");
        MainActivity main = start_the_app();
        main.findViewById(R.id.tab_main_featured).performClick();

        // Channels list only category "23", so Cy's room is in it and Bo's is not.
        main.findViewById(R.id.btn_more_vibo_channels).performClick();
        RecyclerView rooms = list_of(room_instances_browser.class, R.id.rooms_grid);
        assertNotNull(cell(rooms, R.id.lbl_room_session_title, "Channel one"));
        assertNull(cell(rooms, R.id.lbl_room_session_title, "Songs at dusk"));

        main.findViewById(R.id.btn_more_broadcasting_cat).performClick();
        // Tapping "Music" in the category browser starts the next room_instances_browser, which
        // the next list_of takes.
        cell(list_of(categories_browser.class, R.id.broadcasting_recycler_view), R.id.lbl_category_name, "Music").performClick();
        rooms = list_of(room_instances_browser.class, R.id.rooms_grid);
        // Music lists Bo's category "2" room and not Cy's.
        assertNotNull(cell(rooms, R.id.lbl_room_session_title, "Songs at dusk"));
        assertNull(cell(rooms, R.id.lbl_room_session_title, "Channel one"));

        // Every user of the backend is in the United States.
        main.findViewById(R.id.btn_more_count_reg).performClick();
        // The country browser shows its countries in a grid whose cells the shared cell helper
        // also searches.
        RecyclerView countries = list_of(country_region.class, R.id.grd_countries);
        cell(countries, R.id.lbl_country_name, "United States").performClick();
        rooms = list_of(room_instances_browser.class, R.id.rooms_grid);
        assertNotNull(cell(rooms, R.id.lbl_room_session_title, "Songs at dusk"));
        // Both rooms are listed under the United States.
        assertNotNull(cell(rooms, R.id.lbl_room_session_title, "Channel one"));
        // The country grid built above is tapped again, and its new intent is read by the list_of
        // below.
        cell(countries, R.id.lbl_country_name, "France").performClick();
        // No backend user is in France, so that browser's list is empty.
        assertEquals(0, list_of(room_instances_browser.class, R.id.rooms_grid).getAdapter().getItemCount());
    }
}
