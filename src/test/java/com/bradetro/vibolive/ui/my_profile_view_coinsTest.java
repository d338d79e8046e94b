/*
 * Checks how coins reach the profile, coins and recharge screens, and what the coins screen shows
 * when the balance request fails. The first test opens a room over socket.io as the current user
 * and has a second socket send a gift into it from a registered fan. After the backend confirms
 * the share, it follows the balance through the profile row, the coins screen with its rules page
 * and tips, and the recharge screen, reached both from the profile and from the low-diamonds
 * prompt. The second test points the comm server endpoint at a local HTTP server that answers
 * every path with an error text, then restores it.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.worker_threads_end;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class my_profile_view_coinsTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    @Test
    public void coins_from_a_gift_show_as_money_and_the_recharge_screen_shows_both_balances() throws Exception {
        String fan = BackendTest.register(c);
        MainActivity main = start_the_app();
        // The fan sends 3 gifts of 10 diamonds into my room; half of it comes to me as coins.
        Live_Room room = new Live_Room();
        room.uuid = helper_functions.get_current_uid(c);
        room.room_uid = helper_functions.get_current_room_uid(c);
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        // This socket collects the two named events as text in got. The room_created message
        // carries the instance id that the gift must name.
        Socket me = BackendTest.connect(got, "room_created", "gift_share_added");
        me.emit("create_room", room.toDict());
        String inst = BackendTest.next(got).replace("room_created ", "");
        Socket gifts = BackendTest.connect(new LinkedBlockingQueue<>());
        gifts.emit("gift", new JSONObject().put("roomKey", room.room_uid)
                .put("senderId", fan).put("giftId", "3").put("sender_name", "Bo").put("giftCount", 3).put("inst_id", inst).put("gift_d_link", ""));
        // Waiting for the confirmed share before opening the profile keeps the coins label from
        // being read too early.
        assertEquals("gift_share_added", BackendTest.next(got).split(" ")[0]);

        main.findViewById(R.id.dv_main_my_profile).performClick();
        my_profile_view profile = Robolectric.buildActivity(my_profile_view.class, next_screen()).setup().get();
        TextView coins_row = profile.findViewById(R.id.lbl_my_coins_val);
        // 30 gifted diamonds halved give 15 coins, and at 0.01 USD a coin, 15 coins read as 0.15
        // USD on the coins screen.
        await(() -> coins_row.getText().toString().equals("Coins (15)"));
        profile.findViewById(R.id.dv_my_coins).performClick();
        my_profile_view_coins coins = Robolectric.buildActivity(my_profile_view_coins.class, next_screen()).setup().get();
        TextView balance = coins.findViewById(R.id.lbl_my_coins_balance);
        await(() -> balance.getText().toString().equals("15 coins = 0.15 USD"));
        String rules = shadowOf((WebView) coins.findViewById(R.id.wb_web_content)).getLastLoadedUrl();
        // The rules page is loaded from the comm server, with this user's id as usrid.
        assertTrue(rules, rules.startsWith(bc_end_point.end_p_comm_server + "/mlhandler/res/g_m_c_b_rules?")
                && rules.contains("&usrid=" + room.uuid + "&"));
        coins.findViewById(R.id.btn_coins_tips).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains(" worth 0.01 US dollars"));

        profile.findViewById(R.id.dv_my_diamonds).performClick();
        activity_recharge_coins_diamonds recharge = Robolectric.buildActivity(activity_recharge_coins_diamonds.class, next_screen()).setup().get();
        TextView diamonds = recharge.findViewById(R.id.lbl_diamonds_balance);
        // The gift came from the fan, so the recharge screen shows the 15 coins, while the
        // diamonds stay at 1000.
        assertEquals("Coins: 15", ((TextView) recharge.findViewById(R.id.lbl_coins_balance)).getText().toString());

        // The prompt a room shows when diamonds run short leads to the same screen.
        Intent prompt = new Intent(c, popup_recharge_coins_diamonds_confirmation.class).putExtra("popup_details", "A bullet costs 50 diamonds.");
        popup_recharge_coins_diamonds_confirmation popup = Robolectric.buildActivity(popup_recharge_coins_diamonds_confirmation.class, prompt).setup().get();
        assertEquals("Your balance: 1000 diamonds", ((TextView) popup.findViewById(R.id.lbl_my_diamonds_balance)).getText().toString());
        popup.findViewById(R.id.btn_recharge).performClick();
        // Recharge closes the prompt and opens the recharge screen.
        assertTrue(popup.isFinishing());
        assertEquals(activity_recharge_coins_diamonds.class.getName(), next_screen().getComponent().getClassName());
        assertEquals("Diamonds: 1000", diamonds.getText().toString());
        gifts.disconnect();
        me.disconnect();
    }

    @Test
    public void an_error_reply_to_the_balance_request_leaves_the_balance_waiting() throws Exception {
        start_the_app();
        // Port 0 takes a free loopback port. The "/" context answers every path with status 200
        // and an error text, so the failure shows only in the body, not the status.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        busy.createContext("/", ex -> {
            byte[] reply = "Error: please try again later".getBytes("UTF-8");
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        busy.start();
        String server = bc_end_point.end_p_comm_server;
        // The endpoint is a static field the app reads, so it is swapped before the screen is
        // built and restored in finally for later tests.
        bc_end_point.end_p_comm_server = "http://localhost:" + busy.getAddress().getPort();
        try {
            // Threads present before the screen is built are excluded, so the wait covers only the
            // requests the screen starts, and idling afterwards applies their results.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            my_profile_view_coins coins = Robolectric.buildActivity(my_profile_view_coins.class).setup().get();
            worker_threads_end(before);
            shadowOf(Looper.getMainLooper()).idle();
            // The error reply leaves the balance at its waiting text, and the tips dialog shows
            // the error string instead of the rate.
            assertEquals("0 coins = please wait...", ((TextView) coins.findViewById(R.id.lbl_my_coins_balance)).getText().toString());
            coins.findViewById(R.id.btn_coins_tips).performClick();
            assertEquals(c.getString(R.string.str_earning_tips_getting_error), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        } finally {
            bc_end_point.end_p_comm_server = server;
            busy.stop(0);
        }
    }
}
