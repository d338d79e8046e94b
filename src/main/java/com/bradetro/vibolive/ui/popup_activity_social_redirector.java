/*
 * Shows a full-screen, untitled popup of social-page rows plus a close icon, all wired once in
 * onCreate. Tapping a row starts vibo_browser with that row's fixed page address in the "web_url"
 * extra. The popup does not finish when a row is tapped, so coming back from the browser returns
 * to this list. Only the close icon calls finish here.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.R;

public class popup_activity_social_redirector extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, because the platform
        // refuses window features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Taps outside the popup window do not dismiss it, so the close icon is the explicit way
        // out.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_activity_social_redirector);


        // Finishing only closes this popup and returns to whichever screen launched it.
        ImageView img_close = (ImageView) findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });




        RelativeLayout dv_goto_facebook=(RelativeLayout)findViewById(R.id.dv_goto_facebook);
        dv_goto_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Every row builds the same explicit intent and differs only in the address.
                // vibo_browser receives the target under the "web_url" key, so the key must stay
                // identical in every handler.
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.facebook.com/example.page/");
                startActivity(intent);

            }
        });


        RelativeLayout dv_goto_twitter=(RelativeLayout)findViewById(R.id.dv_goto_twitter);
        dv_goto_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same pattern as the first row, with its own fixed address.
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://twitter.com/example_page");
                startActivity(intent);

            }
        });




        RelativeLayout dv_goto_instagram=(RelativeLayout)findViewById(R.id.dv_goto_instagram);
        dv_goto_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.instagram.com/example_page/");
                startActivity(intent);

            }
        });




        RelativeLayout dv_goto_googleplus=(RelativeLayout)findViewById(R.id.dv_goto_googleplus);
        dv_goto_googleplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same pattern again; each row is looked up by its own view id from the layout.
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://plus.google.com/u/0/000000000000000000000");
                startActivity(intent);

            }
        });




        RelativeLayout dv_goto_vk=(RelativeLayout)findViewById(R.id.dv_goto_vk);
        dv_goto_vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://vk.com/example_page");
                startActivity(intent);

            }
        });




        RelativeLayout dv_goto_yt=(RelativeLayout)findViewById(R.id.dv_goto_yt);
        dv_goto_yt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Last row. A new social link needs a new view id in the layout and a copy of this
                // handler.
                Intent intent = new Intent(popup_activity_social_redirector.this, vibo_browser.class);
                intent.putExtra("web_url", "https://www.youtube.com/channel/UC0000000000000000000000");
                startActivity(intent);

            }
        });




    }

}
