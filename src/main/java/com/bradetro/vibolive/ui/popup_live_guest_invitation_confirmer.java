/*
 * Asks the user to accept or reject a live-guest request. onCreate copies the request fields from
 * the launching intent's extras, shows the requester's thumbnail and a request text, and each
 * button sends a JSON reply over a socket and then finishes. req_type selects both the text and
 * the socket: "audience" uses BroadcasterActivity.mSocket, and any other value uses
 * AudienceActivity.mSocket. Reject sends four of the fields, while accept echoes all eleven back.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive.Helpers.cache_helper;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.ui_extensions.CircularImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class popup_live_guest_invitation_confirmer extends Activity {

    /**
     * Empty defaults remain only when the intent carries no extras bundle. A present bundle
     * overwrites every field with whatever getString returns for its key.
     */
    String req_autocoding="";
    String fuuid="";
    String furmk="";
    String fudiambal="";
    String tinstid="";
    String tinstrmk="";
    String inst_req_diam="";
    String lg_req_index="";
    String req_type="";
    String tinstowneruuid="";
    String fu_name="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_live_guest_invitation_confirmer);

        RelativeLayout btn_reject=(RelativeLayout)findViewById(R.id.btn_reject);
        RelativeLayout btn_accept=(RelativeLayout)findViewById(R.id.btn_accept);




        Intent intent = getIntent();
        // Without an intent or extras, the views keep their layout defaults, but the buttons are
        // still wired below.
        if(intent != null) {
            Bundle bundle = getIntent().getExtras();
            if(bundle != null) {

                // Fill data...
                req_autocoding = bundle.getString("req_autocoding");
                fuuid = bundle.getString("fuuid");
                furmk = bundle.getString("furmk");
                fudiambal = bundle.getString("fudiambal");
                tinstid = bundle.getString("tinstid");
                tinstrmk = bundle.getString("tinstrmk");
                inst_req_diam = bundle.getString("inst_req_diam");
                lg_req_index = bundle.getString("lg_req_index");
                req_type = bundle.getString("req_type");
                 tinstowneruuid= bundle.getString("tinstowneruuid");
                fu_name= bundle.getString("fu_name");



                // The broadcaster-side text is the default and is used for any req_type other than
                // "audience".
                String str_confirmer_details = getString(R.string.str_live_guest_request_details_text_broadcaster);


                CircularImageView img_profile_icon=(CircularImageView)findViewById(R.id.img_profile_icon);
                // The thumbnail address is the CDN base plus "/ml_cdn/", the requester's fuuid and
                // "/thumb.png". For example, fuuid "abc" gives base + "/ml_cdn/abc/thumb.png".
                String download_url= bc_end_point.end_p_pix_cdn_server + "/ml_cdn/" + fuuid + "/thumb.png";

                // Both branches load the same image with profile_icon as the error fallback. When
                // the cache check returns true, the branch also records a fresh expiry for this
                // address.
                if(cache_helper.get_expiry_date_from_uiimage(getApplicationContext(),download_url)){
                    Glide.with(getApplicationContext()).load(download_url).error(R.mipmap.profile_icon).fitCenter().into(img_profile_icon);
                    cache_helper.set_expiry_date_for_gift(getApplicationContext(),download_url);
                }else{
                    Glide.with(getApplicationContext()).load(download_url).error(R.mipmap.profile_icon).fitCenter().into(img_profile_icon);
                }



                if(req_type.equalsIgnoreCase("audience")){

                    str_confirmer_details = getString(R.string.str_live_guest_request_details_text_audience);
                    // The audience text carries an "xxx" placeholder that becomes the requester's
                    // name. For example, "xxx wants to join" with fu_name "Guest" reads "Guest
                    // wants to join".
                    str_confirmer_details = str_confirmer_details.replace("xxx", fu_name);

                }


                TextView lbl_invitation_details=(TextView)findViewById(R.id.lbl_invitation_details);
                lbl_invitation_details.setText( str_confirmer_details);



            }
        }


        // Reject sends only the request code, furmk and the target instance fields. The socket is
        // chosen by the same req_type rule as the accept button.
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fill data...
                JSONObject obj=new JSONObject();
                try {

                    obj.put("req_autocoding", req_autocoding);
                    obj.put("furmk", furmk);
                    obj.put("tinstid", tinstid);
                    obj.put("tinstrmk", tinstrmk);



                    if(req_type.equalsIgnoreCase("audience")) {
                        // Reply through the broadcaster's socket...
                        BroadcasterActivity.mSocket.emit("live_guest_req_cnf_rejected", obj);
                    }else{
                        // Reply through the audience's socket...
                        AudienceActivity.mSocket.emit("live_guest_req_cnf_rejected", obj);
                    }

                } catch (JSONException e) {
                    // A JSON failure means no reply is emitted, but finish below still closes the
                    // popup.
                    e.printStackTrace();
                }
                finish();
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Need to notify the server...
                // Fill data...
                JSONObject obj=new JSONObject();
                try {
                    // Accept echoes every field received in the extras, so the receiver gets back
                    // exactly what was delivered here.
                    obj.put("req_autocoding", req_autocoding);
                    obj.put("fuuid", fuuid);
                    obj.put("furmk", furmk);
                    obj.put("fudiambal", fudiambal);
                    obj.put("tinstid", tinstid);
                    obj.put("tinstrmk", tinstrmk);
                    obj.put("inst_req_diam", inst_req_diam);
                    obj.put("lg_req_index", lg_req_index);
                    obj.put("req_type", req_type);
                    obj.put("tinstowneruuid", tinstowneruuid);
                    obj.put("fu_name", fu_name);




                    if(req_type.equalsIgnoreCase("audience")) {
                        // Reply through the broadcaster's socket...
                        BroadcasterActivity.mSocket.emit("live_guest_req_cnf_accepted", obj);
                    }else{
                        // Reply through the audience's socket...
                        AudienceActivity.mSocket.emit("live_guest_req_cnf_accepted", obj);
                    }
                } catch (JSONException e) {
                    // As with reject, a JSON failure is only printed.
                    e.printStackTrace();
                }
                // The popup closes right after emitting and does not wait for any server response.
                finish();
            }
        });


    }

}
