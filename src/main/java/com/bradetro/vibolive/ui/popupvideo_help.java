/*
 * Plays a help video in a web view: the video id comes from the starting intent and is put into
 * the embedded player's address with autoplay switched on.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.bradetro.vibolive.R;

/**
 * Plays the help video whose YouTube id is extra "Video_code", in YouTube's embedded player.
 */
public class popupvideo_help extends Activity {
    private WebView wb_video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupvideo_help);
        wb_video = (WebView) findViewById(R.id.wb_video);
        // The embedded player page runs on JavaScript, so the page would not play with scripts
        // off.
        wb_video.getSettings().setJavaScriptEnabled(true);
        wb_video.setWebChromeClient(new WebChromeClient());
        wb_video.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("Video_code") + "?autoplay=1");
    }

    @Override
    protected void onDestroy() {
        // Destroying the web view before the activity goes stops the playing video and releases
        // what the view holds.
        wb_video.destroy();
        super.onDestroy();
    }
}
