/*
 * Shows a level screen: the header uses the regular Lato face, a back button finishes the
 * activity, and a progress bar is set to fixed values.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.vibolive.R;

public class my_profile_view_level extends Activity {
    private ProgressBar firstBar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_level);

        TextView txt_level_header = (TextView) findViewById(R.id.txt_level_header);
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_level_header.setTypeface(type);

        ImageView level_back = (ImageView)findViewById(R.id.btn_level_back);
        firstBar = (ProgressBar)findViewById(R.id.firstBar);
        // Both values are constants, so the bar always shows 120 of 150, which is 80% full,
        // regardless of any user data.
        firstBar.setMax(150);
        firstBar.setProgress(120);

        level_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
