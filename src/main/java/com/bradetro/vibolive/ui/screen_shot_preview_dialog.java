/*
 * Decodes a saved screenshot from the file path in the starting intent, shows it in an image view,
 * and closes the screen when the close button is tapped.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.vibolive.R;

/**
 * Shows the screenshot saved at extra "ss_pic_path".
 */
public class screen_shot_preview_dialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picture is decoded only after the layout is set, because the image view is looked up
        // in it.
        setContentView(R.layout.screen_shot_preview_dialog);
        ((ImageView) findViewById(R.id.img_screen_shot))
                .setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("ss_pic_path")));
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes the screen, and no result is set for the caller.
                finish();
            }
        });
    }
}
