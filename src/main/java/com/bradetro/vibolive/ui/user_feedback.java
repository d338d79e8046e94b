/*
 * Collects an optional mood, a subject and a message, then posts them with device details as a
 * form to the feedback endpoint. Tapping one of four emoticons stores that view's tag in imagetag
 * and shows that face filled while the others show empty. Submit checks that both text fields are
 * filled, hides itself and runs submit_feedback_to_the_server on a new thread. The reply is handed
 * back to the UI thread, where only the body "done" counts as success. Any exception during the
 * request yields "error", which brings the button back along with an error dialog.
 */
package com.bradetro.vibolive.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.Helpers.helper_functions;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.bc_end_point;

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

/**
 * Screen for submitting user feedback to the server
 */
public class user_feedback extends Activity {

    /**
     * Tag of the last emoticon tapped. It stays empty if none is tapped and is sent as is, so
     * choosing a mood is not required.
     */
    String imagetag = "";
    ImageView img_happy,img_sad,img_confused,img_mad;
    TextView txt_feedback_subject,txt_feedback_description;
    Button btn_feed_back_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        img_happy = (ImageView) findViewById(R.id.img_happy);
        img_sad  = (ImageView) findViewById(R.id.img_sad);
        img_mad  = (ImageView) findViewById(R.id.img_mad);
        img_confused  = (ImageView) findViewById(R.id.img_confused);
        txt_feedback_subject = (TextView) findViewById(R.id.txt_feedback_subject);
        txt_feedback_description = (TextView) findViewById(R.id.txt_feedback_description);
        btn_feed_back_submit  = (Button) findViewById(R.id.btn_feed_back_submit);

