/*
 * Runs a two-step phone sign-in screen: step1 takes a dial code and a number, and step2 takes the
 * one-time code. The dial code and flag start from the SIM's country, through getPhone, which also
 * makes that country the only entry of selected_countries. Sending passes the full number and
 * mCallbacks to Firebase's verifyPhoneNumber, and onCodeSent stores the verification id and
 * switches to step2. An instantly verified credential, or one built from the typed code, goes to
 * signInWithPhoneAuthCredential, which only reports the result by toast.
 */
package com.bradetro.vibolive.ui.phone_authenticator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui.countrypicker.Country;
import com.bradetro.vibolive.ui.countrypicker.CountryPicker_Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class activity_phone_authenticator extends Activity {

    RelativeLayout step1, step2;
    EditText txt_phone_number;
    EditText OTPeditText;
    ImageView img_country_flag, btn_back;
    Button btn_send_confirmation_code, btn_verify_received_otp, btn_resend_otp;
    TextView txt_phone_iso, txt_confirmationcode, textViewVerified;
    /**
     * Static, and set in onCreate to the most recently created screen, so it can be reached
     * without holding an instance reference.
     */
    public static activity_phone_authenticator cur_instance;

    private static final String TAG = "PhoneLogin";

    private FirebaseAuth mAuth;

    private boolean mVerificationInProgress = false;
    /**
     * Null until onCodeSent runs; the typed code is only valid together with this id.
     */
    private String mVerificationId;
    /**
     * Resend token that Firebase returns along with the code.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    /**
     * Holds the current country as its first entry; getPhone replaces the contents and
     * set_the_selected_countries reads index 0.
     */
    public List<Country> selected_countries = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_authenticator);
        cur_instance = this;

        step1 = (RelativeLayout) findViewById(R.id.dv_step1);
        step2 = (RelativeLayout) findViewById(R.id.dv_step2);

        txt_phone_number = (EditText)findViewById(R.id.txt_phone_number);
        btn_send_confirmation_code = (Button)findViewById(R.id.btn_send_confirmation_code);
        img_country_flag = (ImageView)findViewById(R.id.img_country_flag);

        OTPeditText = (EditText)findViewById(R.id.txt_otp_text);
        btn_verify_received_otp = (Button)findViewById(R.id.btn_verify_received_otp);
        txt_confirmationcode = (TextView)findViewById(R.id.txt_confirmationcode);
        textViewVerified = (TextView)findViewById(R.id.textViewVerified);
        btn_back = (ImageView) findViewById(R.id.btn_back) ;
        txt_phone_iso = (TextView) findViewById(R.id.txt_phone_iso_code);
        btn_resend_otp = (Button) findViewById(R.id.btn_resend_otp);

        mAuth = FirebaseAuth.getInstance();

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_country_flag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(activity_phone_authenticator.this, CountryPicker_Activity.class);
                i.putExtra("ref_source", "activity_phone_authenticator");
                i.putExtra("is_multiple", "no");
                startActivity(i);
            }
        });

        // The SIM's two-letter country code chooses both the dial code and a flag drawable named
        // after the code in lowercase, so "gb" looks up the drawable named gb. getIdentifier gives
        // 0 when no drawable has that name.
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String country=tm.getSimCountryIso();
        String countryisocode=getPhone(country);
        int resId = this.getResources().getIdentifier(country.toLowerCase(), "drawable", getPackageName());
        img_country_flag.setImageResource(resId);
        txt_phone_iso.setText(countryisocode);

        txt_phone_number.requestFocus();
        // Initialize phone auth callbacks
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            // Firebase produced a credential without the user typing the code, so sign-in starts
            // at once.
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                mVerificationInProgress = false;
                Toast.makeText(activity_phone_authenticator.this,"Verification Complete", Toast.LENGTH_SHORT).show();
                signInWithPhoneAuthCredential(credential);
            }

            // Invalid credentials at this stage means Firebase rejected the phone number itself;
            // every other failure shows only the generic toast.
            @Override
            public void onVerificationFailed(FirebaseException e) {
                Toast.makeText(activity_phone_authenticator.this,"Verification Failed", Toast.LENGTH_SHORT).show();

                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Toast.makeText(activity_phone_authenticator.this,"Invalid Phone Number", Toast.LENGTH_SHORT).show();
                } else if (e instanceof FirebaseTooManyRequestsException) {
                }
            }

            // The id and token arrive only here, so step2 is shown only after they are stored, and
            // the code field is cleared for the new code.
            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                Toast.makeText(activity_phone_authenticator.this,"Verification code has been sent to your number", Toast.LENGTH_SHORT).show();

                mVerificationId = verificationId;
                mResendToken = token;
                step1.setVisibility(View.GONE);
                step2.setVisibility(View.VISIBLE);
                btn_resend_otp.setVisibility(View.VISIBLE);
                OTPeditText.setText("");
                OTPeditText.requestFocus();
            }
        };

        // Only an empty number is caught here; any other text is sent as typed, and Firebase
        // reports a bad format through onVerificationFailed.
        btn_send_confirmation_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the same view as txt_phone_iso, looked up again by its id.
                TextView txt_phone_iso_code = (TextView)findViewById(R.id.txt_phone_iso_code);
                if(txt_phone_number.getText().toString().equals("")){
                    new MaterialDialog.Builder(activity_phone_authenticator.this)
                            .theme(Theme.LIGHT)
                            .title("Missing")
                            .content("Please enter your phone number.")
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                }
                else{
                    // One "+", the dial code, then the typed digits, in international form. For
                    // example, "+44" and "7700900123" give "+447700900123".
                    String full_number="+"+txt_phone_iso_code.getText().toString().replace("+","")+txt_phone_number.getText().toString();
                    // The 60-second timeout is how long Firebase waits to retrieve the code
                    // automatically before it leaves the user to type it.
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(full_number,  // Phone number to verify
                            60,                 // Timeout duration
                            TimeUnit.SECONDS,   // Unit of timeout
                            activity_phone_authenticator.this,               // Activity (for callback binding)
                            mCallbacks);        // OnVerificationStateChangedCallbacks
                }
            }
        });

        btn_verify_received_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(OTPeditText.getText().toString().equals("")){

                    new MaterialDialog.Builder(activity_phone_authenticator.this)
                            .theme(Theme.LIGHT)
                            .title("Missing")
                            .content("Enter the received OTP")
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                }
                else
                {
                    // Pairs the id saved by onCodeSent with the typed code. Firebase checks the
                    // code only when signing in, so a wrong code fails inside
                    // signInWithPhoneAuthCredential.
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, OTPeditText.getText().toString());
                    signInWithPhoneAuthCredential(credential);
                }
            }
        });

        // Resending goes back to step1 with an empty number, and the user presses send again. That
        // starts a new verifyPhoneNumber call that does not pass the stored resend token.
        btn_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                step1.setVisibility(View.VISIBLE);
                step2.setVisibility(View.GONE);
                txt_phone_number.setText("");
                txt_phone_number.requestFocus();
                btn_resend_otp.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Looks up the country by its ISO code, makes it the only entry of selected_countries, and
     * returns its dial code for the dial-code label.
     */
    public String getPhone (String code) {

        Country c = Country.getCountryByISO(code);
        selected_countries.clear();
        selected_countries.add(c);

        return c.getDialCode();
    }

    /**
     * Redraws the flag and dial code from the first selected country. selected_countries must not
     * be empty, or get(0) throws IndexOutOfBoundsException.
     */
    public void set_the_selected_countries(){
        Country c = selected_countries.get(0);
        img_country_flag.setImageResource(c.getFlag());
        txt_phone_iso.setText(c.getDialCode());
    }

    /**
     * The listener is scoped to this activity. Success and a wrong code each show a toast, and any
     * other failure shows nothing.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(activity_phone_authenticator.this, "Verification Done", Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(activity_phone_authenticator.this,"Invalid Verification", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


}
