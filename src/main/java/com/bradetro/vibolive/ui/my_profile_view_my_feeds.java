/*
 * Shows the user's feed screen: the header uses the regular Lato face, and there are post and
 * likes rows plus a back button. Clicking back finishes the activity, which returns to whatever
 * screen is below it in the back stack.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetro.vibolive.R;

public class my_profile_view_my_feeds extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_my_feeds);

        TextView txt_myfeeds_header = (TextView) findViewById(R.id.txt_myfeeds_header);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_myfeeds_header.setTypeface(type);

        // The post row is made clickable with a listener whose body performs no action.
        LinearLayout btn_feed_post = (LinearLayout) findViewById(R.id.btn_feed_post);
        btn_feed_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        // The likes row is set up the same way as the post row.
        LinearLayout btn_feed_likes= (LinearLayout) findViewById(R.id.btn_feed_likes);
        btn_feed_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });

        // finish() closes only this activity and passes no result back.
        ImageView backfeeds = (ImageView) findViewById(R.id.btn_feed_back);
        backfeeds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
