package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;
import java.util.function.BooleanSupplier;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class my_profile_view_followersTest {

    /** Another user's app calling the API: the form it posts as usrid, and the answer. */
    public static String post(String usrid, String call, String... fields) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(bc_end_point.end_p_comm_server + "/mlhandler/" + call).openConnection();
        http.setDoOutput(true);
        StringBuilder form = new StringBuilder("usrid=" + usrid);
        for (int i = 0; i < fields.length; i += 2) {
            form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        http.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(http.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A new install of another user with a nickname: its uid~room_uid. */
    public static String[] another_user(String name) throws Exception {
        String[] user = post("", "p_u_db").split("~");
        post(user[0], "p_u_usr_inf_db", "r_n_name", name, "r_gndr", "Male", "r_dob", "03/07/1990");
        return user;
    }

    static void swipe_to_refresh(SwipeRefreshLayout refresher) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresher, "mListener").onRefresh();
    }

    /**
     * Waits for a worker thread to fill the list that the attached adapter holds, without running
     * the main loop: the screen appends there before it notifies, and a layout in between fails.
     * Then runs the main loop to apply it.
     */
    static void loaded(BooleanSupplier filled) throws InterruptedException {
        for (int i = 0; i < 200 && !filled.getAsBoolean(); i++) Thread.sleep(50);
        Thread.sleep(200);
        await(filled);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, without running the main loop, for the worker threads started since the given ones to end. */
    static void worker_threads_end(Set<Thread> before) throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(10000);
        }
    }

    static String name_in_row(ListView list, int row) {
        return ((search_result_item) list.getAdapter().getItem(row)).itm_name;
    }

    @Test
    public void my_followers_are_listed_paged_refreshed_and_opened() throws Exception {
        Backend.start();
        MainActivity main = start_the_app();
        String me = helper_functions.get_current_uid(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 21; i++) {
            post(another_user("Fan " + i)[0], "push_rm_to_my_fav_lst", "to_usr_id", me);
        }
        main.findViewById(R.id.dv_main_my_profile).performClick();
        my_profile_view profile = Robolectric.buildActivity(my_profile_view.class, next_screen()).setup().get();
        profile.findViewById(R.id.dv_my_followers).performClick();
        my_profile_view_followers screen = Robolectric.buildActivity(my_profile_view_followers.class, next_screen()).setup().get();

        ListView list = screen.findViewById(R.id.grd_followers_listview);
        // The newest first, a page of 20 and the load-more footer.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        assertEquals("Fan 21", name_in_row(list, 0));
        assertEquals(View.GONE, screen.findViewById(R.id.dv_s_bg).getVisibility());
        // The next page arrives and a frame lays the list out before the screen's posts run.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        screen.findViewById(R.id.btnLoadMore).performClick();
        worker_threads_end(before);
        ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
        await(() -> list.getAdapter().getCount() == 22);
        assertEquals("Fan 1", name_in_row(list, 20));

        post(another_user("Bo")[0], "push_rm_to_my_fav_lst", "to_usr_id", me);
        swipe_to_refresh(screen.findViewById(R.id.grd_followers_refresher));
        await(() -> list.getAdapter().getCount() == 21 && name_in_row(list, 0).equals("Bo"));

        list.getChildAt(0).findViewById(R.id.dv_search_res_container).performClick();
        android.content.Intent profile_of_bo = next_screen();
        assertEquals(user_profile_popup_Activity.class.getName(), profile_of_bo.getComponent().getClassName());
        assertEquals(((search_result_item) list.getAdapter().getItem(0)).itm_uid, profile_of_bo.getStringExtra("uuid"));
    }
}
