/*
 * A RelativeLayout that lists the users the current user follows, fetched page by page from the
 * server as JSON. init_gui wires it up once activity is set: it starts the first load, adds a
 * footer button that loads the next page, and adds pull to refresh. Each path runs
 * load_my_follow_data on a worker thread, which merges the parsed items into
 * list_of_follows_result_item on the UI thread, and then rebuilds or notifies the adapter there.
 * The static cur_instance lets the unfollow screen remove an entry from the list that is showing.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.my_follows_view_Adapter;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.search_result_item;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class My_Follows_View  extends RelativeLayout {

    private static final String TAG = "My_Follows_View";
    /**
     * Set by init_gui and never cleared here; the unfollow screen checks it for null before
     * calling remove_item_from_list.
     */
    static My_Follows_View cur_instance = null;
    ListView grd_search_result;
    /**
     * Holds search_result_item objects and is the list the adapter shows, so it is only changed on
     * the UI thread, followed by a notification.
     */
    ArrayList list_of_follows_result_item ;

    my_follows_view_Adapter adapter;
    public Activity activity;
    public Context context;
    /**
     * Stays empty; it only backs the placeholder adapter set in init_gui.
     */
    ArrayList mCurrentData ;
    ProgressDialog progress;
    /**
     * Background shown when the list is empty and hidden otherwise.
     */
    RelativeLayout dv_s_bg;
    SwipeRefreshLayout swipeContainer;
    /**
     * Does not inflate the layout, so the lookups in init_gui find children only when one of the
     * other constructors built this view.
     */
    public My_Follows_View(Context context) {
        super(context);
        this.context=context;
    }

    public My_Follows_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public My_Follows_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        inflate(context, R.layout.my_follows_view, this);

    }

    /**
     * Needs activity set first, since the dialog and every runOnUiThread call use it, and must run
     * on the UI thread. The runnables it posts cannot start until it returns, so the placeholder
     * adapter below is set before the real one.
     */
    public  void init_gui() {

        cur_instance = this;
        dv_s_bg = (RelativeLayout)findViewById(R.id.dv_s_bg);
        grd_search_result = (ListView)findViewById(R.id.grd_follows);
        list_of_follows_result_item = new ArrayList();
        mCurrentData = new ArrayList();

        swipeContainer = (SwipeRefreshLayout)findViewById(R.id.grd_follows_refresher);

        progress = new ProgressDialog(this.activity);
        progress.setMessage(this.activity.getString(R.string.str_loading));
        progress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progress.show();

        Thread thread3 = new Thread(new Runnable(){
            @Override
            public void run() {
                // A refresh load: the list is cleared and refilled with the first page.
                load_my_follow_data(true,false);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //---------------------------------------------------------------------------------
                        //Show load more button
                        //---------------------------------------------------------------------------------
                        int firstVisibleItemfirst = grd_search_result.getFirstVisiblePosition();
                        int count_footers = grd_search_result.getFooterViewsCount();

                        // Re-running init_gui does not stack a second footer, because the button
                        // is added only while the list has none.
                        if(count_footers==0) {
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View llo_tmp = inflater.inflate(R.layout.result_footer, null);
                            grd_search_result.addFooterView(llo_tmp);

                            final Button btnLoadMore = (Button) llo_tmp.findViewById(R.id.btnLoadMore);
                            btnLoadMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Show loading indicator
                                    progress.show();
                                    Thread thread3 = new Thread(new Runnable() {
                                        @Override
                                        public void run() {



                                            // Asks for the page after the last item. The new items
                                            // are appended by load_my_follow_data's own UI
                                            // runnable, which was posted first and so runs before
                                            // this one.
                                            load_my_follow_data(false, true);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.notifyDataSetChanged();
                                                    // Scrolls 60 pixels so the first of the newly
                                                    // appended rows comes into view.
                                                    grd_search_result.smoothScrollBy(0, 60);
                                                    progress.dismiss();
                                                }
                                            });

                                        }
                                    });
                                    thread3.start();
                                }
                            });

                        }

                        //Load data into list
                        adapter = new my_follows_view_Adapter(context,R.layout.activity_my_follows_listview_item,list_of_follows_result_item,activity);
                        grd_search_result.setAdapter(adapter);


                        progress.dismiss();


                        // Shows the empty background when the first load brought nothing.
                        if(list_of_follows_result_item.size()>0){
                            dv_s_bg.setVisibility(GONE);
                        }
                        else{
                            dv_s_bg.setVisibility(VISIBLE);
                        }

                    }
                });
            }
        });
        thread3.start();

        // Empty placeholder backed by mCurrentData, replaced when the first load completes.
        ArrayAdapter<String> adapterr = new ArrayAdapter<String>(getContext(), R.layout.my_follows_view, mCurrentData);


        grd_search_result.setAdapter(adapterr);

        //---------------------------------------------
        // Add pull to update option
        //---------------------------------------------
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //---------------------------------------------------------------------
                        //Get current user follow list
                        //---------------------------------------------------------------------
                        load_my_follow_data(true,false);

                        //Update list item with new data
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Load data into list
                                adapter = new my_follows_view_Adapter(context,R.layout.activity_my_follows_listview_item,list_of_follows_result_item,activity);
                                grd_search_result.setAdapter(adapter);


                                if(list_of_follows_result_item.size()>0){
                                    dv_s_bg.setVisibility(GONE);
                                }
                                else{
                                    dv_s_bg.setVisibility(VISIBLE);
                                }

                                // Stops the pull spinner only after the list is swapped.
                                swipeContainer.setRefreshing(false);

                            }
                        });
                        //---------------------------------------------------------------------
                        //End of Get Follow List
                        //---------------------------------------------------------------------
                    }
                }).start();
            }
        });

        // The pull spinner cycles through these four colours.
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


    }

    /**
     * Drops every entry whose autocoding matches, ignoring case, through the iterator so that
     * entries can be removed while looping, then tells the adapter. It expects init_gui to have
     * run, since it uses the adapter and list that init_gui creates.
     */
    public void remove_item_from_list(String itm_autcoding)
    {
        Iterator it = list_of_follows_result_item.iterator();
        while (it.hasNext()) {

            search_result_item todataremove = (search_result_item) it.next();

            if(todataremove.itm_autocoding.equalsIgnoreCase(itm_autcoding)){
                it.remove();
            }
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * isrefresh empties the list first. isloadmore asks for the page after the last loaded item.
     * Items are appended in the order the server returns them. The list is the adapter's, so it
     * changes on the UI thread, together with the adapter's notification.
     */
    public String load_my_follow_data(final boolean isrefresh,boolean isloadmore) {
        // Filled on the calling thread and merged into the shared list only later on the UI
        // thread, so the adapter never sees a half-parsed page.
        final ArrayList received_items = new ArrayList();

        // With an empty current user id no request is sent, but the UI merge below still runs, so
        // a refresh then empties the list.
        String user_creadted_uid = helper_functions.get_current_uid(this.context);
        String result = "";
        if(!user_creadted_uid.equalsIgnoreCase("")) {
            try {

                // Sent as r_uid alongside the user id.
                String room_uid = helper_functions.get_current_room_uid(context);

                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/g_mn_flls");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name));
                nameValuePairs.add(new BasicNameValuePair("r_uid", room_uid));

                if(isloadmore==true) {
                    // The server is given the autocoding of the last loaded item. With an empty
                    // list this get throws, the outer catch dismisses the dialog and nothing is
                    // appended.
                    String str_latest_loaded_record_id = ((search_result_item) list_of_follows_result_item.get(list_of_follows_result_item.size() - 1)).itm_autocoding;
                    nameValuePairs.add(new BasicNameValuePair("l_l_id", str_latest_loaded_record_id));
                }

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity resultEntity = httpResponse.getEntity();
                InputStream inputStream = resultEntity.getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    if (Content != null) {
                        try {
                            // An empty body yields no items; for a refresh that still clears the
                            // list.
                            if (!Content.equalsIgnoreCase("")) {
                                JSONArray received_search_result_items = new JSONArray(Content);
                                for (int i = 0; i <= received_search_result_items.length() - 1; i++) {
                                    JSONObject serv_result = received_search_result_items.optJSONObject(i);
                                    search_result_item _search_result_itemm = new search_result_item();
                                    // itm_autocoding is required: getString throws if it is
                                    // absent, which ends the loop, but items parsed before it are
                                    // kept and appended. The other fields use opt methods, which
                                    // give an empty string or false when a key is missing.
                                    _search_result_itemm.itm_autocoding = serv_result.getString("itm_autocoding");
                                    _search_result_itemm.itm_uid = serv_result.optString("itm_uid");

                                    _search_result_itemm.itm_name = serv_result.optString("itm_name");

                                    _search_result_itemm.itm_status = serv_result.optString("itm_status");
                                    _search_result_itemm.itm_r_inst_id = serv_result.optString("itm_r_inst_id");
                                    _search_result_itemm.itm_room_uuid = serv_result.optString("itm_room_uuid");
                                    _search_result_itemm.itm_gender = serv_result.optString("itm_gender");
                                    _search_result_itemm.itm_level = serv_result.optString("itm_level");
                                    _search_result_itemm.itm_country = serv_result.optString("itm_country");

                                    // Both flags come straight from the server's booleans for this
                                    // entry.
                                    _search_result_itemm.isfollowed = serv_result.optBoolean("itm_isfollowed");

                                    _search_result_itemm.itm_viewes_cnt = serv_result.optString("itm_viewes_cnt");

                                    _search_result_itemm.itm_isfollower = serv_result.optBoolean("itm_isfollower");




                                    received_items.add(_search_result_itemm);

                                }


                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.dismiss();
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                progress.dismiss();

            }
        }
        // Runs whether the request succeeded or failed. runOnUiThread posts when it is called from
        // a worker thread, so this merge is queued ahead of the caller's own UI runnable and runs
        // first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For example, with 3 items shown and 2 received, a refresh leaves 2 items and a
                // load-more leaves 5.
                if(isrefresh==true){
                    list_of_follows_result_item.clear();
                }
                list_of_follows_result_item.addAll(received_items);
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
            }
        });
        Log.d("resultat",result);
        return result;

    }

}
