/*
 * Shows a social account's name and circular profile picture, passed in through Intent extras. On
 * confirm, it saves that account's id in the private "mypref" SharedPreferences under a
 * per-service key, then returns to activity_connected_accounts. onCreate reads the extras, binds
 * the views and installs a confirm listener that picks the key from the "app_name" extra. A
 * separate method posts device and account fields as a URL-encoded form on the calling thread and
 * returns the response body as text; it uses convertInputStreamToString to read that body.
 */
package com.bradetro.vibolive.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.ui_extensions.CircleTransform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class activity_connected_accounts_user_profile extends AppCompatActivity {
    TextView txt_user_name;
    ImageView iv_user_profile_img;
    Button btn_user_confirm;
    /**
     * Read from the "user_id" extra; only the Facebook and Twitter branches store it.
     */
    Long user_ID;
    /**
     * Stored as a String for Google+, unlike the numeric user_ID used by the other services.
     */
    String google_user_id;
    Uri img_user_profile;
    String user_name,social_app_name_used;
    /**
     * Name of the preferences file that holds confirmed ids; the server method writes to a
     * different file named after the package.
     */
    public static final String mypreference = "mypref";
    SharedPreferences mPrefs;
    SharedPreferences.Editor prefsEditor;
    public static final String REQUEST_SERVER = "request_server";
    /**
     * The Facebook and Twitter keys hold a long and the Google key holds a String, so readers must
     * use the matching getter for each key.
     */
    public static final  String VERIFIED_FB = "verified_fb";
    public static final  String VERIFIED_TW = "verified_TW";
    public static final  String VERIFIED_VK = "verified_vk";
    public static final  String VERIFIED_GOOGLE = "verified_google+";
    String s_res;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_connected_accounts_user_profile);
        // The file and the single editor are created once here and reused by the confirm listener
        // below.
        mPrefs = getApplicationContext().getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        prefsEditor = mPrefs.edit();
        ImageView backsett = (ImageView) findViewById(R.id.btn_sett_back);
        backsett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        Intent intent = getIntent();
        social_app_name_used = intent.getStringExtra("app_name");
        // If the extra is absent, getLongExtra returns the given default of 32.
        user_ID = intent.getLongExtra("user_id",32);
        google_user_id  = intent.getStringExtra("google_user_id");
        user_name = intent.getStringExtra("user_name");
        // The "profile_image" extra must be supplied, since Uri.parse does not accept null.
        img_user_profile = Uri.parse(intent.getStringExtra("profile_image"));
        txt_user_name = (TextView)findViewById(R.id.txt_user_name);
        iv_user_profile_img = (ImageView)findViewById(R.id.iv_user_profile);
        txt_user_name.setText(user_name);
        // Glide fetches the image asynchronously and applies CircleTransform before placing it in
        // the view.
        Glide.with(this)
                .load(img_user_profile)
                .transform(new CircleTransform(this))
                .into(iv_user_profile_img);
        btn_user_confirm = (Button)findViewById(R.id.btn_confirm);
        btn_user_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null "app_name" makes this String switch throw. Any value other than the three
                // cases does nothing, so the screen stays open.
                switch (social_app_name_used){
                    case "Facebook":
                        // For example, "Facebook" with user_id 12345 stores verified_fb = 12345;
                        // commit writes synchronously before the next screen starts.
                        prefsEditor.putLong(VERIFIED_FB, user_ID);
                        prefsEditor.commit();
                        // This screen finishes after launching the accounts list, so Back does not
                        // return to it.
                        Intent facebookIntent = new Intent(activity_connected_accounts_user_profile.this, activity_connected_accounts.class);
                        startActivity(facebookIntent);
                        finish();
                        break;
                    case "Twitter":
                        prefsEditor.putLong(VERIFIED_TW, user_ID);
                        prefsEditor.commit();
                        Intent twitterIntent = new Intent(activity_connected_accounts_user_profile.this, activity_connected_accounts.class);
                        startActivity(twitterIntent);
                        finish();
                        break;
                    case "Google+":
                        prefsEditor.putString(VERIFIED_GOOGLE, google_user_id);
                        prefsEditor.commit();
                        Intent googleIntent = new Intent(activity_connected_accounts_user_profile.this, activity_connected_accounts.class);
                        startActivity(googleIntent);
                        finish();
                        break;
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Adds seven form fields and executes the POST, returning the body text. A null content stream
     * yields "Error: Did not work!", and any exception yields "Error: " followed by its message.
     */
    public String confirm_authentication_to_the_server (String socialApp, long User_ID) {
        String result = "";
        InputStream inputStream = null;

        try {

            HttpClient httpclient = new DefaultHttpClient();

            // make POST request
            HttpPost httpPost = new HttpPost("");

            // 9 is only the initial capacity; seven pairs are added.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);

            nameValuePairs
                    .add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            // Percent, space and plus signs become underscores. For example, "My Phone+ 2" becomes
            // "My_Phone_+_2" after spaces and then "My_Phone___2" after plus signs.
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%","_").replace(" ","_").replace("+","_").replace(" ","_")));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("socialapp", socialApp));
            nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(User_ID)));

            // Encodes the pairs as an application/x-www-form-urlencoded body; an encoding failure
            // lands in the catch below.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // Execute HTTP Post Request
            HttpResponse httpResponse = httpclient.execute(httpPost);

            // receive response as inputStream
            inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if (inputStream != null){
                result = convertInputStreamToString(inputStream);
                // Once a body has been read, "current_invite_request" in the package-named
                // preferences is reset to an empty string.
                SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = preferences.edit();
                prefEditor.putString("current_invite_request", "");
                prefEditor.commit();
            }
            else
                result = "Error: Did not work!";

        } catch (Exception e) {
            result = "Error: "+e.getLocalizedMessage();

        }
        return result;
    }
    @NonNull
    private String convertInputStreamToString(InputStream inputStream) {
        String result = "";
        if (inputStream != null) {
            BufferedReader br = null;
            StringBuilder sb = new StringBuilder();

            try {
                br = new BufferedReader( new InputStreamReader(inputStream));
                String line;
                while ((line = br.readLine()) != null){
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            result = sb.toString();
        }

        return result;
    }


}
