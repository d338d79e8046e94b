/*
 * Collects a nickname, gender and date of birth in a full-screen popup before the user goes on,
 * and shows a legal sentence whose two phrases open the terms and privacy pages in a web loader.
 * onCreate wires everything up: it builds the clickable legal text, fills the gender spinner from
 * get_genders_list, and links the date field to a picker that writes into the shared myCalendar,
 * which updateLabel formats back into the field. Submit checks the three inputs in order and stops
 * at the first empty one with an alert. Otherwise it saves them locally, sends them on a
 * background thread, closes the popup and opens the next screen chosen by b_source.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

public class popup_pre_broadcasting_userinfo extends Activity {

    /**
     * Read from the launching intent's "b_source" extra in onCreate. Submit compares it with "bc"
     * and "dc" to pick the follow-up screen, so any other value, including null, only closes the
     * popup.
     */
    String b_source = "";

    TextView txt_nickname;
    Spinner cmb_gender;
    TextView txt_dob;

    /**
     * Holds the chosen birth date. It starts at the current date, so the first picker opens on
     * today and later pickers reopen on the last picked date.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the window do not close it, so the user must leave through cancel or
        // submit.
        setFinishOnTouchOutside(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// Remove notification bar
        setContentView(R.layout.popup_pre_broadcasting_userinfo);

        TextView txt_legal = (TextView) findViewById(R.id.txt_legal);
        String  str_legal = this.getString(R.string.str_legal);

        final String  str_terms_of_service = this.getString(R.string.str_terms_of_service);
        final String  str_privacy_policy = this.getString(R.string.str_privacy_policy);

        // The terms phrase is located inside the full legal sentence so that only that substring
        // becomes a link. Its end is start plus length, e.g. a 16-character phrase found at index
        // 20 is spanned over [20, 36).
        Spannable spannable = new SpannableString(str_legal);

        String legal_text = spannable.toString();
        int iStart_str_terms_of_service = legal_text.indexOf(str_terms_of_service);
        int iEnd_str_terms_of_service = iStart_str_terms_of_service + str_terms_of_service.length();

        // ssText carries the spans shown in txt_legal, while spannable only supplies the plain
        // text searched with indexOf.
        SpannableString ssText = new SpannableString(spannable);
        ClickableSpan str_terms_of_service_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // Opens the bundled terms page in the web loader, passing empty source extras and
                // the localized terms title.
                Intent intent = new Intent(popup_pre_broadcasting_userinfo.this, vibo_live_web_loader.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source","");
                intent.putExtra("b_source","");
                intent.putExtra("fname_to_load","terms_of_service_en.html");
                intent.putExtra("_p_title", popup_pre_broadcasting_userinfo.this.getString(R.string.str_terms_of_service));
                startActivity(intent);

            }

            // Keeps the default link styling but forces the underline and the app's top background
            // colour on the linked phrase.
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
                ds.setColor(popup_pre_broadcasting_userinfo.this.getResources().getColor(R.color.mjahul_top_bg_color));
            }

        };
        ssText.setSpan(str_terms_of_service_click, iStart_str_terms_of_service, iEnd_str_terms_of_service, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // Same substring lookup for the privacy phrase, in the same legal text, so both links sit
        // in one sentence.
        int iStart_str_privacy_policy = legal_text.indexOf(str_privacy_policy);
        int iEnd_str_privacy_policy = iStart_str_privacy_policy + str_privacy_policy.length();

        ClickableSpan str_privacy_policy_click = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same launch as the terms link, but it loads the privacy policy page with its own
                // title.
                Intent intent = new Intent(popup_pre_broadcasting_userinfo.this, vibo_live_web_loader.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("source","");
                intent.putExtra("b_source","");
                intent.putExtra("fname_to_load","privacy_policy_en.html");
                intent.putExtra("_p_title", popup_pre_broadcasting_userinfo.this.getString(R.string.str_privacy_policy));
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(true); // set to false to remove underline
                ds.setColor(popup_pre_broadcasting_userinfo.this.getResources().getColor(R.color.mjahul_top_bg_color));
            }

        };
        ssText.setSpan(str_privacy_policy_click, iStart_str_privacy_policy, iEnd_str_privacy_policy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        txt_legal.setText(ssText);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        txt_legal.setMovementMethod(LinkMovementMethod.getInstance());

        // A transparent highlight hides the background the TextView paints over a link while it is
        // pressed.
        txt_legal.setHighlightColor(Color.TRANSPARENT);

        txt_legal.setEnabled(true);


        b_source = getIntent().getStringExtra("b_source");

        txt_nickname = (TextView)findViewById(R.id.txt_nickname);
        cmb_gender = (Spinner)findViewById(R.id.cmb_gender);
        txt_dob = (TextView)findViewById(R.id.txt_dob);

        // On submit, the item whose name equals str_select_gender counts as no choice made.
        cmb_gender.setAdapter(new spinnerAdapter(this,R.layout.spinner_value_layout,get_genders_list()));

        // onDateSet receives a zero-based month, which is stored as is because Calendar.MONTH is
        // also zero-based. updateLabel then refreshes the visible text.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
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
                // The picker opens on myCalendar's current values, so reopening it shows the last
                // confirmed date.
                new DatePickerDialog(popup_pre_broadcasting_userinfo.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        RelativeLayout  btncancel = (RelativeLayout) findViewById(R.id.btn_cancel);
        RelativeLayout  btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Spaces are stripped only for this check, so a nickname made only of spaces is
                // rejected. The saved nickname is still the raw text with its spaces.
                if (txt_nickname.getText().toString().replace(" ", "").equalsIgnoreCase("")) {
                    // Show alert

                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
                            .theme(Theme.LIGHT)
                            .title("Data missing")
                            .content("Enter your nickname!")
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                // The OK callback does nothing: the alert closes and the user
                                // stays on the form.
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                }
                            })
                            .show();

                    // Returning here keeps the later checks and the saving from running, so only
                    // the first missing field is reported.
                    return;
                }


                // The selected Gender's name is compared, ignoring case, with the placeholder
                // label str_select_gender. A match means no real gender was picked.
                if (((Gender) cmb_gender.getSelectedItem()).getName().equalsIgnoreCase(popup_pre_broadcasting_userinfo.this.getString(R.string.str_select_gender)))
                {
                    // Show alert


                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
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

                    return;
                }

                // The date field only gets text through updateLabel, so an empty field means the
                // picker was never confirmed.
                if (txt_dob.getText().toString().equalsIgnoreCase(""))
                {
                    // Show alert

                    new MaterialDialog.Builder(popup_pre_broadcasting_userinfo.this)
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

                    return;
                }


                // Stored in the preferences file named after the package. commit writes
                // synchronously before the user info is saved.
                SharedPreferences.Editor editor = popup_pre_broadcasting_userinfo.this.getSharedPreferences(popup_pre_broadcasting_userinfo.this.getPackageName(), MODE_PRIVATE).edit();
                editor.putString("user_agreed", "1");
                editor.commit();

                // Nickname, gender name and the formatted date string are saved through
                // helper_functions with the application context before the background thread
                // starts.
                helper_functions.set_my_nickname(popup_pre_broadcasting_userinfo.this.getApplicationContext(),txt_nickname.getText().toString());
                helper_functions.set_my_gender(popup_pre_broadcasting_userinfo.this.getApplicationContext(),((Gender) cmb_gender.getSelectedItem()).getName());
                helper_functions.set_my_dob(popup_pre_broadcasting_userinfo.this.getApplicationContext(),txt_dob.getText().toString());

                // Submit user info in the background
                new Thread (new Runnable() {
                    @Override
                    public void run() {

                        // The submit runs off the UI thread using the application context, which
                        // outlives this activity once it finishes. Any exception is only printed
                        // as a stack trace.
                        try
                        {
                            helper_functions.submit_my_user_info(popup_pre_broadcasting_userinfo.this.getApplicationContext());
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                    }
                }).start();


                // finish only schedules the close, so the startActivity calls below still run and
                // the next screen takes this popup's place.
                popup_pre_broadcasting_userinfo.this.finish();

                // "bc" opens the broadcaster screen and "dc" the pre-live-call screen, each with
                // an empty bundle. Calling equalsIgnoreCase on the literal also copes with a null
                // b_source.
                if ("bc".equalsIgnoreCase(popup_pre_broadcasting_userinfo.this.b_source)) {

                    Intent intent = new Intent(popup_pre_broadcasting_userinfo.this, BroadcasterActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    popup_pre_broadcasting_userinfo.this.startActivity(intent);
                }

                if ("dc".equalsIgnoreCase(popup_pre_broadcasting_userinfo.this.b_source)) {

                    Intent intent = new Intent(popup_pre_broadcasting_userinfo.this, pre_live_call_main.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    popup_pre_broadcasting_userinfo.this.startActivity(intent);
                }

            }
        });
    }

    /**
     * Builds one Gender per entry of the itms_gender array, in array order, pairing entries 0, 1
     * and 2 with fixed mipmap icons. Any further entry gets icon id 0, and an empty array gives an
     * empty list.
     */
    public ArrayList<Gender> get_genders_list() {

        final String[] genders_arr = getResources().getStringArray(R.array.itms_gender);
        ArrayList<Gender> allList = new ArrayList();
        Gender item = null;

        for (int i = 0; i <= genders_arr.length-1; i++ )
        {
            item =  new Gender();

            int  ic_icon = 0;
            if (i == 0) ic_icon = R.mipmap.fmale_sign;
            if (i == 1) ic_icon = R.mipmap.male_sign;
            if (i == 2) ic_icon = R.mipmap.female_sign;

            item.setData(genders_arr[i], ic_icon);
            allList.add(item);
        }

        return allList;
    }

    /**
     * Formats myCalendar as MM/dd/yyyy with the US locale so the output does not depend on the
     * device language. For example, year 1990, month index 4 and day 7 become "05/07/1990".
     */
    private void updateLabel() {

        String myFormat = "MM/dd/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        txt_dob.setText(sdf.format(myCalendar.getTime()));
    }

}
