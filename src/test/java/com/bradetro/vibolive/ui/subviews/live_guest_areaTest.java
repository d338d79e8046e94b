/*
 * Tests the live-guest slots of a room in the simulated runtime against the backend. Most tests
 * start with watch: Bo owns a room that accepts guests, and his socket queues the events the room
 * sends him as "event payload" strings. The app's user may spend some diamonds first, then opens
 * the room from the feed, so his balance reads 1000 minus what he spent. A request goes from a tap
 * on a slot, through a confirming dialog, to a "~"-separated string reaching Bo. Bo answers with
 * the fields rebuilt by answer, and once accepted the app publishes through a
 * Mini_BroadcasterViewController placed in the slot. Other tests watch another user's guest, act
 * as the owner, and check charging and the recharge route.
 */
package com.bradetro.vibolive.ui.subviews;

import static com.bradetro.vibolive.ui.BroadcasterActivityTest.go_live;
import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.owners;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static com.bradetro.vibolive.ui.my_profile_viewTest.find;
import static com.bradetro.vibolive.ui.my_profile_viewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.AudienceActivity;
import com.bradetro.vibolive.ui.AudienceActivityTest;
import com.bradetro.vibolive.ui.BroadcasterActivity;
import com.bradetro.vibolive.ui.LiveOverlayViewController;
import com.bradetro.vibolive.ui.MainActivity;
import com.bradetro.vibolive.ui.mini_widgets.Mini_AudienceViewController;
import com.bradetro.vibolive.ui.mini_widgets.Mini_BroadcasterViewController;
import com.bradetro.vibolive.ui.popup_live_guest_invitation_confirmer;
import com.bradetro.vibolive.ui.popup_recharge_coins_diamonds_confirmation;
import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class live_guest_areaTest {

    /**
     * These are the request's field names in the order of its "~"-separated string; answer pairs
     * each name with the value at the same index, so this order must match the string.
     */
    private static final String[] FIELDS = {"req_autocoding", "fuuid", "furmk", "fudiambal", "tinstid", "tinstrmk",
            "inst_req_diam", "lg_req_index", "req_type", "tinstowneruuid", "fu_name"};
    private final Context c = RuntimeEnvironment.getApplication();
    /** Bo owns the room the app's user watches; his socket queues what the room hears. */
    private final BlockingQueue<String> bo_got = new LinkedBlockingQueue<>();
    /**
     * Bo's socket, instance code, uid and room uid, set by watch or by the owner test and read by
     * answer, request_of and the assertions.
     */
    private Socket bo_socket;
    private String inst, bo, bo_room;

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @After
    public void end_the_rooms() {
        AudienceActivityTest.leave_the_rooms();
    }

    /**
     * Bo's room accepts live guests; the app's user, who has spent some of his diamonds, opens it
     * from the live feed and the overlay loads his balance.
     */
    private live_guest_area watch(int spent) throws Exception {
        // The stored uid and room uid are Bo's right after room_of_another_user, so they are read
        // before start_the_app; the tests read the same getters for the app's user once it has
        // started.
        inst = room_of_another_user(c, "Bo", "Guests welcome", "2", "", "1");
        bo = helper_functions.get_current_uid(c);
        bo_room = helper_functions.get_current_room_uid(c);
        // The newest owner socket is the one opened for this room.
        bo_socket = owners.get(owners.size() - 1);
        for (String event : new String[]{"live_guest_req_cnf", "brd_uact_mini", "g_klld_and_closed", "room_bal_val"}) {
            // Each event is queued as its name, a space and its first argument, the form
            // BackendTest.next returns and the prefix checks expect.
            bo_socket.on(event, a -> bo_got.add(event + " " + a[0]));
        }
        MainActivity main = start_the_app();
        if (spent > 0) {
            // A gift from the app's user into Bo's room, sent on a separate socket with gift "1"
            // and count spent, must lower his server balance by exactly spent, which the wait
            // below checks.
            Socket elsewhere = BackendTest.connect(new LinkedBlockingQueue<>());
            elsewhere.emit("gift", new JSONObject().put("roomKey", bo_room).put("senderId", helper_functions.get_current_uid(c))
                    .put("giftId", "1").put("giftCount", spent).put("inst_id", inst));
            await(() -> diamonds_on_server() == 1000 - spent);
            elsewhere.disconnect();
        }
        AudienceActivity a = AudienceActivityTest.watch(main, "Guests welcome");
        LiveOverlayViewController overlay = a.findViewById(R.id.interaction_overlay);
        TextView diamonds = a.findViewById(R.id.lbl_my_diamonds_balance);
        // Waits for the overlay to show the reduced balance, for example 100 after spending 900,
        // so the price check on a slot uses it.
        await(() -> diamonds.getText().toString().equals(String.valueOf(1000 - spent)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.live_guest_area).getVisibility());
        return overlay.dv_live_guests_ctrl;
    }

    /**
     * Asks the server to refresh the stored balance and returns the stored value; callers await it
     * or assert on it after the change has settled.
     */
    private int diamonds_on_server() {
        helper_functions.get_my_diamonds_balance_from_server(c);
        return helper_functions.get_my_diamonds_balance(c);
    }

    /** Taps the slot and says yes; returns the request's fields as Bo gets them. */
    private String[] ask(View slot) throws Exception {
        // With enough diamonds, a tap opens a dialog that names the 100-diamond price, and
        // pressing its positive button sends the request to Bo.
        slot.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Joining as a live guest costs 100 diamonds. Send the request?", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        String request = BackendTest.next(bo_got);
        assertTrue(request, request.startsWith("live_guest_req_cnf "));
        // A split limit of -1 keeps trailing empty fields, so the array stays as long as FIELDS
        // and answer can read every index.
        return request.substring("live_guest_req_cnf ".length()).split("~", -1);
    }

    private static JSONObject answer(String[] request) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < FIELDS.length; i++) o.put(FIELDS[i], request[i]);
        return o;
    }

    /** The app's user asks for slot 1 and Bo accepts him: he publishes there. */
    private Mini_BroadcasterViewController guest(live_guest_area area) throws Exception {
        // Bo accepts the request exactly as sent. The guest view is ready once it exists and its
        // streamer is publishing, and it must sit in slot 1.
        bo_socket.emit("live_guest_req_cnf_accepted", answer(ask(area.dv_guest_1)));
        await(() -> area.broad_VC != null && streamer(area.broad_VC).isStreaming());
        assertSame(area.dv_guest_1, area.broad_VC.getParent());
        return area.broad_VC;
    }

    /** The guest view's publisher (a stand-in that tells its URL and state). */
    private static KSYStreamer streamer(Mini_BroadcasterViewController guest) {
        // Reads the private mStreamer field by reflection, and any reflection failure becomes an
        // AssertionError that fails the test.
        try {
            Field f = Mini_BroadcasterViewController.class.getDeclaredField("mStreamer");
            f.setAccessible(true);
            return (KSYStreamer) f.get(guest);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds a request as another viewer would send it: balance 1000, price "100", the given slot,
     * type "audience" and an empty location.
     */
    private JSONObject request_of(String uid, String room, String name, String slot) throws Exception {
        return new JSONObject().put("fuuid", uid).put("furmk", room).put("fudiambal", 1000).put("tinstid", inst)
                .put("tinstowneruuid", bo).put("tinstrmk", bo_room).put("inst_req_diam", "100").put("lg_req_index", slot)
                .put("req_type", "audience").put("fu_name", name).put("lat", "").put("lng", "");
    }

    @Test
    public void a_viewer_with_just_the_price_asks_for_a_slot_is_rejected_then_accepted_publishes_and_is_closed_by_the_owner() throws Exception {
        // Spending 900 leaves exactly 100, the price, so the request is allowed.
        live_guest_area area = watch(900);
        String me = helper_functions.get_current_uid(c), my_room = helper_functions.get_current_room_uid(c);
        String[] request = ask(area.dv_guest_1);
        // Fields 1 to 9 are the user's uid and room, his balance of 100, Bo's instance and room,
        // the price of 100, slot 1, "audience" and Bo's uid; field 0 and the name are not
        // compared.
        assertEquals(me + "~" + my_room + "~100~" + inst + "~" + bo_room + "~100~1~audience~" + bo,
                String.join("~", Arrays.copyOfRange(request, 1, 10)));
        bo_socket.emit("live_guest_req_cnf_rejected", answer(request));
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && c.getString(R.string.str_live_guest_request_rejected)
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        // After the rejection the slot's record is still empty, so nothing was held for the user.
        assertEquals("", area.obj_guest_1);

        Mini_BroadcasterViewController guest = guest(area);
        KSYStreamer streamer = streamer(guest);
        // The guest publishes to the local RTMP server under his own room uid.
        assertEquals("rtmp://127.0.0.1/live/" + my_room, streamer.getUrl());
        // The slot record now holds the guest's room code, and the slot's empty-state view is
        // hidden.
        assertEquals(guest.cur_room.autocoding, area.obj_guest_1);
        assertEquals(View.GONE, area.dv_guest_1_inner.getVisibility());

        // Bo closes his guest: the slot frees and the app stops publishing.
        bo_socket.emit("g_klld", new JSONObject().put("roomKey", bo_room).put("uuid", bo).put("inst_id", guest.cur_room.autocoding));
        await(() -> area.obj_guest_1.isEmpty());
        assertEquals(View.VISIBLE, area.dv_guest_1_inner.getVisibility());
        // After Bo's close, the streamer neither streams nor previews the camera.
        assertFalse(streamer.isStreaming() || streamer.isCameraPreviewing());
    }

    @Test
    public void the_guest_switches_camera_turns_video_off_and_on_mutes_and_closes_and_is_then_never_charged() throws Exception {
        live_guest_area area = watch(0);
        Mini_BroadcasterViewController guest = guest(area);
        KSYStreamer streamer = streamer(guest);
        guest.findViewById(R.id.btn_mini_switch_cam).performClick();
        // One tap switches the streamer's camera to the back one.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, streamer.getCameraFacing());

        guest.findViewById(R.id.btn_mini_remove_video).performClick();
        assertTrue(streamer.isAudioOnly());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.img_audio_only_gif).getVisibility());
        // Turning video off tells the room "vd_off" together with slot index 1 and Bo's room key.
        JSONObject off = new JSONObject(BackendTest.next(bo_got).replace("brd_uact_mini ", ""));
        assertEquals("vd_off|1|" + bo_room, off.getString("uact") + "|" + off.getString("gst_indx") + "|" + off.getString("roomKey"));
        guest.findViewById(R.id.btn_mini_remove_video).performClick();
        assertFalse(streamer.isAudioOnly());
        assertEquals(View.GONE, guest.findViewById(R.id.img_audio_only_gif).getVisibility());
        // Turning video back on shows the camera again and sends "vd_on".
        assertEquals("vd_on", new JSONObject(BackendTest.next(bo_got).replace("brd_uact_mini ", "")).getString("uact"));

        guest.findViewById(R.id.btn_mini_mute_sound).performClick();
        assertTrue(streamer.isAudioMuted());

        guest.findViewById(R.id.dv_close_window).performClick();
        // Mute told the room nothing: the next it hears is the guest's end.
        assertEquals("g_klld_and_closed " + guest.cur_room.autocoding, BackendTest.next(bo_got));
        // Closing empties slot 1 and detaches the guest view from it.
        await(() -> area.obj_guest_1.isEmpty() && guest.getParent() == null);
        assertFalse(streamer.isStreaming());

        // Past the minimum seconds nothing is redeemed for the closed guest.
        Thread.sleep(65_000);
        // After 65 real seconds the closed guest has paid nothing: the server balance is still
        // 1000, and Bo heard no room balance event.
        assertEquals(1000, diamonds_on_server());
        assertFalse(bo_got.toString(), bo_got.toString().contains("room_bal_val"));
    }

    @Test
    public void after_the_minimum_seconds_the_guest_is_charged_once_and_the_room_balance_and_an_alert_show() throws Exception {
        live_guest_area area = watch(0);
        Mini_BroadcasterViewController guest = guest(area);
        LiveOverlayViewController overlay = area.cur_overlay;
        String redeemed = c.getString(R.string.str_active_guest_live_session_redeemed);
        // The redeem timer counts real seconds (a java.util.Timer).
        await(() -> find(overlay.getRootView(), redeemed) != null, 75);
        // The room balance reads 50, and the user's balance is 900 both locally and on the server,
        // so the 100-diamond price was taken once.
        await(() -> overlay.lbl_room_balance.getText().toString().equals("50"));
        assertEquals(900, helper_functions.get_my_diamonds_balance(c));
        assertEquals(900, diamonds_on_server());
        // Closes the guest so publishing stops before the rooms are left.
        guest.findViewById(R.id.dv_close_window).performClick();
    }

    @Test
    public void a_viewer_sees_another_users_guest_play_go_audio_only_and_stop_when_he_leaves() throws Exception {
        // Cy is registered first and his ids are read at once; watch then sets up Bo and the app's
        // user.
        String cy = BackendTest.register(c), cy_room = helper_functions.get_current_room_uid(c);
        live_guest_area area = watch(0);
        Socket cy_socket = BackendTest.connect(new LinkedBlockingQueue<>());
        cy_socket.emit("join_room", new JSONObject().put("roomKey", bo_room).put("uuid", cy).put("inst_id", inst).put("joiner_name", "Cy"));
        cy_socket.emit("live_guest_req", request_of(cy, cy_room, "Cy", "2"));
        // The next item on Bo's queue is Cy's request, and Bo accepts it unchanged.
        bo_socket.emit("live_guest_req_cnf_accepted", answer(BackendTest.next(bo_got).replace("live_guest_req_cnf ", "").split("~", -1)));

        await(() -> area.playVC != null);
        Mini_AudienceViewController player = area.playVC;
        KSYTextureView video = player.findViewById(R.id.mini_video_view);
        // Cy's guest appears to the app's user as a player in slot 2, playing from Cy's room uid.
        assertSame(area.dv_guest_2, player.getParent());
        assertEquals("rtmp://127.0.0.1/live/" + cy_room, video.getDataSource());
        assertTrue(video.isPlaying());
        // A viewer cannot close another user's guest, so the close button is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.dv_close_window).getVisibility());

        View audio_only = player.findViewById(R.id.img_audio_only_gif);
        // One JSONObject is reused, and each put of "uact" replaces the previous value before it
        // is sent.
        JSONObject uact = new JSONObject().put("roomKey", bo_room).put("uuid", cy).put("gst_indx", "2").put("r_inst", inst);
        cy_socket.emit("brd_uact_mini", uact.put("uact", "vd_off"));
        await(() -> audio_only.getVisibility() == View.VISIBLE);
        cy_socket.emit("brd_uact_mini", uact.put("uact", "vd_on"));
        await(() -> audio_only.getVisibility() == View.GONE);

        cy_socket.emit("g_klld", new JSONObject().put("roomKey", bo_room).put("uuid", cy).put("inst_id", player.cur_room.autocoding));
        // When Cy ends his guest, slot 2 empties, the player is detached and its video stops.
        await(() -> area.obj_guest_2.isEmpty() && player.getParent() == null);
        assertFalse(video.isPlaying());
        cy_socket.disconnect();
    }

    @Test
    public void the_owner_rejects_then_accepts_a_request_and_closes_the_guest_with_a_reason() throws Exception {
        // Dan is registered and his room uid read before the app's user goes live, since his ids
        // are needed for the request.
        String dan = BackendTest.register(c), dan_room = helper_functions.get_current_room_uid(c);
        BroadcasterActivity b = go_live(true);
        LiveOverlayViewController overlay = b.findViewById(R.id.interaction_overlay);
        inst = overlay.cur_room.autocoding;
        bo = overlay.cur_room.uuid;
        bo_room = overlay.cur_room.room_uid;
        BlockingQueue<String> dan_got = new LinkedBlockingQueue<>();
        // Dan's socket queues only the two events that the owner's answers send him.
        Socket dan_socket = BackendTest.connect(dan_got, "live_guest_req_cnf_rej", "start_live_guest_on_room");
        dan_socket.emit("join_room", new JSONObject().put("roomKey", bo_room).put("uuid", dan).put("inst_id", inst).put("joiner_name", "Dan"));

        dan_socket.emit("live_guest_req", request_of(dan, dan_room, "Dan", "1"));
        popup_live_guest_invitation_confirmer popup = Robolectric.buildActivity(popup_live_guest_invitation_confirmer.class, next_screen()).setup().get();
        assertEquals("Dan wants to join your live as a guest.", ((TextView) popup.findViewById(R.id.lbl_invitation_details)).getText().toString());
        popup.findViewById(R.id.btn_reject).performClick();
        // The rejection Dan gets is a number followed by his room, the instance and Bo's room,
        // joined by "~".
        assertTrue(BackendTest.next(dan_got).matches("live_guest_req_cnf_rej \\d+~" + dan_room + "~" + inst + "~" + bo_room));

        dan_socket.emit("live_guest_req", request_of(dan, dan_room, "Dan", "1"));
        // The second request opens a new confirmer, and accepting it starts Dan's guest in the
        // room.
        Robolectric.buildActivity(popup_live_guest_invitation_confirmer.class, next_screen()).setup().get()
                .findViewById(R.id.btn_accept).performClick();
        assertTrue(BackendTest.next(dan_got).startsWith("start_live_guest_on_room "));
        live_guest_area area = overlay.dv_live_guests_ctrl;
        await(() -> area.playVC != null);
        Mini_AudienceViewController player = area.playVC;
        KSYTextureView video = player.findViewById(R.id.mini_video_view);
        assertEquals("rtmp://127.0.0.1/live/" + dan_room, video.getDataSource());
        String guest_inst = player.cur_room.autocoding;

        player.findViewById(R.id.dv_close_window).performClick();
        // Closing a guest as the owner asks for a reason. Choosing "Time is up" sends a report
        // with reason "3" against the guest's instance, and the test waits for that report to
        // arrive.
        tap("Time is up");
        await(() -> area.obj_guest_1.isEmpty() && player.getParent() == null);
        assertFalse(video.isPlaying());
        await(() -> Backend.reports().stream().anyMatch(r -> "rpt_a_lve_gust_rsn".equals(r.get("kind"))
                && "3".equals(r.get("rsn")) && guest_inst.equals(r.get("r_inst"))));
        dan_socket.disconnect();
    }

    @Test
    public void a_viewer_short_of_the_price_is_sent_to_recharge_and_requests_nothing() throws Exception {
        // Spending 901 leaves 99, one diamond short of the 100 price.
        live_guest_area area = watch(901);
        area.dv_guest_2.performClick();
        Intent recharge = next_screen();
        assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), recharge.getComponent().getClassName());
        assertEquals("A live guest request needs 100 diamonds. Recharge to send it.", recharge.getStringExtra("popup_details"));
        assertEquals("audience_act", recharge.getStringExtra("ref_source"));
        // No MaterialDialog was shown, so the confirm step was never reached and no request was
        // sent.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }
}
