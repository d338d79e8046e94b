/*
 * A dialog-style activity that records a from and to time for one day. The day code comes from the
 * SESSION_DAY extra. Tapping either row opens a 24-hour time picker that writes HH:mm into the
 * matching text view. Save stores both texts and finishes; cancel finishes without storing; back
 * is ignored.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bradetro.vibolive.R;

import java.util.Calendar;
import java.util.Locale;

public class my_schedule_popup extends Activity {
    TextView txtfrom;
    TextView txtto;
    String dayoftheweek;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window does not close it, so the user must choose save or cancel.
        this.setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_my_schedule_popup);
        // getPreferences opens a file private to this activity, which is separate from the
        // package-named file that my_schedule uses.
        final SharedPreferences mPrefs = getPreferences(MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();

        if(extras!=null){
            // With no extras, dayoftheweek stays null and the keys become "null_from" and
            // "null_to".
            dayoftheweek = extras.getString("SESSION_DAY");
        }
        Button btn_cancel = (Button) findViewById(R.id.btn_sched_cancel);
        Button btn_save = (Button) findViewById(R.id.btn_sched_save);

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SharedPreferences.Editor prefsEditor = mPrefs.edit();
                // Whatever text the view shows is stored. If no time was picked, that is the
                // layout's initial text.
                prefsEditor.putString(dayoftheweek + "_from", txtfrom.getText().toString());
                prefsEditor.putString(dayoftheweek + "_to", txtto.getText().toString());
                // commit() writes synchronously, so the values are saved before finish() runs.
                prefsEditor.commit();
                finish();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        LinearLayout ln_add_fromtime = (LinearLayout) findViewById(R.id.ln_add_from_event);
        LinearLayout ln_to_fromtime = (LinearLayout) findViewById(R.id.ln_add_to_event);



        // txtfrom is assigned after the save listener is registered, but before any click can
        // reach that listener.
        txtfrom = (TextView) findViewById(R.id.txt_from);
        ln_add_fromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_time(txtfrom);
            }
        });

        txtto = (TextView) findViewById(R.id.txt_to);
        ln_to_fromtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pick_time(txtto);
            }
        });

    }

    /**
     * Opens a time picker on the current time; the chosen time shows in txt as HH:mm.
     */
    private void pick_time(final TextView txt) {
        // The picker opens on the current time, and the final true argument selects 24-hour mode.
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(my_schedule_popup.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // For example, 9 and 5 become "09:05"; Locale.US keeps the digits ASCII.
                txt.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    /**
     * Back is swallowed; the popup closes only through save or cancel.
     */
    @Override
    public void onBackPressed()
    {

    }

}
