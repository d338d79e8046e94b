/*
 * Edits the user's profile in a full-screen popup. onCreate loads nickname, email, phone, gender
 * and birth date through helper_functions. The birth-date field opens a date picker that writes
 * into the shared myCalendar. Submit validates the fields, stores them locally, sends them to the
 * server on a background thread, and then routes onward according to the "b_source" extra. The
 * gender spinner is built by get_genders_list from the itms_gender string array, and preselection
 * compares against that same array, so spinner positions and array indices line up. Cancel
 * finishes without saving anything.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.adapters.spinnerAdapter;
import com.bradetro.vibolive.models.Gender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class popup_edit_userinfo extends Activity {


    TextView txt_nickname;
    Spinner cmb_gender;
    TextView txt_dob;
    TextView txt_email;
    TextView txt_phone;
    /**
     * Caller tag set from the "b_source" extra. On submit, "bc" continues to BroadcasterActivity,
     * "dc" to pre_live_call_main, and "edit_prof" refreshes the open profile screen. Any other
     * value just closes the popup.
     */
    String b_source="";


    /**
     * Holds the picked birth date between the picker callback and updateLabel. It starts at the
     * current date and is not parsed from the stored birth-date text, so the first picker of a
     * session opens on today and later pickers reopen on the last pick.
     */
    Calendar myCalendar = Calendar.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.popup_edit_userinfo);


        b_source=getIntent().getStringExtra("b_source");

        txt_nickname=(TextView)findViewById(R.id.txt_nickname);
        cmb_gender=(Spinner)findViewById(R.id.cmb_gender);
        txt_dob=(TextView)findViewById(R.id.txt_dob);
        txt_email=(TextView)findViewById(R.id.txt_email);
        txt_phone=(TextView)findViewById(R.id.txt_phone);


        // get_genders_list keeps the array order, so spinner position i is itms_gender entry i.
        // The preselection below relies on this.
        cmb_gender.setAdapter(new spinnerAdapter(this,R.layout.spinner_value_layout,get_genders_list()));



        // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. For example,
        // picking 5 March 1990 arrives as 1990, 2, 5, and updateLabel shows "03/05/1990".
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };



        txt_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is seeded from myCalendar, so it opens on the date last chosen in
                // this popup.
                new DatePickerDialog(popup_edit_userinfo.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });




        // Fill fields...
        txt_nickname.setText(helper_functions.get_my_nickname(this));
        txt_email.setText(helper_functions.get_my_email(this));
        txt_phone.setText(helper_functions.get_my_phone(this));

        // The stored gender is compared case-insensitively with the first three array entries, so
        // the array needs at least three items. If nothing matches, the spinner keeps its default
        // first position.
        String str_gender=helper_functions.get_my_gender(this);
        String[] genders_arr=getResources().getStringArray(R.array.itms_gender);
        if(str_gender.equalsIgnoreCase(genders_arr[0])){
            cmb_gender.setSelection(0);
        }
        if(str_gender.equalsIgnoreCase(genders_arr[1])){
            cmb_gender.setSelection(1);
        }
        if(str_gender.equalsIgnoreCase(genders_arr[2])){
            cmb_gender.setSelection(2);
        }

        // The birth date is restored as stored text only. Validation on submit checks just that
        // this text is non-empty.
        txt_dob.setText(helper_functions.get_my_dob(this));


        RelativeLayout btncancel=(RelativeLayout)findViewById(R.id.btn_cancel);
        RelativeLayout btn_submit=(RelativeLayout)findViewById(R.id.btn_submit);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Spaces are stripped first, so a nickname made only of spaces counts as missing.
                // The checks run in order (nickname, gender placeholder, empty birth date) and
                // only the first failure is reported.
                if(txt_nickname.getText().toString().replace(" ","").equalsIgnoreCase("")){
                    // Show pop-up...
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Enter your nickname!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    // Returning keeps the popup open with the user's input intact, and nothing is
                    // saved. The next check rejects the spinner entry whose name equals
                    // str_select_gender.
                    return;
                }else
                if( ((Gender)cmb_gender.getSelectedItem()).getName().equalsIgnoreCase(getString(R.string.str_select_gender) ) ) {
                    // Show pop-up...
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Select your gender!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    // Same early exit for the unselected-gender case.
                    return;
                }else
                if(txt_dob.getText().toString().equalsIgnoreCase("") ) {
                    // Show pop-up...
                    new MaterialDialog.Builder(popup_edit_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Enter your date of birth!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                }
                            })
                            .show();
                    // Same early exit for an empty birth date. From here on, all three required
                    // fields are present.
                    return;
                }



                // Take note that user agreed the user agreement to Broadcast
                SharedPreferences settings =getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                // commit writes synchronously, so the "user_agreed" flag is stored before any
                // broadcaster screen is started below.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("user_agreed" ,"1");
                editor.commit();


                // Save data...
                helper_functions.set_my_nickname(getApplicationContext(),txt_nickname.getText().toString());
                helper_functions.set_my_email(getApplicationContext(),txt_email.getText().toString());
                helper_functions.set_my_phone(getApplicationContext(),txt_phone.getText().toString());
                // The gender is saved as the selected Gender's name. This is the text that
                // preselection compares on the next open.
                helper_functions.set_my_gender(getApplicationContext(),((Gender)cmb_gender.getSelectedItem()).getName());
                helper_functions.set_my_dob(getApplicationContext(),txt_dob.getText().toString());

                // Send update...
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The upload runs off the UI thread after the local saves above have
                            // been issued. Any exception is printed and swallowed, so a failed
                            // upload neither blocks the popup nor undoes the local save.
                            helper_functions.submit_my_user_info(getApplicationContext());
                        }catch (Exception ex){ex.printStackTrace();}

                    }
                }).start();



                // FLAG_ACTIVITY_NEW_TASK is added and an empty bundle is attached. The next screen
                // receives no profile data through the intent.
                if(b_source.equalsIgnoreCase("bc"))
                {
                    Intent intent = new Intent( popup_edit_userinfo.this, BroadcasterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                    if(b_source.equalsIgnoreCase("dc"))
                    {


                        Intent intent = new Intent( popup_edit_userinfo.this, pre_live_call_main.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Bundle bundle = new Bundle();
                        intent.putExtras(bundle);
                        startActivity(intent);

                    }

                    if(b_source.equalsIgnoreCase("edit_prof"))
                    {
                        // The refresh goes through the static my_profile_view.cur_instance, so a
                        // profile screen instance must be set for the "edit_prof" case.
                        my_profile_view.cur_instance.fill_profile_info();
                    }


                // Runs for every submit that passed validation, after any onward screen has been
                // started.
                finish();

            }
        });





    }


    public ArrayList<Gender> get_genders_list(){

        String[] genders_arr=getResources().getStringArray(R.array.itms_gender);

        ArrayList<Gender> allList = new ArrayList<Gender>();



        // Each array entry becomes one Gender, paired with an icon by index 0, 1 or 2. Any index
        // past 2 keeps icon value 0.
        for(int i=0;i<= genders_arr.length-1 ;i++) {
            Gender item=new Gender();
            int ic_icon=0;
            if(i==0) ic_icon=R.mipmap.fmale_sign;
            if(i==1) ic_icon=R.mipmap.male_sign;
            if(i==2) ic_icon=R.mipmap.female_sign;
            item.setData(genders_arr[i],ic_icon);
            allList.add(item);
        }


        return allList;

    }


    /**
     * Locale.US keeps the month/day/year digits in ASCII whatever the device locale. This fixed
     * pattern is the text that gets saved as the birth date.
     */
    private void updateLabel() {
        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        txt_dob.setText(sdf.format(myCalendar.getTime()));
    }


}
