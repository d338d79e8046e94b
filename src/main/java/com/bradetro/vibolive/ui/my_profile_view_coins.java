/*
 * Shows the current user's coin balance next to a money value fetched from the server, and loads
 * the server's conversion rules page into an embedded web view. onCreate first writes the stored
 * balance with a waiting note. It then starts a background POST whose reply replaces that note and
 * fills the shared rate field, and loads the rules page while a progress bar stays visible until
 * the page finishes. The tips button reads the rate field: until a parsed reply has set it, the
 * dialog shows an error text instead of the tips. The rate is written only on the UI thread, where
 * the button click also runs.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class my_profile_view_coins extends Activity {
    TextView lbl_my_coins_balance;
    MaterialProgressBar materialProgressBar;
    WebView wb_web_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_coins);
        lbl_my_coins_balance = (TextView)findViewById(R.id.lbl_my_coins_balance);
        materialProgressBar = (MaterialProgressBar) findViewById(R.id.materialProgressBar);
        wb_web_content = (WebView)findViewById(R.id.wb_web_content);

        // The balance request runs on its own thread, so the rules page load on the next line
        // starts without waiting for the balance reply.
        set_my_coins_balance();
        get_my_coins_balance_to_money_conversion_rules();

        TextView txt_coins_header = (TextView)findViewById(R.id.txt_coins_header);
        // The typeface is created from the assets folder each time onCreate runs, and only the
        // header uses it.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_coins_header.setTypeface(type);

        ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView btntips=(ImageView)findViewById(R.id.btn_coins_tips);
        btntips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty rate means no reply has been parsed yet, or every reply so far had
                // fewer than four "~" fields.
                if (!user__coins_to_dollars_conversion_rate.equalsIgnoreCase("")) {
                    String str_earning_tips_details = getApplicationContext().getString(R.string.str_earning_tips_details);
                    // Every "xxx" in the tips text is replaced with the rate. For example, a rate
                    // of "100" turns "xxx coins" into "100 coins".
                    str_earning_tips_details = str_earning_tips_details.replace("xxx", user__coins_to_dollars_conversion_rate);
                    new MaterialDialog.Builder(my_profile_view_coins.this).theme(Theme.LIGHT)
                            .title(getApplicationContext().getString(R.string.str_earnings_tips))
                            .content(str_earning_tips_details)
                            .positiveText(getApplicationContext().getString(R.string.str_ok)).show();
                }
                else {
                    new MaterialDialog.Builder(my_profile_view_coins.this).theme(Theme.LIGHT)
                            .title(getApplicationContext().getString(R.string.str_earnings_tips))
                            .content(getApplicationContext().getString(R.string.str_earning_tips_getting_error))
                            .positiveText(getApplicationContext().getString(R.string.str_ok)).show();
                }
            }
        });

    }

    /**
     * Builds a query string from device and user values and loads the rules URL into the web view.
     * The reply is rendered as a page and is not parsed by this class.
     */
    public void get_my_coins_balance_to_money_conversion_rules() {
        // Cache and history are cleared first, so each call fetches the page again instead of
        // showing a stored copy.
        wb_web_content.clearCache(true);
        wb_web_content.clearHistory();
        wb_web_content.getSettings().setJavaScriptEnabled(true);
        wb_web_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        String postString ="?devuid=" + GlobalVars.dev_uid;
        try {
            // The device name is form-encoded, so a name like "My Phone" becomes "My+Phone" in the
            // URL.
            postString = postString + "&machname=" + URLEncoder.encode(GlobalVars.device_name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If UTF-8 is not supported, the name instead has %, space and + replaced with
            // underscores, so "My Phone" becomes "My_Phone".
            postString = postString + "&machname=" + GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_");
        }
        postString = postString + "&vers=" + GlobalVars.app_version;
        postString = postString + "&AppName=" + wb_web_content.getContext().getPackageName();
        postString = postString + "&platform=Android";
        postString = postString + "&usrid=" + helper_functions.get_current_uid(wb_web_content.getContext());
        postString = postString + "&endp=" + bc_end_point.end_p_autocoding;
        postString = postString + "&lng=" +  helper_functions.get_lang(wb_web_content.getContext());
        // The client is set before loadUrl, so onPageFinished is already in place for this load.
        // It hides the progress bar that the last step of this method shows.
        wb_web_content.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                    materialProgressBar.setVisibility(View.GONE);
            }
        });
        wb_web_content.loadUrl(bc_end_point.end_p_comm_server + "/mlhandler/res/g_m_c_b_rules" + postString);
        // loadUrl returns at once, so the bar is shown here and hidden later by onPageFinished on
        // the UI thread.
        materialProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the stored balance at once with a waiting note, then fetches the money value on a new
     * thread because that request blocks. Any exception there is only printed, and the label keeps
     * its waiting note.
     */
    public void set_my_coins_balance() {
        lbl_my_coins_balance.setText(String.valueOf(helper_functions.get_my_coins_balance(this)) + " coins = please wait...");
        new Thread(new Runnable() {
            public void run() {
                try {
                    get_my_coins_balance_converted_to_money();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Rate taken from the fourth "~" field of the balance reply. It stays empty until a reply with
     * at least four fields arrives, and the tips button checks for that.
     */
    String user__coins_to_dollars_conversion_rate = "";
    /**
     * Blocking POST, so call it off the UI thread. It does nothing without a current user id. The
     * reply text is split on the UI thread, where the label and the rate are updated together.
     */
    public void get_my_coins_balance_converted_to_money() {
        String user_created_uid = helper_functions.get_current_uid(this);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_cns_bal_cnvtd_to_mny");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name has %, space and + turned into underscores, and the form entity
                // then encodes the result.
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("perd", "24"));
                // The form body and its content encoding header both use UTF-8.
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The response is split on "~" with limit -1 so trailing empty
                                // fields are kept. For example, "a~b~c~" gives four fields. Field
                                // 0 is displayed and field 3 is the rate. A reply with fewer
                                // fields, such as an error message, is a failed request.
                                String[] string_pval_arr = Content.split("~", -1);
                                if (string_pval_arr.length < 4) return;
                                lbl_my_coins_balance.setText(String.valueOf(helper_functions.get_my_coins_balance(my_profile_view_coins.this)) + " coins = " + string_pval_arr[0]);
                                user__coins_to_dollars_conversion_rate = string_pval_arr[3];
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Network and read failures are only printed. The label keeps "please wait..." and
                // the rate keeps its previous value.
                e.printStackTrace();
            }
        }
    }
}
