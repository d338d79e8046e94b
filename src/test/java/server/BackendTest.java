/*
 * Runs against the local Backend started before each test. It registers users through
 * helper_functions and checks following and gifting over HTTP and socket.io. The static register,
 * connect and next helpers are shared with the UI tests. connect queues matching events as text,
 * and next takes them in arrival order with a timeout.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.ProgressDialog;
import android.content.Context;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    /** A new install: the app asks the directory for its servers and registers a user. */
    public static String register(Context c) {
        // Clearing the app's preferences makes the following calls behave as on a fresh install,
        // so each register gets a new uid.
        c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE).edit().clear().commit();
        helper_functions.manage_my_bc_end_points(c);
        helper_functions.manage_my_dc_end_points(c);
        helper_functions.manage_my_uuid(c);
        return helper_functions.get_current_uid(c);
    }

    /** Connects as the app's code does, queueing "event payload" for the given events. */
    public static Socket connect(BlockingQueue<String> got, String... events) throws Exception {
        IO.Options opts = new IO.Options();
        // Only the websocket transport is used, with no polling fallback.
        opts.transports = new String[]{"websocket"};
        // Each user has a connection of his own (IO.socket shares one per URL otherwise), more than
        // the 5 a host gets from OkHttp's default dispatcher.
        opts.forceNew = true;
        Dispatcher connections = new Dispatcher();
        connections.setMaxRequestsPerHost(100);
        opts.webSocketFactory = new OkHttpClient.Builder().dispatcher(connections).build();
        Socket socket = IO.socket(bc_end_point.end_p_node_serverUrl, opts);
        for (String event : events) {
            // Each matching event is queued as its name, a space, and its first argument, or an
            // empty string when it has none.
            socket.on(event, args -> got.add(event + " " + (args.length > 0 ? args[0] : "")));
        }
        socket.connect();
        return socket;
    }

    public static String next(BlockingQueue<String> got) throws InterruptedException {
        // After 10 seconds with no event, "nothing" is returned, so a failed assertion shows a
        // readable mismatch instead of a null.
        String event = got.poll(10, TimeUnit.SECONDS);
        return event == null ? "nothing" : event;
    }

    @Test
    public void a_new_user_follows_a_room_owner_once() {
        String owner = register(c);
        String owner_room = helper_functions.get_current_room_uid(c);
        String fan = register(c);
        assertNotEquals(owner, fan);
        // Registration made the app take the directory's answer, the local node server, as its end
        // point.
        assertEquals("http://127.0.0.1:3000", bc_end_point.end_p_node_serverUrl);
        // The current install is the fan's, and a new user starts with 1000 diamonds.
        assertEquals(1000, helper_functions.get_my_diamonds_balance(c));

        ProgressDialog progress = new ProgressDialog(c);
        assertEquals("n", helper_functions.check_if_am_already_following_this_room_owner(c, owner_room, "0", ""));
        // The first add answers "ins". Adding the same owner again, this time by uid, answers
        // "ali".
        assertEquals("ins", helper_functions.add_room_owner_to_my_favorite(c, owner_room, "0", "", progress));
        assertEquals("ali", helper_functions.add_room_owner_to_my_favorite(c, "uinfo", "0", owner, progress));
        assertEquals("y", helper_functions.check_if_am_already_following_this_room_owner(c, "", "", owner));
    }

    @Test
    public void a_gift_in_a_live_room_is_relayed_charged_and_shared() throws Exception {
        String owner = register(c);
        Live_Room room = new Live_Room();
        room.uuid = owner;
        room.room_uid = helper_functions.get_current_room_uid(c);
        room.room_title = "Evening songs";
        room.r_acc_l_r = "1";
        BlockingQueue<String> owner_got = new LinkedBlockingQueue<>(), fan_got = new LinkedBlockingQueue<>();
        Socket owner_socket = connect(owner_got, "room_created", "room_joined", "gift", "gift_share_added");
        owner_socket.emit("create_room", room.toDict());
        // The room_created payload is the instance id that later messages use as inst_id.
        String inst = next(owner_got).replace("room_created ", "");

        String fan = register(c);
        Socket fan_socket = connect(fan_got, "gift", "room_suspended");
        fan_socket.emit("join_room", new JSONObject().put("roomKey", room.room_uid).put("uuid", fan).put("inst_id", inst).put("joiner_name", "Bo"));
        // The owner hears room_joined once the fan joins.
        assertEquals("room_joined", next(owner_got).split(" ")[0]);
        fan_socket.emit("gift", new JSONObject().put("roomKey", room.room_uid).put("senderId", fan).put("giftId", "3")
                .put("sender_name", "Bo").put("giftCount", 3).put("inst_id", inst).put("gift_d_link", ""));

        assertEquals("gift", next(owner_got).split(" ")[0]);
        // Three gifts with id 3 add 15 coins to the room's share, shown as "15~15".
        assertEquals("gift_share_added {\"p_key\":\"" + room.room_uid + "\",\"p_val\":\"15~15\"}", next(owner_got));
        assertEquals("gift", next(fan_got).split(" ")[0]);
        helper_functions.get_my_diamonds_balance_from_server(c);
        // The fan is charged 10 diamonds per gift: 1000 - 3 × 10 = 970.
        assertEquals(1000 - 3 * 10, helper_functions.get_my_diamonds_balance(c));
        assertEquals(15, (int) helper_functions.get_usr_coins_balance_from_server(c, owner));
        // The owner's own balance and the room instance's balance both hold the same 15 coins.
        assertEquals(15, helper_functions.get_room_coins_balance_from_server(c, inst));

        Backend.suspend(inst, "2");
        // Suspending the instance tells the fan, with the owner uid and instance id joined by "#".
        assertEquals("room_suspended " + owner + "#" + inst, next(fan_got));
        fan_socket.disconnect();
        owner_socket.disconnect();
    }
}
