/*
 * Runs the audience side of a live room against the local Backend. A room is created through
 * Featured_ViewTest's helper, the app is started, its feed cell is tapped, and AudienceActivity is
 * built from the intent that tap started. The tests play, mute, swipe and leave the room, follow
 * the owner after the room ends, follow a suspension, and report a screenshot. BackendTest sockets
 * act as other viewers. After each test, leave_the_rooms releases the static sockets and timers,
 * so they do not carry over into later tests.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.cell;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static com.bradetro.vibolive.ui.my_profile_viewTest.text;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.featured.Featured_ViewTest;
import com.ksyun.media.player.KSYMediaPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @After
    public void end_the_rooms() {
        leave_the_rooms();
    }

    /**
     * The rooms end, and the app leaves what its last watched room and broadcast leave behind:
     * their sockets (each holds one of the few connections a host gets) and the loading hearts,
     * whose animations would move the clock of the tests that follow (AudienceActivity stops
     * both when it is destroyed, which these tests mostly leave undone).
     */
    public static void leave_the_rooms() {
        Featured_ViewTest.end_rooms();
        // curInstance is null when this test watched no room.
        if (AudienceActivity.curInstance != null) {
            // off removes every listener before disconnecting, so no handler of the old screen
            // runs on events that arrive while the socket closes.
            AudienceActivity.mSocket.off();
            AudienceActivity.mSocket.disconnect();
            AudienceActivity.curInstance.loading_hearts_floating_timer.cancel();
            // Clearing the static reference keeps the next cleanup from acting on a screen that
            // has already been let go.
            AudienceActivity.curInstance = null;
        }
        if (BroadcasterActivity.mSocket != null) BroadcasterActivity.mSocket.disconnect();
    }

    public static AudienceActivity watch(String title) throws Exception {
        return watch(start_the_app(), title);
    }

    /**
     * The started app's user taps the room in the home screen's live feed and watches it, having
     * let the app read the pictures (for the screenshot notice) as the room asks.
     */
    public static AudienceActivity watch(MainActivity main, String title) throws Exception {
        // The permission is granted on the application, so the room's check passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        RecyclerView feed = main.findViewById(R.id.grd_home_live_feeds);
        // The feed fills from the server asynchronously, so the cell is looked up only after items
        // arrive.
        await(() -> feed.getAdapter().getItemCount() > 0);
        View room = cell(feed, R.id.lbl_room_session_title, title);
        // A tap within 1.5 s of the device's start is taken for a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        room.performClick();
        // Under Robolectric the tap only records the started intent. next_screen takes that
        // intent, and setup takes the screen built from it through to resumed.
        watched = Robolectric.buildActivity(AudienceActivity.class, next_screen()).setup();
        return watched.get();
    }

    /** The last watched room's screen, to take it through the rest of its life. */
    static ActivityController<AudienceActivity> watched;

    /** Another viewer's app in the room, queueing who joins and leaves. */
    private static Socket viewer_in(String room, String inst, BlockingQueue<String> got) throws Exception {
        // Queues every room_joined and room_unjoined event this socket receives. The first queued
        // event is taken off before returning, so the next one the test reads comes after this
        // viewer's join.
        Socket other = BackendTest.connect(got, "room_joined", "room_unjoined");
        other.emit("join_room", new JSONObject().put("roomKey", room).put("uuid", "cy").put("inst_id", inst).put("joiner_name", "Cy"));
        BackendTest.next(got);
        return other;
    }

    /**
     * Dispatches a horizontal drag of dx over 40 ms as a real touch would arrive. The main looper
     * then runs one second ahead so that posted work and animations finish.
     */
    private static void swipe(View view, float dx) {
        long t = 1000;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 300 + dx, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void a_viewer_joins_plays_mutes_swipes_the_overlay_and_leaves() throws Exception {
        // inst identifies this run of the room, and room is its key; the other viewer joins with
        // both before the app does.
        String inst = room_of_another_user(c, "Bo", "Morning run", "", "");
        String room = helper_functions.get_current_room_uid(c);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        Socket other = viewer_in(room, inst, got);
        AudienceActivity a = watch("Morning run");
        String me = helper_functions.get_current_uid(c);
        // The other viewer's queue must show the app's own join, carrying the app's uid.
        String joined = BackendTest.next(got);
        assertTrue(joined, joined.startsWith("room_joined") && joined.contains(me));
        // The player's source is the local RTMP path ending in the room key.
        assertEquals("rtmp://127.0.0.1/live/" + room, a.mVideoView.getDataSource());
        // Once playback starts the loading overlay is removed from the layout rather than hidden,
        // so the test waits for findViewById to return null.
        await(() -> a.findViewById(R.id.dv_room_loading_main_container) == null);
        assertEquals("Playing", text(a, R.id.lbl_current_room_status));
        assertEquals("Morning run", text(a, R.id.txt_room_name));
        assertTrue(a.mVideoView.isPlaying());

        // The sound button toggles: the first tap mutes and swaps the icon to sound_off, and the
        // second tap unmutes.
        a.btn_sound_on_off.performClick();
        assertTrue(a.mVideoView.isPlayerMuted());
        assertEquals(R.mipmap.sound_off, shadowOf(a.btn_sound_on_off.getDrawable()).getCreatedFromResId());
        a.btn_sound_on_off.performClick();
        assertFalse(a.mVideoView.isPlayerMuted());

        // A touch on the overlay closes the gift picker; a swipe right hides the overlay, left on the video brings it back.
        a.findViewById(R.id.btn_send_gift).performClick();
        View picker = a.findViewById(R.id.dv_gift_selection_overlay);
        assertEquals(View.VISIBLE, picker.getVisibility());
        swipe(a.interaction_overlay, 250);
        assertEquals(View.GONE, picker.getVisibility());
        assertEquals(View.GONE, a.interaction_overlay.getVisibility());
        // The swipe back goes to the video view because the overlay is now gone.
        swipe(a.mVideoView, -250);
        assertEquals(View.VISIBLE, a.interaction_overlay.getVisibility());

        // The close button shows once the room's countdown is over.
        View close = a.findViewById(R.id.img_stop_and_close);
        // Five seconds of main-looper time are enough to run the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing sends the leave that the other viewer sees, and stops the player before the
        // screen finishes.
        String left = BackendTest.next(got);
        assertTrue(left, left.startsWith("room_unjoined") && left.contains(me));
        assertFalse(a.mVideoView.isPlaying());
        assertTrue(a.isFinishing());
        // The other viewer's socket is closed here, because leave_the_rooms handles only the app's
        // own sockets.
        other.disconnect();
    }

    @Test
    public void an_audio_only_room_drops_the_loading_screen_at_once_and_the_status_follows_the_player() throws Exception {
        String inst = room_of_another_user(c, "Bo", "Radio", "", "");
        // Before anyone watches, a separate socket sends the mvd_off user action for this run, so
        // the room has no video from the start. The half-second sleep gives the server time to
        // handle it before the app reads the room.
        BackendTest.connect(new LinkedBlockingQueue<>()).emit("brd_uact", new JSONObject().put("roomKey", helper_functions.get_current_room_uid(c))
                .put("uuid", helper_functions.get_current_uid(c)).put("uact", "mvd_off").put("r_inst", inst));
        Thread.sleep(500);
        AudienceActivity a = watch("Radio");
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_audio_only_gif).getVisibility());
        // With no video there is nothing to load, so the loading overlay is already gone right
        // after setup.
        assertEquals(null, a.findViewById(R.id.dv_room_loading_main_container));

        // Each info code goes straight to the screen's info listener, with no player behind it.
        // After each one, the status label must read the text at the same index.
        int[] infos = {KSYMediaPlayer.MEDIA_INFO_BUFFERING_START, KSYMediaPlayer.MEDIA_INFO_BUFFERING_END, 10002, 50001};
        String[] shown = {"Buffering", "Playing", "Loading", "Reloaded"};
        for (int i = 0; i < infos.length; i++) {
            a.mOnInfoListener.onInfo(null, infos[i], 0);
            assertEquals(shown[i], text(a, R.id.lbl_current_room_status));
        }
    }

    @Test
    public void a_room_its_owner_ends_shows_the_ended_screen_where_the_viewer_follows_the_owner() throws Exception {
        String inst = room_of_another_user(c, "Bo", "Morning run", "", "");
        AudienceActivity a = watch("Morning run");
        String me = helper_functions.get_current_uid(c);
        // Ending the room while it is watched makes the screen open the ended screen with this
        // run's id, finish, and stop the player.
        Featured_ViewTest.end_rooms();
        Intent ended = next_screen();
        assertEquals(audience_broadcasting_inst_ended.class.getName(), ended.getComponent().getClassName());
        assertEquals(inst, ended.getStringExtra("str_room_inst_autocoding"));
        assertTrue(a.isFinishing());
        assertFalse(a.mVideoView.isPlaying());

        audience_broadcasting_inst_ended screen = Robolectric.buildActivity(audience_broadcasting_inst_ended.class, ended).setup().get();
        // The ended screen loads the room's details from the server, so the test waits for its
        // labels. The name label shows the room title here.
        await(() -> text(screen, R.id.lbl_profile_name).equals("Morning run"));
        assertEquals("1 Viewers", text(screen, R.id.lbl_inst_viewers));
        View follow = screen.findViewById(R.id.dv_follow_me);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Tapping follow hides the button once the server answers. The server is then asked
        // directly whether the viewer now follows the owner of this run, and must answer y.
        follow.performClick();
        await(() -> follow.getVisibility() == View.GONE);
        assertEquals("y", post(me, "rooms/check_if_m_following_z_user", "r_inst_id", inst));
    }

    @Test
    public void an_ended_room_once_its_screen_is_gone_lets_go_of_its_socket_and_timers() throws Exception {
        room_of_another_user(c, "Bo", "Morning run", "", "");
        AudienceActivity a = watch("Morning run");
        Featured_ViewTest.end_rooms();
        next_screen();
        // The rest of the screen's life runs on the controller that watch kept. Destroying it is
        // what must release the socket and the timers.
        watched.pause().stop().destroy();
        assertFalse(AudienceActivity.mSocket.connected());
        // A cancelled timer takes no more tasks: the loading hearts' and the overlay's snapshots'.
        for (Timer t : new Timer[]{a.loading_hearts_floating_timer, ReflectionHelpers.getField(a.interaction_overlay, "myTimer")}) {
            // myTimer is private to the overlay, so it is read by reflection.
            assertThrows(IllegalStateException.class, () -> t.schedule(new TimerTask() { public void run() {} }, 0));
        }
    }

    @Test
    public void a_suspended_room_takes_its_viewer_to_the_suspension_screen() throws Exception {
        String inst = room_of_another_user(c, "Bo", "Morning run", "", "");
        AudienceActivity a = watch("Morning run");
        // Suspending this run on the server moves the viewer to the suspension screen, carrying
        // the run's id.
        Backend.suspend(inst, "1");
        Intent banned = next_screen();
        assertEquals(activity_banned_from_admin_audience.class.getName(), banned.getComponent().getClassName());
        assertEquals(inst, banned.getStringExtra("str_room_inst_autocoding"));
        assertTrue(a.isFinishing());
        activity_banned_from_admin_audience screen = Robolectric.buildActivity(activity_banned_from_admin_audience.class, banned).setup().get();
        // The suspension screen also shows the room title once its data arrives from the server.
        await(() -> text(screen, R.id.lbl_profile_name).equals("Morning run"));
    }

    @Test
    public void a_screenshot_of_the_room_is_reported_to_the_server() throws Exception {
        String inst = room_of_another_user(c, "Bo", "Morning run", "", "");
        // The uid read before watching is the one the report must name as the target. The one read
        // after watching is the one it must name as the reporter.
        String owner = helper_functions.get_current_uid(c);
        // The device's media store, where a screenshot lands as a new image.
        MatrixCursor images = new MatrixCursor(new String[]{"_id", "_display_name", "_data"});
        // Every query gets the images newest first, with the values in each row placed in the
        // order _id, _display_name, _data.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor copy = new MatrixCursor(columns);
                for (images.moveToLast(); !images.isBeforeFirst(); images.moveToPrevious()) {
                    copy.addRow(new Object[]{images.getLong(0), images.getString(1), images.getString(2)});
                }
                return copy;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        watch("Morning run");
        // To anything watching the images uri, adding a row and sending a change notice looks like
        // a new screenshot arriving.
        images.addRow(new Object[]{1L, "Screenshot_20261217.png", "/sdcard/Pictures/Screenshots/Screenshot_20261217.png"});
        c.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        String me = helper_functions.get_current_uid(c);
        // The report list is polled until a screenshot report from the viewer appears. The first
        // such report must name this run and its owner.
        await(() -> {
            for (Map<String, String> r : Backend.reports()) {
                if (r.get("kind").equals("a_a_sc_trans") && r.get("usrid").equals(me)) {
                    return r.get("r_inst_id").equals(inst) && r.get("t_usrid").equals(owner);
                }
            }
            return false;
        });
    }
}
