/*
 * Robolectric tests of live_call_main, the random one-to-one call screen, against the local
 * backend. Each Partner is another user run by the test over his own socket: he creates a call
 * room, then records the events he gets in a queue, which hears reads in arrival order. The app
 * user reaches the call screen from pre_live_call_mainTest's setup screen. The tests check the
 * offer and the join, chat, gifts, media switches, reports, skipping, the filtering of events by
 * link and room, suspension, and that nothing is sent before a partner joins. Partner sockets and
 * the app's static socket are closed after each test.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.another_user;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static server.BackendTest.next;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class live_call_mainTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * sockets.
     */
    private final List<Socket> sockets = new ArrayList<>();

    /** Another user, waiting in a random call of his own: a socket and HTTP client of the test. */
    class Partner {
        /**
         * uid and room_uid come from another_user; inst is the instance id the backend gives his
         * call room.
         */
        String name, uid, room_uid, inst;
        Socket socket;
        BlockingQueue<String> got = new LinkedBlockingQueue<>();

        Partner(String name) throws Exception {
            this.name = name;
            // These end point calls run on the shared context before each partner is made.
            helper_functions.manage_my_bc_end_points(c);
            helper_functions.manage_my_dc_end_points(c);
            String[] user = another_user(name);
            uid = user[0];
            room_uid = user[1];
            // Only the listed events are queued; any other event never reaches hears.
            socket = BackendTest.connect(got, "dc_room_created", "dc_room_joined", "dc_room_unjoined", "dc_room_ended", "comment", "gift", "dc_brd_odio_only", "room_suspended");
            sockets.add(socket);
            socket.emit("create_dc_room", new JSONObject().put("uuid", uid).put("key", room_uid).put("r_aud_oly", "0"));
            // The partner waits in his call room from here on, so a call screen opened later can
            // be offered him.
            inst = next(got).replace("dc_room_created ", "");
        }

        /** What his call screen sends: room key, uid, link, his instance, mine. */
        JSONObject five(String room_key, String link, String other_inst) throws Exception {
            // mine_r_inst_id is always his own instance; the caller picks the other instance.
            return new JSONObject().put("roomKey", room_key).put("uuid", uid).put("lnk_id", link).put("mine_r_inst_id", inst).put("othe_r_inst_id", other_inst);
        }

        void says(String room_key, String link, String text) throws Exception {
            // isb 0 marks a plain comment; the floating message in the first test arrives with isb
            // 1.
            socket.emit("comment", new JSONObject().put("roomKey", room_key).put("text", text).put("sender", name).put("uuid", uid).put("isb", 0).put("lnk_id", link).put("origin", "c"));
        }

        /** The next event he gets, as its payload. */
        JSONObject hears(String event) throws Exception {
            // Each queued event is "name payload", so a different event at the head of the queue
            // fails the assert; calls must follow the order events arrive.
            String got_event = next(got);
            assertEquals(event, got_event.split(" ")[0]);
            // The payload starts one character past the name: for "gift {...}" that is index 5.
            return new JSONObject(got_event.substring(event.length() + 1));
        }
    }

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @After
    public void hang_up() {
        for (Socket s : sockets) s.disconnect();
        // The setup screen's socket is static and stays null when no test opened that screen.
        if (pre_live_call_main.mSocket != null) pre_live_call_main.mSocket.disconnect();
    }

    /** From the home screen: random call, start, the call screen. */
    private static live_call_main call() throws Exception {
        // The start tap starts the call screen's intent, which next_screen then returns.
        pre_live_call_mainTest.open_random_call().dv_start_broacasting.performClick();
        return Robolectric.buildActivity(live_call_main.class, next_screen()).setup().get();
    }

    private static void offered(live_call_main call, String name) throws Exception {
        // The confirmation panel is checked with the name, since it is shown again with "..."
        // while looking for someone.
        await(() -> call.dv_request_confirmation.getVisibility() == View.VISIBLE && call.lbl_user_name.getText().toString().equals(name));
    }

    /**
     * One line per shown comment, each ending in '\n'; an empty string means no comments.
     */
    private static String comments(live_call_main call) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < call.dv_comments_host.getChildCount(); i++) {
            all.append(((TextView) call.dv_comments_host.getChildAt(i).findViewById(R.id.txt_comment_label)).getText()).append('\n');
        }
        return all.toString();
    }

    /**
     * The text is put in the chat field, then sent with the send button as a user would.
     */
    private static void say(live_call_main call, String text) {
        call.txt_audience_interaction_chat.setText(text);
        call.btn_send_chat.performClick();
    }

    @Test
    public void two_users_find_each_other_and_talk_send_gifts_and_skip() throws Exception {
        // Bo waits before the call screen opens, so he is the partner it is offered.
        Partner bo = new Partner("Bo");
        live_call_main call = call();
        offered(call, "Bo");
        assertEquals("Start a call with Bo?", call.lbl_confirmation_dialog_text.getText().toString());
        assertTrue(call.lbl_user_country_age.getText().toString().startsWith("US, "));

        // Accepting joins Bo's room: his socket gets dc_room_joined with the new link id and his
        // own instance as the other one.
        call.btn_yes.performClick();
        JSONObject joined = bo.hears("dc_room_joined");
        String link = joined.getString("lnk_id");
        assertEquals(bo.inst, joined.getString("othe_r_inst_id"));
        // The player pulls Bo's stream: the local stream base followed by his room uid.
        assertEquals("rtmp://127.0.0.1/live/" + bo.room_uid, call.dv_player_view.getDataSource());
        assertEquals(View.GONE, call.dv_request_confirmation.getVisibility());
        assertEquals(View.VISIBLE, call.dv_skip_to_next.getVisibility());

        say(call, "hello");
        assertEquals("hello", bo.hears("comment").getString("text"));
        bo.says(bo.room_uid, link, "hi Ann");
        // Bo's own comment comes back to him as well, so his queue has it next.
        assertEquals("hi Ann", bo.hears("comment").getString("text"));
        // Both lines appear in the order sent, under my nickname and his.
        await(() -> comments(call).equals("Ann: hello\nBo: hi Ann\n"));

        call.btn_chat_once_floating_msg.performClick();
        say(call, "wow");
        assertEquals(1, bo.hears("comment").getInt("isb"));
        // The floating message costs 50 diamonds, from the 1000 the last test shows before any
        // spending to 950.
        assertEquals(950, helper_functions.get_my_diamonds_balance(c));

        call.findViewById(R.id.dv_open_gift).performClick();
        // The gift grid exists only once the gift panel is open, and needs at least three cells
        // for the third to be tapped.
        await(() -> call.grd_gift_selection != null && call.grd_gift_selection.getChildCount() > 2);
        call.grd_gift_selection.getChildAt(2).performClick();
        call.btn_send_gift_to_room.performClick();
        // The third gift cell sends giftId "3".
        assertEquals("3", bo.hears("gift").getString("giftId"));
        await(() -> call.lbl_other_room_balance.getText().toString().equals("5"));

        // Switching my video off tells Bo, naming his instance as the other one.
        call.btn_broadcast_video_swticher.performClick();
        assertEquals(bo.inst, bo.hears("dc_brd_odio_only").getString("othe_r_inst_id"));
        call.btn_broadcast_audio_swticher.performClick();
        // The audio switcher changes only its icon here, to R.mipmap.sound_off.
        assertEquals(R.mipmap.sound_off, shadowOf(call.btn_broadcast_audio_swticher.getDrawable()).getCreatedFromResId());

        call.dv_report_this_room.performClick();
        // Idling the main looper lets the report dialog show before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        View reasons = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> spam = new ArrayList<>();
        reasons.findViewsWithText(spam, "Spam or scam", View.FIND_VIEWS_WITH_TEXT);
        spam.get(0).performClick();
        await(() -> "Thank you. Your report was sent.".equals(ShadowToast.getTextOfLatestToast()));

        // Skipping leaves the call under the same link id, and Bo, still waiting, is offered
        // again.
        call.dv_skip_to_next.performClick();
        assertEquals(link, bo.hears("dc_room_unjoined").getString("lnk_id"));
        offered(call, "Bo");
    }

    @Test
    public void declining_or_losing_a_partner_looks_for_the_next_one() throws Exception {
        Partner bo = new Partner("Bo");
        live_call_main call = call();
        // My own call room's instance id, which partners name as the other instance.
        String mine = call.mine_DC_room.autocoding;
        offered(call, "Bo");
        call.btn_no.performClick();
        // Declining first clears the name to "..." while the next partner is sought.
        assertEquals("...", call.lbl_user_name.getText().toString());
        offered(call, "Bo");

        call.btn_yes.performClick();
        // Each join gives a fresh link id, read from dc_room_joined before Bo leaves.
        bo.socket.emit("unjoin_dc_room", bo.five(bo.room_uid, bo.hears("dc_room_joined").getString("lnk_id"), mine));
        offered(call, "Bo");
        call.btn_yes.performClick();
        // Bo closing his room ends the call, and the screen goes back to looking for someone.
        bo.socket.emit("close_dc_room", bo.five(bo.room_uid, bo.hears("dc_room_joined").getString("lnk_id"), mine));
        await(() -> call.lbl_user_name.getText().toString().equals("...") && call.dv_skipping_to_next.getVisibility() == View.VISIBLE);

        // Nobody is waiting now: the screen asks again every 5 s until someone is.
        Partner dee = new Partner("Dee");
        // Dee is found by the repeated asking, so the offer may take up to one round.
        offered(call, "Dee");
        call.btn_close_direct_call.performClick();
        // Closing the call tells the offered partner my instance id.
        assertEquals(mine, dee.hears("dc_room_ended").getString("mine_r_inst_id"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void a_partner_who_finds_me_joins_and_only_events_of_my_link_and_room_reach_me() throws Exception {
        Partner cy = new Partner("Cy");
        pre_live_call_main setup = pre_live_call_mainTest.open_random_call();
        setup.chk_except_my_country.setChecked(true);
        setup.dv_start_broacasting.performClick();
        live_call_main call = Robolectric.buildActivity(live_call_main.class, next_screen()).setup().get();
        String mine = call.mine_DC_room.autocoding, my_room = call.mine_DC_room.room_uid;

        // Everybody here is from my country, so I am offered nobody; Cy has no filter and finds me.
        String[] link_and_me = post(cy.uid, "rooms/f_n_dc", "cr_dc_id", cy.inst).split("~");
        // The reply to Cy's search is "link~instance", so the part after '~' must be my instance.
        assertEquals(mine, link_and_me[1]);
        String link = link_and_me[0];
        // Cy joins my room under that link, giving his room as roomKey_p and my instance as the
        // other one.
        cy.socket.emit("join_dc_room", new JSONObject().put("roomKey", my_room).put("roomKey_p", cy.room_uid)
                .put("uuid", helper_functions.get_current_uid(c)).put("lnk_id", link).put("mine_r_inst_id", cy.inst).put("othe_r_inst_id", mine));
        await(() -> ("rtmp://127.0.0.1/live/" + cy.room_uid).equals(call.dv_player_view.getDataSource()) && call.lbl_user_name.getText().toString().equals("Cy"));

        // Events come in the order sent: those naming another link or room change nothing.
        View audio_only = call.findViewById(R.id.img_audio_only_audience_gif);
        // The first event names instance "1" instead of mine, the second names link "1"; neither
        // may switch the image.
        cy.socket.emit("dc_brd_odio_only", cy.five(my_room, link, "1"));
        cy.socket.emit("dc_brd_odio_only", cy.five(my_room, "1", mine));
        cy.says(my_room, "1", "link 1");
        cy.says(my_room, link, "link " + link);
        // Only the comment on the live link is shown, and as events come in the order sent, the
        // two earlier audio-only events have been handled by now.
        await(() -> comments(call).equals("Cy: link " + link + "\n"));
        assertEquals(View.GONE, audio_only.getVisibility());
        cy.socket.emit("dc_brd_odio_only", cy.five(my_room, link, mine));
        await(() -> audio_only.getVisibility() == View.VISIBLE);
        cy.socket.emit("dc_brd_vdio_odio", cy.five(my_room, link, mine));
        await(() -> audio_only.getVisibility() == View.GONE);

        // An end that names another room is not mine: the call goes on.
        cy.socket.emit("close_dc_room", cy.five(cy.room_uid, link, "1"));
        // A comment arriving after that close shows the call is still going.
        cy.says(my_room, link, "still here");
        await(() -> comments(call).endsWith("Cy: still here\n"));
    }

    @Test
    public void a_suspended_call_closes_and_shows_the_admin_reason() throws Exception {
        Partner bo = new Partner("Bo");
        live_call_main call = call();
        offered(call, "Bo");
        call.btn_yes.performClick();
        bo.hears("dc_room_joined");

        // Suspension is by my instance id with reason "1", which the banned screen below shows as
        // "Violence or threats".
        Backend.suspend(call.mine_DC_room.autocoding, "1");
        // Bo is told of the suspension too.
        assertEquals("room_suspended", next(bo.got).split(" ")[0]);
        Intent banned = next_screen();
        assertEquals(activity_banned_from_admin_broadcaster.class.getName(), banned.getComponent().getClassName());
        // The call screen closes as the banned screen opens.
        assertTrue(call.isFinishing());
        activity_banned_from_admin_broadcaster screen = Robolectric.buildActivity(activity_banned_from_admin_broadcaster.class, banned).setup().get();
        await(() -> ((TextView) screen.findViewById(R.id.lbl_admin_memo)).getText().toString().equals("Violence or threats"));
    }

    @Test
    public void chat_and_gifts_before_any_partner_send_nothing() throws Exception {
        // No partner has joined, so there is no link to send on.
        live_call_main call = call();
        say(call, "anyone?");
        call.findViewById(R.id.dv_open_gift).performClick();
        await(() -> call.grd_gift_selection != null && call.grd_gift_selection.getChildCount() > 2);
        call.grd_gift_selection.getChildAt(2).performClick();
        call.btn_send_gift_to_room.performClick();
        // An unsent chat adds no comment line on my own screen.
        assertEquals("", comments(call));
        // The balance stays at 1000, so the gift was not charged.
        assertEquals(1000, helper_functions.get_my_diamonds_balance(c));
    }
}
