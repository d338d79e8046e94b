/*
 * Shows the weekly schedule screen. The Sunday add button opens my_schedule_popup with SESSION_DAY
 * set to "SUN". A switch reflects and toggles the string flag "Mj_MySchecule_Enable", stored in a
 * private preferences file named after the package. The back key is ignored.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.bradetro.vibolive.R;

public class my_schedule extends Activity {
    Button addsun;
    Switch sButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule);

        addsun = (Button) findViewById(R.id.btn_add_sun_event);
        addsun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(my_schedule.this, my_schedule_popup.class);
                // The popup uses this value as a key prefix, so "SUN" ends up stored as "SUN_from"
                // and "SUN_to".
                i.putExtra("SESSION_DAY", "SUN");
                startActivity(i);
            }
        });

        sButton = (Switch)findViewById(R.id.switch_btn);
        // The file name is the package name. The click handler reopens the same file through the
        // application context, so both read and write the same store.
        final SharedPreferences savedSession = this.getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        // A missing key yields "" and leaves the switch off. Any casing of "true" turns it on.
        if (savedSession.getString("Mj_MySchecule_Enable", "").equalsIgnoreCase("true")) {
            sButton.setChecked(true);
        } else {
            sButton.setChecked(false);
        }

        sButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is worked out from the stored string, not from the switch state.
                // Because this code writes only lowercase "true" or "false", each click flips the
                // stored value. apply() writes to disk in the background, but the next read
                // through savedSession already sees the change.
                if (savedSession .getString("Mj_MySchecule_Enable", "").equals("true")){
                    SharedPreferences settings=getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor=settings.edit();
                    editor.putString("Mj_MySchecule_Enable",  "false");
                    editor.apply();
                }else{
                    SharedPreferences settings=getApplicationContext().getSharedPreferences(getPackageName(), MODE_PRIVATE);
                    SharedPreferences.Editor editor=settings.edit();
                    editor.putString("Mj_MySchecule_Enable",  "true");
                    editor.apply();
                }
            }
        });

    }

    /**
     * super is not called, so the system back key does not close this screen.
     */
    @Override
    public void onBackPressed()
    {

    }


    /**
     * Plain holder of three strings; the setters store values without any checks.
     */
    public class Sheduleadd
    {
        private String day;
        private String from;
        private String to;
        public String getday()
        {
            return day;
        }

        public void setday(String day) {
            this.day = day;
        }
        public String getfrom()
        {
            return from;
        }

        public void setfrom(String from) {
            this.from = from;
        }
        public String getto()
        {
            return to;
        }

        public void setto(String to) {
            this.to = to;
        }
    }
}
