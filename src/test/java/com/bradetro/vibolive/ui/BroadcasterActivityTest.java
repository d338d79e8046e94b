/*
 * Drives the broadcaster screen end to end under Robolectric, against a backend that is started
 * before each test. go_live takes a fresh install from the home screen's go-live button, through
 * the room setup screen, to a room the server has created. From there, one test plays a viewer
 * over a second socket and then closes the room to read the stats screen. Another suspends the
 * room from the backend, and a third takes a screenshot. Each step that moves to a new screen is
 * checked through next_screen's intent before that activity is built.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class BroadcasterActivityTest {

    /**
     * Application context shared by the tests to read and write the app's stored user values.
     */
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        // Runs before every test, so each test talks to a started backend.
        Backend.start();
    }

    /**
     * A new install whose user has agreed and has a nickname goes live from the home screen,
     * accepting live guests or not.
     */
    public static BroadcasterActivity go_live(boolean accept_live_guests) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        MainActivity main = MainActivityTest.start_the_app();
        // Both values are stored before the click, so the home screen's go-live path finds them
        // already set.
        helper_functions.set_live_broadcasting_agreement(c);
        helper_functions.set_my_nickname(c, "Ann");
        // Camera and microphone are granted up front so starting the stream does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        main.dv_main_go_live.performClick();
        // setup() takes the activity through create, start and resume, using the intent that the
        // go-live click produced.
        BroadcasterActivity b = Robolectric.buildActivity(BroadcasterActivity.class, next_screen()).setup().get();
        ((EditText) b.findViewById(R.id.txt_room_name)).setText("Evening songs");
        b.chk_accept_live_guests.setChecked(accept_live_guests);
        // The start click only asks for a room, so the method waits until the reply has filled
        // cur_room before handing the activity back.
        b.findViewById(R.id.dv_start_broacasting).performClick();
        await(() -> b.cur_room != null);
        return b;
    }

    private static String text_of(LinearLayout rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            s.append(((TextView) rows.getChildAt(i).findViewById(R.id.txt_comment_label)).getText()).append('\n');
        }
        return s.toString();
    }

    @Test
    public void a_broadcaster_is_joined_commented_and_gifted_then_closes_and_sees_the_stats() throws Exception {
        // The viewer's uid is registered before going live and is used only by the second socket
        // below.
        String viewer = BackendTest.register(c);
        BroadcasterActivity b = go_live(false);
        assertEquals("Evening songs", b.cur_room.room_title);
        assertEquals("Evening songs", helper_functions.get_my_room_name(c));
        // The stream address is r_i_down_pi with the room uid appended to it.
        assertEquals(b.cur_room.r_i_down_pi + b.cur_room.room_uid, b.mStreamer.getUrl());
        assertTrue(b.mStreamer.isStreaming());

        // Every socket message below carries both the room key and the instance id.
        String room = b.cur_room.room_uid, inst = b.cur_room.autocoding;
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // This socket collects only "room_ended" events into got.
        Socket other = BackendTest.connect(got, "room_ended");
        other.emit("join_room", new JSONObject().put("roomKey", room).put("uuid", viewer).put("inst_id", inst).put("joiner_name", "Bo"));
        other.emit("comment", new JSONObject().put("roomKey", room).put("text", "Hello Ann").put("sender", "Bo").put("uuid", viewer)
                .put("inst_id", inst).put("isb", 0).put("origin", "a"));
        other.emit("gift", new JSONObject().put("roomKey", room).put("senderId", viewer).put("giftId", "3").put("sender_name", "Bo")
                .put("giftCount", 1).put("inst_id", inst).put("gift_d_link", "http://media-server.example/ml_cdn/gifts/gift_3.png"));

        LinearLayout comments = b.findViewById(R.id.dv_comments_host);
        // text_of ends each row with a newline, so this waits for Bo's comment row and the gift
        // row that follows it, in that order.
        await(() -> text_of(comments).contains("Bo: Hello Ann\nBo: sent"));
        TextView room_balance = b.findViewById(R.id.lbl_room_balance);
        // A gift of 10 diamonds: the owner's share is half.
        await(() -> room_balance.getText().toString().equals("5"));
        // The stored coin balance matches the room's share of 5.
        assertEquals(5, helper_functions.get_my_coins_balance(c));

        View close = b.findViewById(R.id.img_stop_and_close);
        // Advances the main looper's fake clock by five seconds, after which the close button must
        // be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        Intent ended = next_screen();
        assertEquals(activity_vibo_broadcast_inst_ended.class.getName(), ended.getComponent().getClassName());
        activity_vibo_broadcast_inst_ended stats = Robolectric.buildActivity(activity_vibo_broadcast_inst_ended.class, ended).setup().get();
        TextView gifts = stats.findViewById(R.id.lbl_inst_gifts_count);
        await(() -> gifts.getText().toString().equals("1 Gifts"));
        assertEquals("1 Viewers", ((TextView) stats.findViewById(R.id.lbl_inst_viewers)).getText().toString());
        // One viewer (Bo), one gift, and the owner's 5 coins from it.
        assertEquals("5 Coins", ((TextView) stats.findViewById(R.id.lbl_inst_gained_coins_from_gifts)).getText().toString());
        // next yields the event name, a space, then the payload, which is empty here.
        assertEquals("room_ended ", BackendTest.next(got));
        // Closing the room also stops the streamer.
        assertFalse(b.mStreamer.isStreaming());
        other.disconnect();
    }

    @Test
    public void a_suspended_room_takes_its_broadcaster_to_the_suspension_screen() throws Exception {
        BroadcasterActivity b = go_live(false);
        Backend.suspend(b.cur_room.autocoding, "1");
        Intent banned = next_screen();
        assertEquals(activity_banned_from_admin_broadcaster.class.getName(), banned.getComponent().getClassName());
        // The suspension screen receives the room as the serializable extra "cur_room".
        assertEquals(b.cur_room.autocoding, ((Live_Room) banned.getSerializableExtra("cur_room")).autocoding);
        // A suspension stops the stream and finishes the broadcaster activity.
        assertFalse(b.mStreamer.isStreaming());
        assertTrue(b.isFinishing());
    }

    /**
     * Native graphics mode lets the screenshot produce a real bitmap whose size can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void the_screenshot_button_shows_the_captured_frame_until_closed() throws Exception {
        BroadcasterActivity b = go_live(false);
        b.findViewById(R.id.btn_screen_shot).performClick();
        Intent shot = next_screen();
        assertEquals(screen_shot_preview_dialog.class.getName(), shot.getComponent().getClassName());
        screen_shot_preview_dialog preview = Robolectric.buildActivity(screen_shot_preview_dialog.class, shot).setup().get();
        Bitmap frame = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.img_screen_shot)).getDrawable()).getBitmap();
        // The captured frame has the same width and height as the camera preview.
        assertEquals(b.camera_preview.getWidth(), frame.getWidth());
        assertEquals(b.camera_preview.getHeight(), frame.getHeight());
        preview.findViewById(R.id.btn_close).performClick();
        assertTrue(preview.isFinishing());
        // The room is closed at the end so the stream does not run past this test.
        b.findViewById(R.id.img_stop_and_close).performClick();
    }
}
