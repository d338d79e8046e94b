/*
 * Shows a full-screen confirmation offering a coin and diamond recharge, with the user's current
 * diamond balance and an optional detail message passed by the caller. Cancel only closes it,
 * while recharge closes it and opens the recharge screen with a fixed source value.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;

public class popup_recharge_coins_diamonds_confirmation extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are ignored, so the popup closes only through its two buttons.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Remove notification bar
        setContentView(R.layout.popup_recharge_coins_diamonds_confirmation);

        RelativeLayout btncancel = (RelativeLayout) findViewById(R.id.btn_recharge_cancel);
        RelativeLayout btnrecharge = (RelativeLayout) findViewById(R.id.btn_recharge);

        TextView txtmain = (TextView) findViewById(R.id.txt_main_recharge);
        TextView txtcancel = (TextView) findViewById(R.id.txt_recharge_cancel);
        TextView txtrecharge = (TextView) findViewById(R.id.txt_recharge_recharge);



        // One Lato font loaded from assets is applied to the main text and to both button labels.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf");

        txtmain.setTypeface(type);
        txtcancel.setTypeface(type);
        txtrecharge.setTypeface(type);


        TextView lbl_my_diamonds_balance = (TextView)findViewById(R.id.lbl_my_diamonds_balance);

        // The balance replaces the "xxx" placeholder in the localized label, e.g. a balance of 250
        // turns "xxx" into "250".
        int my_diamonds_balance = helper_functions.get_my_diamonds_balance(popup_recharge_coins_diamonds_confirmation.this);
        lbl_my_diamonds_balance.setText(this.getString(R.string.str_my_diamonds_balance).replace("xxx",String.valueOf(my_diamonds_balance)));

        Intent intent = getIntent();

        // popup_details is optional: when the intent has no extras, the details label keeps its
        // layout text.
        if(intent!=null){

            Bundle bundle = getIntent().getExtras();

            if(bundle!=null){

                String popup_details = bundle.getString("popup_details");

                TextView lbl_recharge_popup_details = (TextView)findViewById(R.id.lbl_recharge_popup_details);
                lbl_recharge_popup_details.setText(popup_details);

            }

        }


        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btnrecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish runs first but only schedules the close, so the recharge screen still
                // starts and takes this popup's place.
                finish();



                Intent i = new Intent(getApplicationContext(), activity_recharge_coins_diamonds.class);
                // Passes the fixed ref_source value "audience_act" to the recharge screen.
                i.putExtra("ref_source","audience_act");
                startActivity(i);

            }
        });

    }
}
