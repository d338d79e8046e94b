/*
 * Opens a profile screen for the user id passed as the "uuid" intent extra and loads that user's
 * cover image from the image CDN as the header layout's background. cache_helper decides whether
 * to fetch the image afresh. When it reports the URL as expired, Glide loads with memory and disk
 * caching turned off and a new expiry is recorded. Otherwise Glide loads with its default caching.
 * The screen also sets a font on three profile texts and wires the back arrow to close the
 * activity.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

public class user_profile_Activity extends Activity {

    /**
     * Null when the intent lacks the extra; string concatenation then puts "null" into the
     * download path.
     */
    public String uuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);

        // get uuid
        uuid = getIntent().getStringExtra("uuid");

        // get current layout;
        final RelativeLayout dv_user_cover = (RelativeLayout) findViewById(R.id.dv_user_cover);

        // download the image
        // check if the image have been previously downloaded ...

        final String download_url = bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + uuid + "/tl.png";
        // Holds the cache_helper verdict: true means fetch without any cache.
        boolean should_download_profile = true;
        // if the date has expired... download once again
        if (cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), download_url))
        {
            should_download_profile = true;
        }
        else
        {
            should_download_profile = false;
        }

        if (should_download_profile)
        {
            // Skipping memory and disk caches forces a network fetch. The decoded bitmap is fitted
            // into a 400 by 400 target before it reaches onResourceReady.
            Glide.with(getApplicationContext()).load(download_url)
                    .asBitmap()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>(400, 400) {
                        @Override
                        public void onResourceReady(final Bitmap resource,
                                                    GlideAnimation<? super Bitmap> glideAnimation) {
                            Drawable drawable = new BitmapDrawable(resource);
                            // View.setBackground exists only from API 16. On older devices the
                            // bitmap loads but is never applied to the layout.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                dv_user_cover.setBackground(drawable);
                            }
                        }
                    });

            // The expiry is stored as soon as the request is queued, before the image has arrived.
            cache_helper.set_expiry_date_for_gift(getApplicationContext(), download_url);
        }
        else
            {
                // Default Glide caching may serve a copy held in memory or on disk instead of
                // contacting the server.
                Glide.with(getApplicationContext()).load(download_url)
                        .asBitmap()
                        .fitCenter()
                        .into(new SimpleTarget<Bitmap>(400, 400) {
                            @Override
                            public void onResourceReady(final Bitmap resource,
                                                        GlideAnimation<? super Bitmap> glideAnimation) {
                                Drawable drawable = new BitmapDrawable(resource);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    dv_user_cover.setBackground(drawable);
                                }
                            }
                        });

            }

        ImageView btnback = (ImageView) findViewById(R.id.btn_back);
        ImageView btnmenu = (ImageView) findViewById(R.id.btn_menu);

        TextView txtprof1 = (TextView) findViewById(R.id.txt_profile_name);
        TextView txtprof2 = (TextView) findViewById(R.id.txt_profile_name2);
        TextView txtproftopfans = (TextView) findViewById(R.id.txt_profile_topfans);

        // The font is loaded from the assets again each time this activity is created.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txtprof1.setTypeface(type);
        txtprof2.setTypeface(type);
        txtproftopfans.setTypeface(type);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity, so the previous one on the back stack is shown.
                finish();
            }
        });

        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }


}
