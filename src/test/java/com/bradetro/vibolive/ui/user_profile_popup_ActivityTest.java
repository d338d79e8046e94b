/*
 * Tests of the popup that shows another user's profile run against the local Backend. Before each
 * test the backend and app are started and the current user's uid is kept. profile_of opens the
 * popup for a uid and waits until its data has loaded. The first test uses socket.io connections
 * from BackendTest to make a user live, open a random-call room and receive a gift, then checks
 * what the popup shows and where each row leads. The other tests check how follow answers are
 * handled and that rows stay inert while the profile request hangs.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static com.bradetro.vibolive.ui.my_profile_viewTest.tap;
import static com.bradetro.vibolive.ui.my_profile_viewTest.text;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.another_user;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.post;
import static com.bradetro.vibolive.ui.my_profile_view_followersTest.worker_threads_end;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.bc_end_point;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;
import server.Backend;
import server.BackendTest;

@RunWith(RobolectricTestRunner.class)
public class user_profile_popup_ActivityTest {

    /**
     * main is the home screen from start_the_app, and me is the uid the app registered for this
     * install.
     */
    private MainActivity main;
    private String me;

    @Before
    public void start() throws Exception {
        Backend.start();
        main = start_the_app();
        me = helper_functions.get_current_uid(RuntimeEnvironment.getApplication());
    }

    /**
     * profile_of waits for two things: the follow label must be filled, and the shown ID must end
     * with the requested uid, so data from an earlier popup does not count.
     */
    private user_profile_popup_Activity profile_of(String uid) throws Exception {
        user_profile_popup_Activity popup = Robolectric.buildActivity(user_profile_popup_Activity.class,
                new Intent().putExtra("uuid", uid)).setup().get();
        await(() -> text(popup, R.id.lbl_follow_unfollow).length() > 0 && text(popup, R.id.txt_vibo_id).endsWith(uid));
        return popup;
    }

    @Test
    public void another_users_profile_shows_them_and_lets_me_follow_report_watch_and_call() throws Exception {
        // Bo is live and waiting for a random call; Cy sent him a gift.
        String[] bo = another_user("Bo");
        // This sets the room name that the popup later shows in lbl_user_room_name.
        post(bo[0], "p_u_room_inf_db", "r_name", "Songs at night");
        String cy = another_user("Cy")[0];
        // One queue collects events from all three sockets, in the order they arrive.
        BlockingQueue<String> got = new LinkedBlockingQueue<>();
        Socket socket = BackendTest.connect(got, "room_created", "gift");
        socket.emit("create_room", new JSONObject().put("uuid", bo[0]).put("key", bo[1]).put("title", "Bo sings"));
        // The room_created payload is the room instance id, which is later sent as inst_id and
        // expected as the Live_Room autocoding.
        String room = BackendTest.next(got).replace("room_created ", "");
        Socket caller = BackendTest.connect(got, "dc_room_created");
        caller.emit("create_dc_room", new JSONObject().put("uuid", bo[0]).put("key", bo[1]));
        // This drops the dc_room_created event; it only shows that the call room exists before the
        // popup opens.
        BackendTest.next(got);
        Socket fan = BackendTest.connect(got, "gift");
        // The fan joins the room before sending the gift, with the same roomKey and inst_id.
        fan.emit("join_room", new JSONObject().put("roomKey", bo[1]).put("uuid", cy).put("inst_id", room).put("joiner_name", "Cy"));
        fan.emit("gift", new JSONObject().put("roomKey", bo[1]).put("senderId", cy).put("giftId", "3").put("sender_name", "Cy")
                .put("giftCount", 2).put("inst_id", room).put("gift_d_link", ""));
        // Waiting for the gift event means the server has charged it before the popup loads coin
        // values.
        assertEquals("gift", BackendTest.next(got).split(" ")[0]);
        // Following Bo puts him in my follows tab, which is the path the test takes to his
        // profile.
        post(me, "push_rm_to_my_fav_lst", "to_usr_id", bo[0]);

        // Home, my follows, Bo.
        main.findViewById(R.id.tab_main_follows).performClick();
        ListView follows = main.findViewById(R.id.grd_follows);
        await(() -> follows.getChildCount() > 1);
        follows.getChildAt(0).findViewById(R.id.dv_search_res_container).performClick();
        user_profile_popup_Activity popup = Robolectric.buildActivity(user_profile_popup_Activity.class, next_screen()).setup().get();
        // Unfollow here means the popup saw the follow made above.
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Unfollow") && text(popup, R.id.lbl_coins_value).length() > 0);
        assertEquals("Nickname : Bo", text(popup, R.id.lbl_user_full_name));
        assertEquals("Vibo ID : " + bo[0], text(popup, R.id.txt_vibo_id));
        assertEquals("Songs at night", text(popup, R.id.lbl_user_room_name));
        assertEquals("US", text(popup, R.id.lbl_user_country_name));
        assertEquals("Pisces", text(popup, R.id.lbl_user_horoscope));
        // Two gifts with id 3 give the owner 2 × 5 = 10 coins, the same rate as the 3 × 5 = 15 in
        // BackendTest. Bo's diamonds stay at the new-user 1000 because the sender pays.
        assertEquals("10", text(popup, R.id.lbl_coins_value));
        assertEquals("1000", text(popup, R.id.lbl_diamonds_value));
        assertEquals("Live", text(popup, R.id.lbl_user_room_status));
        assertEquals("Available", text(popup, R.id.lbl_user_random_call_status));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.dv_room_inst_status).getVisibility());
        // Cy, who joined and sent a gift, is the single fan listed.
        assertEquals(1, ((RecyclerView) popup.findViewById(R.id.list_of_fans_recyclerView)).getAdapter().getItemCount());

        popup.findViewById(R.id.dv_follow_this_user).performClick();
        // While following, the follow row opens a confirmation screen, and confirming flips the
        // label to Follow.
        Robolectric.buildActivity(My_Follow_View_Unfollow.class, next_screen()).setup().get().findViewById(R.id.btn_unfollow).performClick();
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Follow"));
        // When not following, the same row follows at once with no screen in between.
        popup.findViewById(R.id.dv_follow_this_user).performClick();
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Unfollow"));
        // The server itself confirms the follow, not only the label.
        assertEquals("y", post(me, "check_if_m_following_z_user", "to_usr_id", bo[0]));

        popup.findViewById(R.id.btn_report_the_user).performClick();
        // tap picks the report reason from the list the report button shows.
        tap("Spam or scam");
        await(() -> popup.getString(R.string.str_report_send_toast).equals(ShadowToast.getTextOfLatestToast()));

        popup.findViewById(R.id.dv_the_user_is_live).performClick();
        Intent watch = next_screen();
        assertEquals(AudienceActivity.class.getName(), watch.getComponent().getClassName());
        // The live row opens the audience screen for the room instance that the socket created.
        assertEquals(room, ((Live_Room) watch.getSerializableExtra("cur_room")).autocoding);

        popup.findViewById(R.id.dv_the_user_is_on_random_call).performClick();
        Intent nickname_first = next_screen();
        assertEquals(popup_pre_broadcasting_userinfo.class.getName(), nickname_first.getComponent().getClassName());
        // Without a nickname, the call row first asks for one, passing "dc" as the source.
        assertEquals("dc", nickname_first.getStringExtra("b_source"));
        helper_functions.set_my_nickname(popup, "Ann");
        popup.findViewById(R.id.dv_the_user_is_on_random_call).performClick();
        // Once a nickname is set, the same row goes straight to the call screen.
        assertEquals(pre_live_call_main.class.getName(), next_screen().getComponent().getClassName());

        popup.findViewById(R.id.img_profile_icon).performClick();
        Intent picture = next_screen();
        assertEquals(ImageViewerActivity.class.getName(), picture.getComponent().getClassName());
        // The picture URL is built from the CDN end point, the user's uid and a fixed file name.
        assertEquals(bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + bo[0] + "/tl.png", picture.getStringExtra("source"));
        // Closing all three sockets keeps their server-side rooms and listeners from reaching
        // later tests.
        socket.disconnect();
        caller.disconnect();
        fan.disconnect();
    }

    @Test
    public void a_follow_counts_when_the_server_answers_ins_or_ali() throws Exception {
        String bo = another_user("Bo")[0];
        user_profile_popup_Activity popup = profile_of(bo);
        assertEquals("Follow", text(popup, R.id.lbl_follow_unfollow));
        // Followed meanwhile elsewhere: the server answers "ali".
        assertEquals("ins", post(me, "push_rm_to_my_fav_lst", "to_usr_id", bo));
        popup.findViewById(R.id.dv_follow_this_user).performClick();
        await(() -> text(popup, R.id.lbl_follow_unfollow).equals("Unfollow"));
        // No unfollow confirmation screen was opened, because the label said Follow when the row
        // was tapped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Myself: the server answers neither, so the button stays Follow.
        user_profile_popup_Activity mine = profile_of(me);
        assertEquals("Follow", text(mine, R.id.lbl_follow_unfollow));
        mine.findViewById(R.id.dv_follow_this_user).performClick();
        // The hidden progress dialog shows that the answer has been handled before the label is
        // checked.
        MainActivityTest.await(() -> !mine.progress.isShowing());
        assertEquals("Follow", text(mine, R.id.lbl_follow_unfollow));
        // The test expects the row's tag to read "1" after this answer.
        assertEquals("1", mine.findViewById(R.id.dv_follow_this_user).getTag());
    }

    @Test
    public void the_live_and_call_rows_do_nothing_before_the_profile_has_come() throws Exception {
        String bo = another_user("Bo")[0];
        String server = bc_end_point.end_p_comm_server;
        // A server that takes the requests and has not answered yet.
        ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The end point is a static field, so it is restored in finally for the tests that follow.
        bc_end_point.end_p_comm_server = "http://localhost:" + slow.getLocalPort();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try {
            user_profile_popup_Activity popup = Robolectric.buildActivity(user_profile_popup_Activity.class,
                    new Intent().putExtra("uuid", bo)).setup().get();
            // This cancels the dialog the popup shows while loading, so the taps reach the rows.
            ShadowDialog.getLatestDialog().cancel();
            popup.findViewById(R.id.dv_the_user_is_live).performClick();
            popup.findViewById(R.id.dv_the_user_is_on_random_call).performClick();
            // Neither tap started a screen, because no profile data has arrived.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // Closing the socket makes the hanging requests fail so their threads end. The looper
            // is then idled to run their callbacks before the real end point is restored.
            slow.close();
            worker_threads_end(before);
            shadowOf(Looper.getMainLooper()).idle();
            bc_end_point.end_p_comm_server = server;
        }
    }
}
