/*
 * Tests the overlay a viewer sees in another user's room: follow, hearts, comments, bullet
 * messages, gifts and combos, the viewer list, room balance, and reports. Before each test, a room
 * owned by "Bo" is created, and an owner-side socket joins it. That socket records the listed
 * events into got, which lets tests check what reached the server. Each test then calls watch to
 * open the room as the app's user, acts through the overlay or through other sockets, and waits
 * for the views to change. After each test, the owner socket disconnects and the rooms are left.
 * Prices come out as: a bullet message costs 50 diamonds, and gift 3 costs 10 diamonds and gives
 * the room 5.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.featured.Featured_ViewTest.room_of_another_user;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.another_user;
import static com.bradetro.vibolive.ui.my_profile_viewTest.find;
import static com.bradetro.vibolive.ui.my_profile_viewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Supplier;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class LiveOverlayViewControllerTest {

    private final Context c = RuntimeEnvironment.getApplication();
    /** What the owner's side of the room gets. */
    private final BlockingQueue<String> got = new LinkedBlockingQueue<>();
    /**
     * These hold the owner's instance id, uid and room key, captured in the setup before watch
     * runs.
     */
    private String inst, owner, room_uid;
    private Socket owner_side;
    private AudienceActivity a;
    private LiveOverlayViewController o;

    @Before
    public void a_room_of_another_user() throws Exception {
        Backend.start();
        // The stored uid and room uid are read right after this call and are then used as the
        // owner's.
        inst = room_of_another_user(c, "Bo", "Evening songs", "", "");
        owner = helper_functions.get_current_uid(c);
        room_uid = helper_functions.get_current_room_uid(c);
        // Only the named events are queued in got; the owner's join is the first one awaited.
        owner_side = BackendTest.connect(got, "room_joined", "rmfollow", "upvote", "comment", "gift", "dc_room_created");
        owner_side.emit("join_room", new JSONObject().put("roomKey", room_uid).put("uuid", owner).put("inst_id", inst));
        // Consumes the owner's own join, so the first event a test reads is one it caused.
        assertEquals("room_joined", BackendTest.next(got).split(" ")[0]);
    }

    @After
    public void leave() {
        owner_side.disconnect();
        // Leaves the rooms opened during the test so the next test starts without them.
        AudienceActivityTest.leave_the_rooms();
    }

    /** The app's user taps the room in the live feed and watches it, its diamonds and gifts loaded. */
    private AudienceActivity watch() throws Exception {
        a = AudienceActivityTest.watch("Evening songs");
        // The banners' animations run on the test's clock, not to their end at once.
        ShadowChoreographer.setPaused(true);
        o = a.interaction_overlay;
        // The owner side sees the viewer's join, with the viewer's uid first in the payload.
        assertTrue(BackendTest.next(got).startsWith("room_joined {\"uuid\":\"" + helper_functions.get_current_uid(c) + "\""));
        // The balance and the gift grid load after the screen opens, so both are awaited before
        // any test acts on them.
        await(() -> o.lbl_my_diamonds_balance.getText().toString().equals("1000") && o.grd_gift_selection != null);
        return a;
    }

    @Test
    public void the_room_opens_with_its_balances_and_i_follow_its_owner() throws Exception {
        owner_side.emit("gift", new JSONObject().put("roomKey", room_uid).put("senderId", owner).put("giftId", "3")
                .put("giftCount", 1).put("inst_id", inst));
        // Consumes the owner's gift event, so the balance checked below already includes it.
        assertEquals("gift", BackendTest.next(got).split(" ")[0]);
        watch();
        // The room balance of 5 comes from the owner's gift 3, sent before watching.
        await(() -> o.btn_add_room_to_my_fav.getVisibility() == View.VISIBLE && o.lbl_room_balance.getText().toString().equals("5"));
        // The owner's picture replaces the placeholder.
        ImageView picture = o.findViewById(R.id.img_room_profile_pic);
        // Waits until the drawable no longer comes from the placeholder resource.
        await(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.profile_icon);

        String me = helper_functions.get_current_uid(c);
        o.btn_add_room_to_my_fav.performClick();
        // Following hides the button, sends rmfollow with the viewer's uid and the room key, and
        // adds a comment row.
        await(() -> o.btn_add_room_to_my_fav.getVisibility() == View.GONE);
        assertTrue(BackendTest.next(got).startsWith("rmfollow {\"uuid\":\"" + me + "\",\"roomKey\":\"" + room_uid));
        await(() -> find(o.dv_comments_host, me + ": is now following") != null);
    }

    @Test
    public void a_heart_floats_and_only_the_first_in_the_room_says_so() throws Exception {
        watch();
        String me = helper_functions.get_current_uid(c);
        // The comment row count is recorded here, because rows already exist, such as the join.
        int rows = o.dv_comments_host.getChildCount();
        o.img_send_a_heart.performClick();
        // The first heart is sent with s_b_d_i_c_a true. It adds one comment row and one floating
        // heart.
        assertTrue(BackendTest.next(got).contains("\"s_b_d_i_c_a\":true"));
        await(() -> o.dv_comments_host.getChildCount() == rows + 1 && o.dv_floating_wave_votes.getChildCount() == 1);
        assertNotNull(find(o.dv_comments_host, me + ": sent   "));
        o.img_send_a_heart.performClick();
        // The second heart is sent with false. It adds a second floating heart but no comment row,
        // so the count stays at rows + 1.
        assertTrue(BackendTest.next(got).contains("\"s_b_d_i_c_a\":false"));
        await(() -> o.dv_floating_wave_votes.getChildCount() == 2);
        assertEquals(rows + 1, o.dv_comments_host.getChildCount());
    }

    @Test
    public void comments_ask_for_a_nickname_then_go_both_ways_and_a_thumb_opens_the_sender() throws Exception {
        watch();
        o.txt_audience_interaction_chat.setText("hello");
        // With no nickname stored, sending opens the user-info popup, with b_source
        // "audience_comment".
        o.btn_send_chat.performClick();
        Intent profile = next_screen();
        assertEquals(popup_pre_broadcasting_userinfo.class.getName(), profile.getComponent().getClassName());
        assertEquals("audience_comment", profile.getStringExtra("b_source"));

        helper_functions.set_my_nickname(c, "Ann");
        // The text is still in the field, so sending again after setting the nickname sends
        // "hello" as Ann.
        o.btn_send_chat.performClick();
        assertTrue(BackendTest.next(got).contains("\"text\":\"hello\",\"sender\":\"Ann\""));
        await(() -> find(o.dv_comments_host, "Ann: hello") != null);
        owner_side.emit("comment", new JSONObject().put("roomKey", room_uid).put("text", "welcome").put("sender", "Bo")
                .put("uuid", owner).put("inst_id", inst).put("isb", 0).put("origin", "b"));
        await(() -> find(o.dv_comments_host, "Bo: welcome") != null);
        ((View) find(o.dv_comments_host, "Bo: welcome").getParent()).findViewById(R.id.img_sender_thumb).performClick();
        Intent thumb = next_screen();
        assertEquals(user_profile_popup_Activity.class.getName(), thumb.getComponent().getClassName());
        // Tapping Bo's thumb opens the profile popup with the owner's uid.
        assertEquals(owner, thumb.getStringExtra("uuid"));
    }

    @Test
    public void a_bullet_message_costs_50_diamonds_here_and_on_the_server_and_short_asks_to_recharge() throws Exception {
        watch();
        helper_functions.set_my_nickname(c, "Ann");
        // Switches the next send to a bullet message, which the payload marks with "isb":1.
        o.btn_chat_once_floating_msg.performClick();
        o.txt_audience_interaction_chat.setText("look up");
        o.btn_send_chat.performClick();
        assertTrue(BackendTest.next(got).contains("\"isb\":1"));
        // Charged locally at once: 1000 - 50 = 950.
        assertEquals(950, helper_functions.get_my_diamonds_balance(c));
        await(() -> find(o.dv_bullet_messages_area, "look up") != null);
        // Reloading the balance from the server still gives 950, so the server took the same 50.
        helper_functions.get_my_diamonds_balance_from_server(c);
        assertEquals(950, helper_functions.get_my_diamonds_balance(c));

        // With 49, which is below the price of 50, the send opens the recharge popup and the
        // balance stays at 49.
        helper_functions.set_my_diamonds_balance(c, 49);
        o.btn_chat_once_floating_msg.performClick();
        o.txt_audience_interaction_chat.setText("again");
        o.btn_send_chat.performClick();
        Intent recharge = next_screen();
        assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), recharge.getComponent().getClassName());
        assertEquals("audience_act", recharge.getStringExtra("ref_source"));
        assertEquals("A bullet message needs 50 diamonds. Recharge to send it.", recharge.getStringExtra("popup_details"));
        assertEquals(49, helper_functions.get_my_diamonds_balance(c));
    }

    @Test
    public void a_gift_from_the_picker_is_sent_charged_shown_and_a_repeat_counts_a_combo() throws Exception {
        watch();
        helper_functions.set_my_nickname(c, "Ann");
        o.btn_send_gift.performClick();
        o.btn_send_gift_to_room.performClick();
        // Sending with no gift picked shows this dialog instead of sending.
        assertEquals("Select a gift first.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        o.btn_send_gift.performClick();
        assertEquals(View.VISIBLE, o.dv_gift_selection_overlay.getVisibility());
        // Lets the grid lay out its rows so the view holders exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 2 is "Kiss", which is sent as giftId "3".
        assertEquals("Kiss", ((TextView) o.grd_gift_selection.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_gift_r_name)).getText().toString());
        o.grd_gift_selection.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Spinner index 1 sends a count of 5; index 0 sends 1.
        o.cmb_gifts_count.setSelection(1);
        o.btn_send_gift_to_room.performClick();
        String gift = BackendTest.next(got);
        assertTrue(gift, gift.contains("\"giftId\":\"3\"") && gift.contains("\"giftCount\":5"));
        // Five Kiss gifts at 10 diamonds each take 1000 down to 950.
        assertEquals("950", o.lbl_my_diamonds_balance.getText().toString());
        await(() -> find(o.dv_gifts_container, "X5") != null && find(o.dv_comments_host, "Ann: sent   ") != null);
        // A batch on a running combo adds to its count, as a single gift does.
        o.btn_send_gift.performClick();
        o.btn_send_gift_to_room.performClick();
        assertTrue(BackendTest.next(got).contains("\"giftCount\":5"));
        await(() -> find(o.dv_gifts_container, "X10") != null);
        o.btn_send_gift.performClick();
        o.cmb_gifts_count.setSelection(0);
        o.btn_send_gift_to_room.performClick();
        assertTrue(BackendTest.next(got).contains("\"giftCount\":1"));
        // A single gift then takes the combo from X10 to X11, still in the one banner that the
        // next assertion counts.
        await(() -> find(o.dv_gifts_container, "X11") != null);
        assertEquals(1, o.dv_gifts_container.getChildCount());

        // 9 diamonds are below the 10 needed for one Kiss, so the send opens the recharge popup.
        helper_functions.set_my_diamonds_balance(c, 9);
        o.btn_send_gift.performClick();
        o.btn_send_gift_to_room.performClick();
        Intent recharge = next_screen();
        assertEquals(popup_recharge_coins_diamonds_confirmation.class.getName(), recharge.getComponent().getClassName());
        assertEquals("This gift needs 10 diamonds. Recharge to send it.", recharge.getStringExtra("popup_details"));
        // The balance strip at the bottom of the picker opens the recharge screen, tagged with
        // ref_source "audience_act".
        o.dv_gift_chooser_bottom_balance.performClick();
        Intent strip = next_screen();
        assertEquals(activity_recharge_coins_diamonds.class.getName(), strip.getComponent().getClassName());
        assertEquals("audience_act", strip.getStringExtra("ref_source"));
    }

    @Test
    public void viewers_come_and_go_and_the_room_balance_follows_the_shares() throws Exception {
        watch();
        RecyclerView viewers = o.findViewById(R.id.list_of_audiences_recyclerView);
        int before = viewers.getAdapter().getItemCount();
        String cy = another_user("Cy")[0];
        // Cy's socket gets a queue that is never read; only the owner side's events are checked.
        Socket cy_side = BackendTest.connect(new LinkedBlockingQueue<>());
        cy_side.emit("join_room", new JSONObject().put("roomKey", room_uid).put("uuid", cy).put("inst_id", inst).put("joiner_name", "Cy"));
        assertTrue(BackendTest.next(got).startsWith("room_joined"));
        // Cy's join adds a row to the viewer list and a "joined the room" comment.
        await(() -> viewers.getAdapter().getItemCount() == before + 1 && find(o.dv_comments_host, "Cy: joined the room") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Cy's row is at position 0, and tapping it opens a screen with Cy's uid.
        viewers.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(cy, next_screen().getStringExtra("uuid"));

        cy_side.emit("gift", new JSONObject().put("roomKey", room_uid).put("senderId", cy).put("giftId", "4")
                .put("giftCount", 1).put("inst_id", inst));
        assertTrue(BackendTest.next(got).startsWith("gift"));
        // Cy's gift 4 brings the room balance to 25.
        await(() -> o.lbl_room_balance.getText().toString().equals("25"));
        // The owner earns in a random call meanwhile; the room learns his balance on request.
        owner_side.emit("create_dc_room", new JSONObject().put("uuid", owner).put("key", room_uid));
        // The payload after the event name is the id of the owner's new call instance.
        String dc = BackendTest.next(got).replace("dc_room_created ", "");
        // This gift goes to the call instance, not to this room, so the room's label does not
        // change until a refresh is asked for.
        cy_side.emit("gift", new JSONObject().put("roomKey", "elsewhere").put("senderId", cy).put("giftId", "3")
                .put("giftCount", 1).put("inst_id", dc));
        cy_side.emit("refersh_room_bal", new JSONObject().put("roomKey", room_uid).put("uuid", cy).put("rinstid", inst));
        // After the refresh request, the label shows 25 + 5 = 30, with the 5 being the owner's
        // share of gift 3.
        await(() -> o.lbl_room_balance.getText().toString().equals("30"));

        // Leaving the room brings the viewer list back to its earlier size.
        cy_side.emit("unjoin_room", new JSONObject());
        await(() -> viewers.getAdapter().getItemCount() == before);
        cy_side.disconnect();
    }

    @Test
    public void a_report_with_a_reason_reaches_the_server_with_the_frame() throws Exception {
        watch();
        o.btn_more_options.performClick();
        tap("Report this room as inappropriate");
        tap("Spam or scam");
        await(() -> "Thank you. Your report was sent.".equals(ShadowToast.getTextOfLatestToast()));
        // The reason "Spam or scam" is sent as "3"; its bin_type is "spm_rpt", the instance id,
        // and "3", joined by "~".
        await(() -> Backend.reports().stream().anyMatch(r -> ("spm_rpt~" + inst + "~3").equals(r.get("bin_type"))));
        // A second report record names the reason, the instance, the owner as the reported user,
        // and the source "viewing_broadcaster".
        assertTrue(Backend.reports().stream().anyMatch(r -> "rpt_a_usr_f_rsn".equals(r.get("kind")) && inst.equals(r.get("r_inst"))
                && "3".equals(r.get("rsn")) && owner.equals(r.get("r_u_id")) && "viewing_broadcaster".equals(r.get("r_srouce"))));
    }

    @Test
    public void a_price_exactly_covered_is_paid_to_the_last_diamond() throws Exception {
        watch();
        helper_functions.set_my_nickname(c, "Ann");
        // Exactly 50 diamonds is enough for a 50-diamond bullet message and leaves 0; with 49
        // above, the send was refused.
        helper_functions.set_my_diamonds_balance(c, 50);
        o.btn_chat_once_floating_msg.performClick();
        o.txt_audience_interaction_chat.setText("last fifty");
        o.btn_send_chat.performClick();
        assertTrue(BackendTest.next(got).contains("\"isb\":1"));
        assertEquals(0, helper_functions.get_my_diamonds_balance(c));

        helper_functions.set_my_diamonds_balance(c, 50);
        o.btn_send_gift.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        o.grd_gift_selection.findViewHolderForAdapterPosition(2).itemView.performClick();
        o.cmb_gifts_count.setSelection(1);
        o.btn_send_gift_to_room.performClick();
        assertTrue(BackendTest.next(got).contains("\"giftCount\":5"));
        // 50 diamonds pay for 5 Kiss gifts at 10 each, leaving 0.
        assertEquals(0, helper_functions.get_my_diamonds_balance(c));
    }

    @Test
    public void a_combo_counts_only_the_same_sender_and_gift() throws Exception {
        watch();
        String cy = another_user("Cy")[0];
        Socket cy_side = BackendTest.connect(new LinkedBlockingQueue<>());
        // Reads each banner as its sender name and combo text, with banners separated by single
        // spaces, in the order they sit in the container.
        Supplier<String> banners = () -> {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < o.dv_gifts_container.getChildCount(); i++) {
                View b = o.dv_gifts_container.getChildAt(i);
                s.append(i == 0 ? "" : " ").append(((TextView) b.findViewById(R.id.txt_gift_sender_name)).getText())
                        .append(' ').append(((TextView) b.findViewById(R.id.txt_combo)).getText());
            }
            return s.toString();
        };
        // The gifts are sent in sequence as sender and giftId pairs; shown gives the banners
        // expected after each one.
        String[][] gifts = {{owner, "1"}, {owner, "1"}, {owner, "2"}, {cy, "1"}, {owner, "1"}};
        // Trace: Bo's second gift 1 raises X1 to X2. Bo's gift 2 and Cy's gift 1 each add a new
        // banner after the others. Bo's gift 1 then raises his first banner to X3, even with other
        // banners between.
        String[] shown = {"Bo X1", "Bo X2", "Bo X2 Bo X1", "Bo X2 Bo X1 Cy X1", "Bo X3 Bo X1 Cy X1"};
        for (int g = 0; g < gifts.length; g++) {
            (gifts[g][0].equals(owner) ? owner_side : cy_side).emit("gift", new JSONObject().put("roomKey", room_uid)
                    .put("senderId", gifts[g][0]).put("giftId", gifts[g][1]).put("giftCount", 1).put("inst_id", inst)
                    .put("sender_name", gifts[g][0].equals(owner) ? "Bo" : "Cy"));
            String expected = shown[g];
            // Each step is awaited before the next gift is sent, so every intermediate state is
            // checked.
            await(() -> expected.equals(banners.get()));
        }
        cy_side.disconnect();
    }
}
