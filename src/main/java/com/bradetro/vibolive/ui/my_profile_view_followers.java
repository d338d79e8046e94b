/*
 * Shows the current user's followers in a list that is filled from the server in pages.
 * load_my_followers_data makes a blocking POST on a worker thread and parses the JSON array reply
 * into search_result_item rows. It then merges those rows into the shared list on the UI thread,
 * replacing the contents for a refresh or appending them for load more. onCreate runs the first
 * load behind a progress dialog, then adds a load-more footer and creates the adapter.
 * Swipe-to-refresh repeats the first load and binds a new adapter. An empty-state background is
 * shown when the list has no rows after the first load or a refresh.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.my_followers_view_Adapter;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class my_profile_view_followers extends Activity {
    private static final String TAG = "My_Followers_View";
    ListView grd_followers_listview;
    my_followers_view_Adapter adapter;
    /**
     * Holds search_result_item entries. A refresh clears it and load more appends to it, on the UI
     * thread only, because the adapter reads it.
     */
    ArrayList list_of_followers_result_item;
    /**
     * One dialog is shared by the first load and by load more. The load method also dismisses it
     * when a request or parse fails.
     */
    ProgressDialog progress;
    SwipeRefreshLayout swipeContainer;
    RelativeLayout dv_s_bg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_followers);
        TextView txt_followers_header = (TextView)findViewById(R.id.txt_followers_header);
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");
        txt_followers_header.setTypeface(type);

        ImageView btn_followers_back = (ImageView)findViewById(R.id.btn_followers_back);
        btn_followers_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        grd_followers_listview = (ListView) findViewById(R.id.grd_followers_listview);
        dv_s_bg = (RelativeLayout) findViewById(R.id.dv_s_bg);
        list_of_followers_result_item = new ArrayList();
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.grd_followers_refresher);

        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.str_loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.show();
        // The merge inside load_my_followers_data is posted to the UI thread before this runnable
        // is posted. The queue runs them in order, so the adapter built below already sees the
        // received rows.
        new Thread(new Runnable() {
            public void run() {
                load_my_followers_data(true,false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        grd_followers_listview.getFirstVisiblePosition();
                        // The footer is added only when the list has none, so this block never
                        // stacks a second load-more button.
                        if (grd_followers_listview.getFooterViewsCount() == 0) {
                            LayoutInflater inflater = (LayoutInflater) my_profile_view_followers.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View llo_tmp = inflater.inflate(R.layout.result_footer, null);
                            grd_followers_listview.addFooterView(llo_tmp);
                            Button btnLoadMore = (Button) llo_tmp.findViewById(R.id.btnLoadMore);
                            btnLoadMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View arg0) {
                                    // Load more sends the last row's id. With an empty list,
                                    // reading that row throws inside the try, and the catch prints
                                    // the error and dismisses the dialog.
                                    progress.show();
                                    new Thread(new Runnable() {
                                        public void run() {
                                            load_my_followers_data(false,true);
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // This runs after the merge that was posted during
                                                    // the load, so the list already holds any appended
                                                    // rows when the adapter is notified.
                                                    progress.dismiss();
                                                    adapter.notifyDataSetChanged();
                                                    grd_followers_listview.smoothScrollBy(0, 60);
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        }

                        // The adapter wraps the same list object that later merges change, so
                        // notifyDataSetChanged is enough for load more to show new rows.
                        adapter = new my_followers_view_Adapter(my_profile_view_followers.this, R.layout.activity_my_followers_listview_item, list_of_followers_result_item, my_profile_view_followers.this);
                        grd_followers_listview.setAdapter(adapter);
                        progress.dismiss();
                        // The empty background is decided from the rows present after the first
                        // load. If the request failed, the list is still the empty one created
                        // above.
                        if(list_of_followers_result_item.size()>0) {
                            dv_s_bg.setVisibility(View.GONE);
                        } else {
                            dv_s_bg.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();

        // A refresh reloads from the start (isrefresh true, no l_l_id) and then binds a new
        // adapter around the same list.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    public void run() {
                        load_my_followers_data(true,false);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter = new my_followers_view_Adapter(my_profile_view_followers.this, R.layout.activity_my_followers_listview_item, list_of_followers_result_item, my_profile_view_followers.this);
                                grd_followers_listview.setAdapter(adapter);
                                if(list_of_followers_result_item.size()>0) {
                                    dv_s_bg.setVisibility(View.GONE);
                                } else {
                                    dv_s_bg.setVisibility(View.VISIBLE);
                                }
                                // The load catches every exception and always returns, so this
                                // runnable is posted and the spinner stops on success and on
                                // failure alike.
                                swipeContainer.setRefreshing(false);
                            }
                        });
                    }
                }).start();
            }
        });

        // The refresh spinner cycles through these four colours while it spins.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

    }

    /**
     * Blocking network call; run it off the UI thread. isrefresh replaces the list with the rows
     * received. isloadmore sends the last loaded item's id so the server can continue after it.
     * The returned string is always "".
     */
    public String load_my_followers_data(final boolean isrefresh,boolean isloadmore){
        // An empty id skips the request, and the method returns "" without touching the list or
        // the dialog.
        String user_creadted_uid = helper_functions.get_current_uid(this);
        String  result = "";
        // Without a current user id, or when the request fails, the list stays as it was.
        if (!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                // The current room id is sent as r_uid together with the user and device values.
                String room_uid = helper_functions.get_current_room_uid(getApplicationContext());
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/g_mn_fllrs");
                List<NameValuePair> nameValuePairs = new ArrayList<>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name is sent as it is here, and the form entity encodes it.
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name));
                nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));
                // With isloadmore, l_l_id carries itm_autocoding of the last row. For example,
                // rows with ids 7, 9 and 12 send "12".
                if (isloadmore) {
                    String str_latest_loaded_record_id = ((search_result_item) list_of_followers_result_item.get(list_of_followers_result_item.size() - 1)).itm_autocoding;
                    nameValuePairs.add(new BasicNameValuePair("l_l_id", str_latest_loaded_record_id));
                }
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        // The rows are gathered here and handed to the list on the UI thread below.
                        final ArrayList received_items = new ArrayList();
                        JSONArray received_search_result_items;
                        try {
                            // An empty reply adds no rows. For a refresh the list is still cleared
                            // below, so the empty background shows.
                            if (!Content.equalsIgnoreCase("")) {
                                received_search_result_items = new JSONArray(Content);
                                for (int i = 0; i <= received_search_result_items.length() - 1; i++) {
                                    JSONObject serv_result = received_search_result_items.optJSONObject(i);
                                    search_result_item _search_result_itemm = new search_result_item();
                                    // itm_autocoding is required: getString throws JSONException
                                    // when it is absent. The catch below then keeps the rows
                                    // parsed before that entry. Every other field uses opt calls,
                                    // which give "" or false when the field is missing.
                                    _search_result_itemm.itm_autocoding = serv_result.getString("itm_autocoding");
                                    _search_result_itemm.itm_uid = serv_result.optString("itm_uid");
                                    _search_result_itemm.itm_name = serv_result.optString("itm_name");
                                    _search_result_itemm.itm_status = serv_result.optString("itm_status");
                                    _search_result_itemm.itm_r_inst_id = serv_result.optString("itm_r_inst_id");
                                    _search_result_itemm.itm_room_uuid = serv_result.optString("itm_room_uuid");
                                    _search_result_itemm.itm_gender = serv_result.optString("itm_gender");
                                    _search_result_itemm.itm_level = serv_result.optString("itm_level");
                                    _search_result_itemm.itm_country = serv_result.optString("itm_country");
                                    // The isfollowed flag is read from the "itm_isfollowed" key
                                    // and is false when the key is absent.
                                    _search_result_itemm.isfollowed = serv_result.optBoolean("itm_isfollowed");
                                    _search_result_itemm.itm_viewes_cnt = serv_result.optString("itm_viewes_cnt");
                                    _search_result_itemm.itm_isfollower = serv_result.optBoolean("itm_isfollower");
                                    received_items.add(_search_result_itemm);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // After a parse failure the rows parsed so far are still merged below.
                            // For a refresh, that means the old rows are replaced by this partial
                            // set.
                            progress.dismiss();
                        }
                        // The list changes and the attached adapter hears of it in the same UI
                        // step, so no layout sees an unnotified change.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // isrefresh is final because this posted runnable reads it after
                                // the method has moved on.
                                if (isrefresh) {
                                    list_of_followers_result_item.clear();
                                }
                                list_of_followers_result_item.addAll(received_items);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Network errors and any other failure skip the merge entirely, so a refresh keeps
                // the old rows and load more appends nothing.
                progress.dismiss();
            }
        }
        return result;
    }
}
