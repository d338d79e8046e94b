/*
 * Shows a confirmation screen for ending a follow: the extras name the followed user and,
 * optionally, the profile the screen was opened from, and the screen fills in both profile
 * thumbnails and that user's name. Confirming shows a spinner and sends the unfollow request on a
 * worker thread. When a reply arrives, the screen updates either the open follows list or the open
 * profile popup, picked by whether str_usr_id is empty, and then closes itself. Cancelling only
 * closes the screen. The string fields are written once in onCreate and read later by the worker
 * and UI callbacks.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import java.io.InputStream;
import java.util.ArrayList;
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

public class My_Follow_View_Unfollow extends Activity{

    /**
     * Spinner shown while the unfollow request runs; it is created in onCreate before any click
     * can use it.
     */
    ProgressDialog progress;

    /**
     * Id of the follow entry to remove; it is sent as r_fllw_id and matched against list items
     * when the follows list is updated.
     */
    String str_following_to_unfollow_autocoding="";
    /**
     * Id of the followed user, used only to build that user's thumbnail URL.
     */
    String str_following_to_unfollow_uuid="";
    String str_following_to_unfollow_name="";
    /**
     * Stays empty when the screen is opened from the follows list; a non-empty value marks an
     * unfollow from a user profile and changes both the request and which screen is refreshed.
     * Bundle.getString gives null for an absent key, so these fields keep their empty defaults
     * only when there are no extras at all.
     */
    String str_usr_id="";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, so only the two buttons end the screen.
        setFinishOnTouchOutside(false);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.my_follow_view_unfollow);

        final RelativeLayout btn_unfollow = (RelativeLayout)  findViewById(R.id.btn_unfollow);
        final RelativeLayout btn_cancel = (RelativeLayout)  findViewById(R.id.btn_cancel);

                //---------------------------------------------------------------------
                //Get Parameter Values That Passed From other UI
                //---------------------------------------------------------------------
                Intent intent = this.getIntent();
                if (intent != null) {
                    Bundle extras = getIntent().getExtras();
                    if (extras != null)
                    {
                        str_following_to_unfollow_autocoding = extras.getString("str_following_to_unfollow_autocoding");
                        str_following_to_unfollow_uuid =  extras.getString("str_following_to_unfollow_uuid");
                        str_following_to_unfollow_name = extras.getString("str_following_to_unfollow_name");
                        str_usr_id = extras.getString("str_usr_id");

                        //---------------------------------------------------------------------------------------------
                        // Set profile images
                        //---------------------------------------------------------------------------------------------
                        final CircularImageView img_my_profile_icon = (CircularImageView) findViewById(R.id.img_my_profile_icon);
                        // Thumbnail URL for the current user; for example, uid abc gives the CDN
                        // server followed by /ml_cdn/abc/thumb.png.
                        final String my_download_url = bc_end_point.end_p_pix_cdn_server +"/ml_cdn/"+helper_functions.get_current_uid(getApplicationContext())+"/thumb.png" ;
                        // Both branches load the same URL and show the default profile icon on
                        // error; only when the cache helper's check returns true is the stored
                        // expiry for this URL set again.
                        if (cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), my_download_url)) {
                            Glide.with(getApplicationContext()).load(my_download_url).error(R.mipmap.profile_icon).fitCenter().into(img_my_profile_icon);
                            cache_helper.set_expiry_date_for_gift(getApplicationContext(), my_download_url);
                        } else {
                            Glide.with(getApplicationContext()).load(my_download_url).error(R.mipmap.profile_icon).fitCenter().into(img_my_profile_icon);
                        }


                        final CircularImageView img_follows_profile_icon = (CircularImageView) findViewById(R.id.img_follows_profile_icon);
                        // Same URL pattern, keyed by the followed user's uuid instead of the
                        // current user's id.
                        final String follows_download_url = bc_end_point.end_p_pix_cdn_server +"/ml_cdn/"+str_following_to_unfollow_uuid+"/thumb.png";
                        if (cache_helper.get_expiry_date_from_uiimage(getApplicationContext(), follows_download_url)) {
                            Glide.with(getApplicationContext()).load(follows_download_url).error(R.mipmap.profile_icon).fitCenter().into(img_follows_profile_icon);
                            cache_helper.set_expiry_date_for_gift(getApplicationContext(), follows_download_url);
                        } else {
                            Glide.with(getApplicationContext()).load(follows_download_url).error(R.mipmap.profile_icon).fitCenter().into(img_follows_profile_icon);
                        }
                        final TextView lbl_following_name = (TextView) findViewById(R.id.lbl_following_name);
                        lbl_following_name.setText(str_following_to_unfollow_name);


                    }
                }
                //--------------------------------------------------------------------------------------------------------------
                //END OF Get Parameter Value
                //---------------------------------------------------------------------------------------------------------------





        //---------------------------------------------------------------------------
        // Initialize progress bar
        //---------------------------------------------------------------------------
        progress = new ProgressDialog(this);
        progress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        progress.setMessage(getString(R.string.wait_message));





        btn_unfollow.setOnClickListener(new View.OnClickListener() {
            //If user click to unfollow
            public void onClick(View v){

                // The dialog is shown on the UI thread before the request starts; the request runs
                // on a separate thread because Android rejects network calls on the main thread.
                progress.show();
                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try {

                            // Failures in the request are caught inside this method, so the
                            // dismiss below still runs after them; the screen itself only closes
                            // when a reply arrives.
                            remove_follow_from_my_favorite();


                            progress.dismiss();

                        }catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }
                });
                thread.start();

            }
        });


        btn_cancel.setOnClickListener(new View.OnClickListener() {
            //If user cancels, close this screen
            public void onClick(View v){

                finish();
            }
        });

    }


    /**
     * Posts the unfollow as a UTF-8 form and, when the reply body can be read, hands the screen
     * updates to the UI thread, so it must be called off the UI thread. With an empty current user
     * id nothing is sent and the screen stays open.
     */
    public void remove_follow_from_my_favorite(){
        String user_creadted_uid = helper_functions.get_current_uid(getApplicationContext());
        if(!user_creadted_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/remoove_from_my_fav_lst");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                nameValuePairs.add(new BasicNameValuePair("usrid", user_creadted_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", getApplicationContext().getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Replaces '%', '+' and spaces with underscores, so "My Phone+" becomes
                // "My_Phone_".
                String machname_value = GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_");
                nameValuePairs.add(new BasicNameValuePair("machname", machname_value));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));


                nameValuePairs.add(new BasicNameValuePair("r_fllw_id", str_following_to_unfollow_autocoding));

                //Only sent when unfollowing from a user profile
                if(!str_usr_id.equalsIgnoreCase("")){
                    nameValuePairs.add(new BasicNameValuePair("str_usr_id", str_usr_id));
                }

                UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                form.setContentEncoding(HTTP.UTF_8);
                httppost.setEntity(form);
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity resultEntity = httpResponse.getEntity();
                InputStream inputStream = resultEntity.getContent();
                if (inputStream != null) {
                    String Content = helper_functions.convertInputStreamToString(inputStream);
                    // The body is not parsed: any readable reply counts as done.
                    if (Content != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                //For refresh list of followers when user only follow or unfollow
                                //Once user unfollow , we must remove unfollowed user from list immediately
                                if (str_usr_id.equalsIgnoreCase("")) {

                                    if (My_Follows_View.cur_instance != null) {
                                        My_Follows_View.cur_instance.remove_item_from_list(str_following_to_unfollow_autocoding);
                                    }


                                }

                                // From a profile, the popup is told about the unfollow instead.
                                if(!str_usr_id.equalsIgnoreCase("")) {
                                    if (user_profile_popup_Activity.cur_instance != null) {
                                        user_profile_popup_Activity.cur_instance.trigger_user_unfollow();
                                    }
                                }

                                // Closing after the updates lets the screen underneath show the
                                // changed state.
                                finish();
                            }
                        });

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }



}