        img_happy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view needs a tag set, since getTag() returns null when none exists and
                // toString() would then throw a NullPointerException.
                imagetag = img_happy.getTag().toString();
                // Only the tapped face gets its filled image and the other three get their empty
                // images, so one face at most looks selected.
                img_happy.setImageResource(R.mipmap.emoti_happy);
                img_sad.setImageResource(R.mipmap.emoti_sad_empty);
                img_mad.setImageResource(R.mipmap.emoti_mad_empty);
                img_confused.setImageResource(R.mipmap.emoti_confused_empty);
            }
        });

        img_sad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagetag = img_sad.getTag().toString();
                img_sad.setImageResource(R.mipmap.emoti_sad);
                img_happy.setImageResource(R.mipmap.emoti_happy_empty);
                img_mad.setImageResource(R.mipmap.emoti_mad_empty);
                img_confused.setImageResource(R.mipmap.emoti_confused_empty);
            }
        });

        img_mad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagetag = img_mad.getTag().toString();
                img_sad.setImageResource(R.mipmap.emoti_sad_empty);
                img_happy.setImageResource(R.mipmap.emoti_happy_empty);
                img_mad.setImageResource(R.mipmap.emoti_mad);
                img_confused.setImageResource(R.mipmap.emoti_confused_empty);
            }
        });

        img_confused.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagetag = img_confused.getTag().toString();
                img_sad.setImageResource(R.mipmap.emoti_sad_empty);
                img_happy.setImageResource(R.mipmap.emoti_happy_empty);
                img_mad.setImageResource(R.mipmap.emoti_mad_empty);
                img_confused.setImageResource(R.mipmap.emoti_confused);
            }
        });




        btn_feed_back_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both checks always run, so with both fields empty two dialogs open, one over the
                // other. The comparison with "" is exact, so text made only of spaces passes.
                boolean should_be_sent = true;

                if (txt_feedback_subject.getText().toString().equalsIgnoreCase("")) {
                    should_be_sent = false;
                    new MaterialDialog.Builder(user_feedback.this)
                            .theme(Theme.LIGHT)
                            .title("Error")
                            .content("Please enter a subject")
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                }
                if (txt_feedback_description.getText().toString().equalsIgnoreCase("")) {
                    should_be_sent = false;
                    new MaterialDialog.Builder(user_feedback.this)
                            .theme(Theme.LIGHT)
                            .title("Error")
                            .content("Please fill your message")
                            .positiveText(getApplicationContext().getString(R.string.str_ok))
                            .show();
                }

                if (should_be_sent)
                {
                    // Hiding the button before the thread starts stops a second tap from launching
                    // a second post. It is shown again only on failure.
                    btn_feed_back_submit.setVisibility(View.GONE);

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The blocking HTTP call runs here, off the main thread, where Android
                            // would otherwise throw NetworkOnMainThreadException. The field texts
                            // and imagetag are read at this moment, not when the button was
                            // tapped.
                            final String s_res = submit_feedback_to_the_server(txt_feedback_subject.getText().toString() , txt_feedback_description.getText().toString() , imagetag);

                            // Dialogs and view changes must happen on the UI thread, so the result
                            // is handed back through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A screen left while the request ran shows no dialog.
                                    if (isFinishing()) {
                                        return;
                                    }

                                    // Success needs the body to equal "done", ignoring case. An
                                    // empty body, any other server text or the "error" from the
                                    // catch all take the failure branch.
                                    if (s_res.equalsIgnoreCase("done"))
                                    {
                                        new MaterialDialog.Builder(user_feedback.this)
                                                .theme(Theme.LIGHT)
                                                .title("Done")
                                                .content("Thank you for sending your feedback")
                                                .positiveText(getApplicationContext().getString(R.string.str_ok))
                                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                        // The screen closes only after the user confirms the
                                                        // success dialog.
                                                        finish();
                                                    }
                                                })
                                                .show();
                                    }
                                    else
                                    {
                                        // Restores the button so the user can retry with the text
                                        // still in the fields.
                                        btn_feed_back_submit.setVisibility(View.VISIBLE);

                                        new MaterialDialog.Builder(user_feedback.this)
                                                .theme(Theme.LIGHT)
                                                .title("Error")
                                                .content("Failed to submit your feedback, try again.")
                                                .positiveText(getApplicationContext().getString(R.string.str_ok))
                                                .show();
                                    }



                                }
                            });
                        }
                    });
                    thread.start();
                }


            }
        });



        ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * Blocks until the server replies, so callers must run it off the main thread. It sends a
     * form-encoded POST of ten fields: user id, device id, cleaned device name, app version,
     * package name, platform, subject, message, mood tag and an endpoint value. It returns the
     * response body with line breaks removed, "" when the entity has no stream, or "error" on any
     * exception.
     */
    public String submit_feedback_to_the_server(String subject , String description , String imagetag )
    {
        InputStream inputStream = null;
        String result = "";
        try
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_feed_bk");
            // Nine is only the initial capacity; the ArrayList grows to hold all ten fields.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(9);

            // device details
            nameValuePairs.add(new BasicNameValuePair("usrid", helper_functions.get_current_uid(getApplicationContext())));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            // Replaces "%", "+" and spaces in the device name with underscores before it is sent.
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%","_").replace(" " , "_").replace("+","_").replace(" " , "_")));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("Appname", getApplicationContext().getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform","Android"));
            nameValuePairs.add(new BasicNameValuePair("fbsbjct",subject));
            nameValuePairs.add(new BasicNameValuePair("fbdecp",description));
            nameValuePairs.add(new BasicNameValuePair("fbfling",imagetag));

            nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
            // UrlEncodedFormEntity URL-encodes every name and value into the request body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // execute returns normally for any HTTP status, so an error page's body is still read
            // and returned. Only the "done" check in the caller decides success.
            HttpResponse httpResponse = httpclient.execute(httppost);
            inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null)
            {
                result = convertInputStreamToString(inputStream);

            }
        }
        catch (Exception e)
        {
            // Catches network failures, encoding problems and a NullPointerException from a
            // response without an entity, all reported as "error".
            result = "error";
        }

        return result;
    }

    @NonNull
    private String convertInputStreamToString(InputStream inputStream) {
        String line = "";
        String result = "";
        if (inputStream != null) {

            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            result = builder.toString();
        }
        
        return result;
    }


}
