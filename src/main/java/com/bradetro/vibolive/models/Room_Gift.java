/*
 * Tracks a gift shown in a live room and removes its on-screen view five seconds after its last
 * activity. The constructor reads the gift from server JSON and creates a Handler on the UI
 * thread. gift_added starts the removal timer, and repeat_gift cancels it, raises the combo
 * counter and restarts it. All instances share the static latestgifts list, which get searches and
 * the removal runnable prunes.
 */
package com.bradetro.vibolive.models;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.bradetro.vibolive.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Room_Gift {
    /**
     * Shared across instances and created lazily by the first constructor; an entry leaves it only
     * when its view is removed from a parent.
     */
    public static ArrayList<Room_Gift> latestgifts;
    public View generated_view;
    public String senderId;
    public String giftId;
    public String giftCount;

    public String sender_name;
    Activity source_activity;
    Handler removing_handler;
    public String gift_d_link;
    /**
     * Self reference for the anonymous runnables, where this would mean the runnable, so the
     * removal step can drop this gift from latestgifts.
     */
    Room_Gift this_instance;
    /**
     * Runs after the delay and switches to the UI thread; if the view has no parent, nothing is
     * removed and the gift stays in latestgifts.
     */
    Runnable removing_runnable = new Runnable() {
        @Override
        public void run() {
            if (source_activity != null) {
                source_activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generated_view != null) {
                            ViewGroup viewParent = ((ViewGroup) generated_view.getParent());
                            if (viewParent != null) {
                                viewParent.removeView(generated_view);
                                latestgifts.remove(this_instance);
                            }
                        }
                    }
                });
            }

        }
    };


    // getting the gift with the id,sender ID

    public static Room_Gift get(Room_Gift non_shown_gft) {

        // Linear scan returning the first entry whose giftId and senderId both match, ignoring
        // case, or null when none does; latestgifts must already exist.
        for (int i = 0; i <= Room_Gift.latestgifts.size() - 1; i++) {
            if (Room_Gift.latestgifts.get(i).giftId.equalsIgnoreCase(non_shown_gft.giftId)
                    && Room_Gift.latestgifts.get(i).senderId.equalsIgnoreCase(non_shown_gft.senderId)) {
                return Room_Gift.latestgifts.get(i);
            }
        }

        return null;

    }


    public Room_Gift(JSONObject serv_gift, Activity s_activity) {
        if (latestgifts == null) {
            latestgifts = new ArrayList<>();
        }
        // optString yields an empty string for a missing key, so none of these fields is null.
        this.senderId = serv_gift.optString("senderId");
        this.giftId = serv_gift.optString("giftId");
        this.giftCount = serv_gift.optString("giftCount");
        this.sender_name = serv_gift.optString("sender_name");
        this.gift_d_link = serv_gift.optString("gift_d_link");


        this.source_activity = s_activity;
        this_instance = this;
        // A no-argument Handler binds to the looper of the thread that creates it, so it is made
        // on the UI thread; until this runs, removing_handler is null.
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removing_handler = new Handler();
            }
        });

    }

    public void gift_added() {
        // Removal fires after 5000 ms unless repeat_gift cancels and reposts it.
        this.removing_handler.postDelayed(this.removing_runnable, 1000 * 5);
    }

    public void repeat_gift(final int r_count) {
        this_instance = this;
        if (removing_handler != null) {
            this.removing_handler.removeCallbacks(removing_runnable);
        }

        //  get combo text
        final TextView txt_combo = (TextView) generated_view.findViewById(R.id.txt_combo);

        String txt_old_text = txt_combo.getText().toString();
        // Combo text such as X3 becomes 3, and with r_count 2 new_number is 5, shown as X5; text
        // that is not X followed by digits makes parseInt throw.
        String old_number = txt_old_text.toLowerCase().replace("x".toLowerCase(), "");
        int new_number = Integer.parseInt(old_number) + r_count;

        // A single repeat plays the normal combo animation; larger jumps play the big one.
        if (r_count == 1) {

            source_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_combo.setText("X" + new_number);

                    Animation git_combo_received = AnimationUtils.loadAnimation(source_activity,
                            R.anim.git_combo_received);
                    git_combo_received.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Start animation
                    txt_combo.startAnimation(git_combo_received);
                }
            });

        } else {

            source_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txt_combo.setText("X" + new_number);

                    Animation git_combo_received = AnimationUtils.loadAnimation(source_activity,
                            R.anim.git_big_combo_received);
                    git_combo_received.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // Start animation
                    txt_combo.startAnimation(git_combo_received);
                }
            });
        }


        //re start timer
        this.removing_handler.postDelayed(this.removing_runnable, 1000 * 5);

    }
}
