/*
 * Runs a live-search screen: what is typed in the box is held back for 500 ms through a Handler,
 * then a worker thread posts the query, with user, device, room and location fields, to the
 * server's search endpoint. The worker parses the JSON array reply into search_result_item objects
 * and hands them to a list adapter on the UI thread. querier_timeout links these steps: each
 * keystroke or search key cancels and reposts it, and each run makes a new list that
 * send_search_query fills and the UI runnable shows. On KitKat and later the status bar is made
 * translucent and covered by a coloured strip.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.livesearchListViewAdapter;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifTextView;

import utils.Utilities;

public class main_search_view extends Activity {
    /**
     * Created in onCreate on the main thread, so querier_timeout, which is posted through it,
     * always runs on the UI thread and only the work it starts goes to a worker.
     */
    Handler removing_handler;
    /**
     * Background view that is shown when a query returns no items and hidden when it returns at
     * least one.
     */
    RelativeLayout dv_s_bg;

    /**
     * Replaced with a new list on every run of querier_timeout, so it holds the results of the
     * most recently started query, not necessarily the one shown.
     */
    ArrayList list_of_search_result_item;

    /*Live search*/
    RelativeLayout btn_livesearch_cancel;
    ListView grd_search_result;
    EditText txt_search_box;
    GifTextView img_clear_txt_search_box;

    /*Live Search End*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_search_view);
        dv_s_bg=(RelativeLayout)findViewById(R.id.dv_s_bg);
        /*live search*/
        btn_livesearch_cancel = (RelativeLayout) findViewById(R.id.btn_livesearch_cancel);
        txt_search_box = (EditText) findViewById(R.id.txt_search_box);
        img_clear_txt_search_box = (GifTextView) findViewById(R.id.img_clear_txt_search_box);
        removing_handler = new Handler();
        grd_search_result = (ListView) findViewById(R.id.grd_search_result);

        /*Live Search End*/


        btn_livesearch_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the search screen; nothing else is cleaned up here, because onDestroy
                // removes any pending query.
                finish();
            }
        });

        img_clear_txt_search_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which schedules a query; that query sees
                // an empty box and does nothing, so the list view keeps whatever adapter it had.
                txt_search_box.setText("");
            }
        });

        txt_search_box.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Removing the pending runnable before reposting means a query starts only after
                // 500 ms without further edits. For example, typing "abc" quickly schedules three
                // runs, but only the one posted after "c" survives.
                if (removing_handler != null) {
                    removing_handler.removeCallbacks(querier_timeout);
                }
                removing_handler.postDelayed(querier_timeout, 500);

            }

        });
        //listen for "search" key entered on  keyboard.
        txt_search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key goes through the same 500 ms delay instead of querying
                // at once, so a search key pressed right after typing still yields a single query.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (removing_handler != null) {
                        removing_handler.removeCallbacks(querier_timeout);
                    }
                    removing_handler.postDelayed(querier_timeout, 500);
                    // Returning true consumes the search action; any other action returns false
                    // and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        // Must come after setContentView, because it looks up the root container in the inflated
        // layout.
        setTaskBarColored(this);
    }

    @Override
    protected void onDestroy() {
        // A query still waiting out its 500 ms is dropped with the screen.
        removing_handler.removeCallbacks(querier_timeout);
        super.onDestroy();
    }
    /**
     * The translucent flag lets the window draw under the status bar. A plain view of the status
     * bar's height, added to the decor view, gives that area its colour. The root container is
     * then pushed down by the same height so the content is not drawn under it.
     */
    public void setTaskBarColored(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = context.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = Utilities.getStatusBarHeight(context);
            View view = new View(context);
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
            view.getLayoutParams().height = statusBarHeight;
            ((ViewGroup) w.getDecorView()).addView(view);
            view.setBackgroundColor(context.getResources().getColor(R.color.mjahul_top_bg_color));

            RelativeLayout main_root_container = (RelativeLayout) findViewById(R.id.dv_main_root_container);
            // The cast assumes the root container's parent lays it out with FrameLayout
            // parameters; a parent of another type would make this cast throw.
            FrameLayout.LayoutParams r_layoutParams = (FrameLayout.LayoutParams) main_root_container.getLayoutParams();
            r_layoutParams.setMargins(0, statusBarHeight, 0, 0);
            main_root_container.setLayoutParams(r_layoutParams);
        }
    }

    Runnable querier_timeout = new Runnable() {
        @Override
        public void run() {
            // A fresh list is made on the UI thread before the worker starts. send_search_query
            // fills this worker's own list and the UI runnable then displays it, so an older query
            // still running never adds to it.
            list_of_search_result_item = new ArrayList();
            // The worker and its UI runnable use this local reference, so a later run that
            // reassigns the field does not change which list they fill and display.
            final ArrayList results = list_of_search_result_item;


            //do search here after user finished typing
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // An empty box skips the request and the UI update entirely, so the results
                    // from the previous query stay on screen.
                    if (!txt_search_box.getText().toString().equalsIgnoreCase("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The clear icon turns into a loader animation while the request
                                // runs and is set back to the close icon once the results are
                                // shown.
                                img_clear_txt_search_box.setBackgroundResource(R.drawable.mj_loader_quick);
                            }
                        });
                        // Runs the network call on this worker thread and blocks it until the
                        // reply is parsed; the list is filled before the next runOnUiThread posts
                        // the display step.
                        send_search_query(txt_search_box.getText().toString(), results);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new adapter is built on each completed query, replacing the
                                // previous one rather than updating it.
                                livesearchListViewAdapter adapter = new livesearchListViewAdapter(main_search_view.this, R.layout.activity_livesearch_listview, results, main_search_view.this);
                                grd_search_result.setAdapter(adapter);
                                img_clear_txt_search_box.setBackgroundResource(R.mipmap.close);

                                // With zero items, whether from an empty reply, a failed request
                                // or a missing user id, the background view is shown.
                                if(results.size()>0)
                                {
                                    dv_s_bg.setVisibility(View.GONE);
                                }else
                                {
                                    dv_s_bg.setVisibility(View.VISIBLE);
                                }

                            }
                        });


                    }
                }
            });
            thread.start();
        }
    };

    /**
     * Always returns the empty string, because result is never reassigned; the parsed items reach
     * the caller only through the results list that is passed in.
     */
    public String send_search_query(String strTextphase, ArrayList results) {

        String user_creadted_uid = helper_functions.get_current_uid(main_search_view.this);
        String result = "";
        // Without a current user id no request is made and results stays empty.
        if (!user_creadted_uid.equalsIgnoreCase("")) {

            try {
                String room_uid = helper_functions.get_current_room_uid(main_search_view.this);
                HttpClient httpclient = new DefaultHttpClient();

                // The search endpoint is the shared server base address with a fixed path
                // appended, sent as a form POST.
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/srchengine/get_se_qr_by_parms");


                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name));
                nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));
                nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                // The query is percent-encoded here and again by the form entity, so the server
                // has to decode it twice. For example, "a b" becomes "a+b" here and is sent as
                // "a%2Bb".
                nameValuePairs.add(new BasicNameValuePair("srchq",URLEncoder.encode(strTextphase,"utf-8")));


                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                form.setContentEncoding("UTF-8");
                httppost.setEntity(form);

                // This blocking call runs on the caller's thread, which here is the worker started
                // by querier_timeout.
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();

                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);

                    if (Content != null) {
                        try {
                            // An empty body is treated as no results; otherwise the body must be a
                            // JSON array of item objects.
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray received_search_result_items = new JSONArray(Content);
                                // For an empty array the bound is -1, so the loop does not run and
                                // no items are added.
                                for (int i = 0; i <= received_search_result_items.length() - 1; i++) {
                                    JSONObject serv_result = received_search_result_items.optJSONObject(i);
                                    search_result_item _search_result_itemm;
                                    _search_result_itemm = new search_result_item();

                                    // itm_autocoding is the only field read with getString, so a
                                    // missing value throws JSONException and ends the loop; items
                                    // added before it stay in results. The other fields fall back
                                    // to empty strings or false.
                                    _search_result_itemm.itm_autocoding = serv_result.getString("itm_autocoding");
                                    _search_result_itemm.itm_uid = serv_result.optString("itm_uid");
                                    _search_result_itemm.itm_name = serv_result.optString("itm_name");
                                    _search_result_itemm.itm_status = serv_result.optString("itm_status");
                                    _search_result_itemm.itm_r_inst_id = serv_result.optString("itm_r_inst_id");
                                    _search_result_itemm.itm_room_uuid = serv_result.optString("itm_room_uuid");
                                    _search_result_itemm.itm_gender = serv_result.optString("itm_gender");
                                    _search_result_itemm.itm_level = serv_result.optString("itm_level");
                                    _search_result_itemm.itm_country = serv_result.optString("itm_country");
                                    _search_result_itemm.isfollowed = serv_result.optBoolean("itm_isfollowed");
                                    _search_result_itemm.itm_viewes_cnt = serv_result.optString("itm_viewes_cnt");
                                    _search_result_itemm.itm_isfollower = serv_result.optBoolean("itm_isfollower");

                                    // Items are appended to the caller's list in the order the
                                    // server returned them.
                                    results.add(_search_result_itemm);

                                }


                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }

                    }
                }
            } catch (Exception ex) {
                // Any other failure, such as a network error or a non-object array element, is
                // caught and logged here; the caller then shows whatever had already been added.
                ex.printStackTrace();
            }

        }

        return result;
    }

}
