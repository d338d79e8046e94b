/*
 * Shows one picture full screen. start puts the source in the "source" extra and launches this
 * screen with a scale-up animation from the tapped view. onCreate reads that extra back. For
 * "local" it has Glide load the stored profile picture bytes; otherwise it loads the string
 * itself. Either way the profile icon is the error image, and a tap on the picture ends the
 * activity.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

/**
 * A picture full screen: "local" is my stored profile picture, anything else a URL. A tap closes
 * it.
 */
public class ImageViewerActivity extends Activity {

    /** Opens the picture, growing from the image view it was tapped on. */
    public static void start(Activity activity, String source, ImageView from) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.putExtra("source", source);
        // The animation starts at the view's own top-left corner (0, 0) and takes the view's
        // current width and height, so the new screen seems to grow out of the thumbnail.
        activity.startActivity(intent, ActivityOptionsCompat
                .makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer);
        ImageView img = (ImageView) findViewById(R.id.img_full_picture);
        String source = getIntent().getStringExtra("source");
        // The match is exact and case-sensitive, so "Local" would be handed to Glide as a URL.
        if (source.equals("local")) {
            Glide.with(this).load(helper_functions.get_my_profile_pic_array_byte(getApplicationContext()))
                    .asBitmap().error(R.mipmap.profile_icon).into(img);
        } else {
            Glide.with(this).load(source).asBitmap().error(R.mipmap.profile_icon).into(img);
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
