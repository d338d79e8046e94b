/*
 * Shows a grid of users fetched from the communication server for a filter passed in the launching
 * intent, and loads more pages as the grid is scrolled. onCreate reads the filter and header text,
 * then load_filterd_users fetches the first page on a background thread and builds the adapter on
 * the UI thread. get_list_of_vibo_users posts the user id, device details, last location and
 * filter fields as a form and turns the JSON array reply into Live_User objects.
 * _list_of_vibo_users is shared by the adapter and both loaders, and each load-more request sends
 * the autocoding of its last element as l_l_id.
 */
package com.bradetro.vibolive.ui.featured;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.CommonUtilities;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.vibo_users_browser_adapter;
import com.bradetro.vibolive.interfaces.OnLoadMoreListener;
import com.bradetro.vibolive.models.Live_User;
import com.bradetro.vibolive.models.bc_end_point;

import java.io.InputStream;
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
import org.json.JSONObject;

public class vibo_users_browser extends Activity {
    /**
     * All three filter values are posted with every request, as fltr, fltrp1 and fltrp2.
     */
    String b_filter = "";
    String b_filter_param1 = "";
    String b_filter_param2 = "";

    /**
     * Text shown in the header title; it is not sent to the server.
     */
    String b_filter_param1_display = "";

    ProgressDialog progress;
    RecyclerView users_grid;
    /**
     * Shared by the adapter and the loaders: the first load replaces it, and each load-more page
     * is appended to it.
     */
    ArrayList<Live_User> _list_of_vibo_users;
    vibo_users_browser_adapter users_adapter;
    /**
     * Created on the UI thread in load_filterd_users, so the delayed load-more runnables posted to
     * it run on the UI thread.
     */
    Handler vibo_users_lod_more_handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibo_users_browser);

        // Shown at the start of each load and dismissed once the page reaches the grid.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The launching intent must carry extras, or getExtras returns null and the activity fails
        // here.
        b_filter = getIntent().getExtras().getString("b_filter");
        b_filter_param1_display = getIntent().getExtras().getString("b_filter_param1_display");

        TextView lbl_browser_header_title = (TextView) findViewById(R.id.lbl_browser_header_title);
        lbl_browser_header_title.setText(b_filter_param1_display);

        RelativeLayout dv_header_back = (RelativeLayout) findViewById(R.id.dv_header_back);
        dv_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        load_filterd_users();
    }

    /**
     * Resets the shared list, sets the column count and starts the first fetch off the UI thread.
     * Calling it again replaces both the list and the adapter.
     */
    public void load_filterd_users() {
        progress.show();

        _list_of_vibo_users = new ArrayList<Live_User>();

        vibo_users_lod_more_handler = new Handler();

        users_grid = (RecyclerView) findViewById(R.id.users_grid);
        users_grid.setHasFixedSize(true);


        boolean tabletSize = helper_functions.isTablet(this);
        // A device that isTablet reports as a tablet gets 4 columns, and any other device gets 2.
        if (tabletSize) {

            users_grid.setLayoutManager(new GridLayoutManager(this, 4));
        } else {

            users_grid.setLayoutManager(new GridLayoutManager(this, 2));
        }


        // The request blocks, and Android does not allow network calls on the main thread, so the
        // fetch runs on its own thread.
        Thread _loader = new Thread(new Runnable() {
            public void run() {
                try {
                    // isrefresh true clears any old rows first, and isloadmore false sends no
                    // l_l_id; the returned list becomes the shared field.
                    _list_of_vibo_users = get_list_of_vibo_users(vibo_users_browser.this, true, false);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The adapter holds this same list object. Each load-more page is
                            // appended into it on this thread, so notifyDataSetChanged shows the
                            // new rows without a new adapter.
                            users_adapter = new vibo_users_browser_adapter(_list_of_vibo_users, users_grid);

                            users_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // Load-more reads the last element of the list, so an empty
                                    // list must not trigger it.
                                    if (_list_of_vibo_users.size() > 0) {
                                        //  load more data.
                                        vibo_users_lod_more_handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (_list_of_vibo_users.size() > 0) {
                                                }


                                                // This runnable runs on the handler's UI thread, so
                                                // the dialog can be shown directly.
                                                progress.show();

                                                Thread _loader = new Thread(new Runnable() {
                                                    public void run() {
                                                        try {
                                                            // isrefresh false keeps the existing rows, and
                                                            // isloadmore true adds the last row's autocoding as
                                                            // l_l_id.
                                                            final ArrayList<Live_User> next_page = get_list_of_vibo_users(vibo_users_browser.this, false, true);

                                                            // The page, adapter and dialog changes go back to
                                                            // the UI thread, because the grid reads the list and
                                                            // views may only be touched there.
                                                            runOnUiThread(new Runnable() {

                                                                @Override
                                                                public void run() {

                                                                    // add new list to current (old) list
                                                                    _list_of_vibo_users.addAll(next_page);
                                                                    users_adapter.setLoaded();
                                                                    users_adapter.notifyDataSetChanged();

                                                                    progress.dismiss();

                                                                    // Nudges the grid 60 pixels down after the new rows
                                                                    // are added.
                                                                    users_grid.smoothScrollBy(0, 60);
                                                                }
                                                            });

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace();
                                                        }
                                                    }
                                                });

                                                _loader.start();
                                            }
                                        }, 500);
                                    }
                                }
                            });

                            // The adapter is only attached after the first page has arrived.
                            users_grid.setAdapter(users_adapter);
                            progress.dismiss();
                        }
                    });

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        _loader.start();
    }

    /**
     * Makes a blocking HTTP call, so it must run off the UI thread. It always returns a new list,
     * never null, which is empty when there is no current uid or the request fails. With isrefresh
     * set it also clears the shared list as a side effect.
     */
    public ArrayList<Live_User> get_list_of_vibo_users(final Context c, boolean isrefresh, boolean isloadmore) {
        if (isrefresh) {
            _list_of_vibo_users.clear();
        }

        String user_creadted_uid = helper_functions.get_current_uid(c);

        ArrayList<Live_User> list_of_users = new ArrayList<Live_User>();

        // With no current user id, no request is made and an empty list comes back.
        if (user_creadted_uid.equalsIgnoreCase("")) {
            return list_of_users;
        }

        try {

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/get_fltrd_vusrs");
            // add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
            nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("AppName", c.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            // device name with separators replaced by underscores
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
            nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));

            nameValuePairs.add(new BasicNameValuePair("fltr", b_filter));
            nameValuePairs.add(new BasicNameValuePair("fltrp1", b_filter_param1));
            nameValuePairs.add(new BasicNameValuePair("fltrp2", b_filter_param2));

            // Precondition: the shared list is non-empty. For example, if its last row has
            // autocoding "120", the request carries l_l_id=120.
            if (isloadmore) {
                //send latest inserted record id
                Live_User latest_record = _list_of_vibo_users.get(_list_of_vibo_users.size() - 1);
                String str_latest_loaded_record_id = latest_record.autocoding;

                nameValuePairs.add(new BasicNameValuePair("l_l_id", str_latest_loaded_record_id));
            }

            // The form is encoded as UTF-8 so non-ASCII names and filter values reach the server
            // intact.
            UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            form.setContentEncoding("UTF-8");
            httppost.setEntity(form);

            // execute HTTP post request
            HttpResponse response = httpclient.execute(httppost);

            // get response content and convert it to json string
            InputStream inputStream = response.getEntity().getContent();

            // A null or empty body gives an empty list.
            if (inputStream != null) {
                String Content = helper_functions.convertInputStreamToString(inputStream);

                if (Content != null) {
                    if (!Content.equalsIgnoreCase("")) {

                        // The body must be a JSON array. Any other text throws here, and the catch
                        // below returns the still-empty list.
                        JSONArray recevied_users = new JSONArray(Content);

                        for (int i = 0; i <= recevied_users.length() - 1; i++) {

                            // optJSONObject gives null for an entry that is not an object; the
                            // exception that follows ends parsing, and the rows added so far are
                            // kept.
                            JSONObject serv_user = recevied_users.optJSONObject(i);

                            Live_User live_user = new Live_User();

                            // optString yields "" for a missing key, and optBoolean yields false.
                            live_user.autocoding = serv_user.optString("autocoding");
                            live_user.room_uid = serv_user.optString("room_uid");
                            live_user.dev_country = serv_user.optString("dev_country");
                            live_user.user_live_status = serv_user.optString("user_live_status");
                            live_user.user_full_name = serv_user.optString("user_full_name");

                            live_user.user_gender = serv_user.optString("user_gender");
                            live_user.user_live_status = serv_user.optString("user_live_status");
                            live_user.itm_r_inst_id = serv_user.optString("itm_r_inst_id");
                            live_user.itm_viewes_cnt = serv_user.optString("itm_viewes_cnt");
                            live_user.itm_isfollowed = serv_user.optBoolean("itm_isfollowed");

                            list_of_users.add(live_user);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure ends the fetch with the rows collected so far and hides the dialog.
            e.printStackTrace();
            progress.dismiss();
        }

        return list_of_users;
    }
}
