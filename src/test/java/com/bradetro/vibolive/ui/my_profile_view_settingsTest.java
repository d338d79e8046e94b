/*
 * Drives the settings and profile screens in a simulated Android runtime, with the backend started
 * before each test. Each step clicks a row and takes the Intent that click launched from
 * next_screen. It checks that the Intent names the expected activity, then builds that activity
 * from it, so every screen is reached through the app's own navigation and gets the extras the app
 * passes. The first test walks from settings to three bundled web pages, the help videos and the
 * connected accounts. The second checks what the level, fans and chats screens show and what the
 * two ranking tabs show.
 */
package com.bradetro.vibolive.ui;

import static com.bradetro.vibolive.ui.MainActivityTest.await;
import static com.bradetro.vibolive.ui.MainActivityTest.next_screen;
import static com.bradetro.vibolive.ui.MainActivityTest.start_the_app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.subviews.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class my_profile_view_settingsTest {

    /**
     * Runs before every test so the screens that load data have a backend to answer them.
     */
    @Before
    public void start_the_backend() throws Exception {
        Backend.start();
    }

    /**
     * Reaches the profile by clicking its entry on the home screen, then builds the activity from
     * the launched intent rather than directly, so it carries the extras the home screen set.
     */
    private static my_profile_view my_profile() throws InterruptedException {
        start_the_app().findViewById(R.id.dv_main_my_profile).performClick();
        return Robolectric.buildActivity(my_profile_view.class, next_screen()).setup().get();
    }

    /**
     * Fails at once if a click launched some other screen: the intent's component class must equal
     * the requested class's name before the activity is built and set up.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void settings_open_the_pages_the_help_videos_and_the_connected_accounts() throws Exception {
        my_profile_view_settings settings = open(my_profile_view_settings.class, click(my_profile(), R.id.dv_my_settings));
        // Each row pairs the title a page shows with the asset file it loads, and index i must
        // match rows[i] below, so both arrays change together.
        String[][] pages = {{"Privacy Policy", "privacy_policy_en.html"}, {"About us", "about_us_en.html"}, {"Help and FAQ", "help_faq_en.html"}};
        int[] rows = {R.id.dv_privacy, R.id.dv_about_us, R.id.dv_help_and_faq};
        vibo_live_web_loader page = null;
        for (int i = 0; i < rows.length; i++) {
            // After the loop, page holds the last loader opened, the help and FAQ page, and its
            // video help button is clicked next.
            page = open(vibo_live_web_loader.class, click(settings, rows[i]));
            assertEquals(pages[i][0], ((TextView) page.findViewById(R.id.lbl_title)).getText().toString());
            // The loaded URL is checked against the asset path, and the asset is then opened from
            // the same path, so a page that points at a missing file fails here.
            assertEquals("file:///android_asset/www/" + pages[i][1], shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
            assertNotNull(page.getAssets().open("www/" + pages[i][1]));
        }

        my_profile_view_help help = open(my_profile_view_help.class, click(page, R.id.btn_video_help));
        TextView section_2 = help.findViewById(R.id.txt_title_2);
        // The section titles fill in after the screen opens, so the test waits for the second one
        // to read "Watching" before it reads the video list.
        await(() -> section_2.getText().toString().equals("Watching"));
        HorizontalListView videos = help.findViewById(R.id.ls_videos_help2);
        assertEquals("Sending gifts", ((TextView) videos.getChildAt(1).findViewById(R.id.txt_description)).getText().toString());
        // Clicking the child at position 1 must open the popup for that entry; the test also
        // passes 1 as its id.
        videos.performItemClick(videos.getChildAt(1), 1, 1);
        popupvideo_help video = open(popupvideo_help.class, next_screen());
        assertEquals("https://www.youtube.com/embed/help_video_4?autoplay=1", shadowOf((WebView) video.findViewById(R.id.wb_video)).getLastLoadedUrl());

        activity_connected_accounts accounts = open(activity_connected_accounts.class, click(settings, R.id.dv_connected_accounts));
        assertEquals("Facebook: not connected", ((TextView) accounts.findViewById(R.id.lbl_facebook_account)).getText().toString());
    }

    @Test
    public void my_profile_opens_level_fans_chats_feeds_and_the_ranking_shows_both_tabs() throws Exception {
        my_profile_view profile = my_profile();
        ProgressBar level = open(my_profile_view_level.class, click(profile, R.id.dv_my_level)).findViewById(R.id.firstBar);
        assertEquals(120, level.getProgress());
        assertEquals(4, ((ListView) open(my_profile_view_fans.class, click(profile, R.id.dv_my_fans)).findViewById(R.id.fans_listview)).getCount());
        assertEquals(4, ((ListView) open(my_profile_view_chats.class, click(profile, R.id.dv_my_chats)).findViewById(R.id.chats_listview)).getCount());
        open(my_profile_view_my_feeds.class, click(profile, R.id.dv_my_feeds));

        // The ranking screen is built directly. first keeps pointing at the top-1 label while the
        // tab buttons change its text: "100045" on the gifts tab, then "538900" on the coins tab.
        ranking rank = Robolectric.buildActivity(ranking.class).setup().get();
        TextView first = rank.findViewById(R.id.txt_rank_top1_coins);
        rank.findViewById(R.id.btn_rank_gifts).performClick();
        assertEquals("100045", first.getText().toString());
        rank.findViewById(R.id.btn_rank_coins).performClick();
        assertEquals("538900", first.getText().toString());
        assertEquals(4, ((ListView) rank.findViewById(R.id.rank_listview)).getCount());
    }

    /**
     * Finds the view by id, clicks it and returns the intent the click started, which callers pass
     * to open; the InterruptedException that next_screen declares is passed on.
     */
    private static Intent click(Activity screen, int row) throws InterruptedException {
        View view = screen.findViewById(row);
        view.performClick();
        return next_screen();
    }
}
