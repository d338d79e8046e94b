/*
 * Shows a web page full screen without a title bar: the URL comes from the "web_url" string extra
 * of the starting intent, and tapping the back area closes the activity.
 */
package com.bradetro.vibolive.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.R;

public class vibo_browser extends Activity {

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vibo_browser);
        final WebView wb = findViewById(R.id.webView1);

        wb.clearCache(true);
        wb.clearHistory();
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        wb.setWebViewClient(new WebViewClient());
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String str_url = bundle.getString("web_url");
                wb.loadUrl(str_url);
            }
        }
        final RelativeLayout dv_back = findViewById(R.id.dv_back);
        dv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vibo_browser.this.finish();
            }
        });
    }

}
