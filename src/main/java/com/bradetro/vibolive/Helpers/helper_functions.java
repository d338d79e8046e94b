/*
 * Keeps the app's per-user state in one private SharedPreferences file named after the package,
 * and talks to the backend through blocking form-encoded HTTP POSTs. Simple getter and setter
 * pairs store profile fields, room settings, balances and flags under fixed keys. The network
 * methods read those values back to build requests, and some write server replies into them.
 * Requests to the communication or picture server build their URL from bc_end_point or
 * dc_end_point fields at call time, and most skip their work while the stored user id is empty, so
 * manage_my_bc_end_points, manage_my_dc_end_points and manage_my_uuid need to have filled those
 * values first. Replies arrive as bare numbers, tilde-separated fields, plain text or JSON, and
 * network failures are printed and swallowed; the smaller helpers pick heart, zodiac and gift
 * images, decode the stored profile picture, detect faces and read the locale and screen size.
 */
package com.bradetro.vibolive.Helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.SparseArray;
import android.widget.ImageView;

import com.google.android.gms.vision.Frame;
import com.bradetro.vibolive.GlobalVars;
import com.bradetro.vibolive.R;
import com.bradetro.vibolive.models.Live_Room;
import com.bradetro.vibolive.models.User_Server_Rules_Status;
import com.bradetro.vibolive.models.bc_end_point;
import com.bradetro.vibolive.models.category;
import com.bradetro.vibolive.models.dc_end_point;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Static-only utility with no fields of its own; every method takes a Context because the
 * preferences file name comes from context.getPackageName() and drawables are resolved through it.
 * The network methods run on the calling thread. Android raises NetworkOnMainThreadException for
 * socket I/O on the main thread, and their catch blocks would only print it, so callers invoke
 * them from background threads, as set_my_profile_pic does for its upload.
 */
public class helper_functions {
    /**
     * Returns the server-assigned user id that manage_my_uuid saves under user_credted_uid, or an
     * empty string before registration has been stored. Most network methods below treat that
     * empty string as not registered and send nothing, so a blank value here turns them into
     * silent no-ops.
     */
    public static String get_current_uid(Context context) {
        SharedPreferences credPref = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String user_creadted_uid = credPref.getString("user_credted_uid", "");
        return user_creadted_uid;
    }

    /**
     * Reads the room id that manage_my_uuid stores next to the user id from the same registration
     * reply; it stays empty until that reply has been stored, and no other method in this class
     * writes the key.
     */
    public static String get_current_room_uid(Context context) {
        SharedPreferences credPref = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String user_creadted_uid = credPref.getString("user_room_credted_uid", "");
        return user_creadted_uid;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get_my_room_name call right after this one already sees the new name.
     */
    public static void set_my_room_name(Context context, String room_name) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_room_name", room_name);
        editor.apply();
    }

    /**
     * Falls back to the nickname when no room name is stored, and persists that fallback so the
     * room name stays fixed even if the nickname changes later. Example: with no stored room name
     * and the nickname Nova, the call stores and returns Nova. If the nickname is empty too, an
     * empty string is stored, and the fallback is tried again on the next call.
     */
    public static String get_my_room_name(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_room_name = settings.getString("my_enterd_room_name", "");
        if (my_enterd_room_name.equalsIgnoreCase("")) {
            my_enterd_room_name = get_my_nickname(context);
            set_my_room_name(context, my_enterd_room_name);
        }
        return my_enterd_room_name;
    }

    /**
     * Stores the count-down length as an int; the getter below supplies the default when nothing
     * has been stored yet.
     */
    public static void set_my_count_down_value(Context context, int count_down_value) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("count_down_value", count_down_value);
        editor.apply();
    }

    public static int get_my_count_down_value(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        // 60 is returned until a value is stored; a stored 0 or negative value comes back
        // unchanged, since neither side checks the range.
        int count_down_value = settings.getInt("count_down_value", 60);
        return count_down_value;
    }

    /**
     * Marks the intro as seen by storing the string yes. get_the_intro_status returns that string
     * or an empty one, so callers compare text rather than receiving a boolean.
     */
    public static void set_the_intro_done(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user_intro_done", "yes");
        editor.apply();
    }

    public static String get_the_intro_status(Context context) {
        SharedPreferences credPref = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String intro_status = credPref.getString("user_intro_done", "");
        return intro_status;
    }

    /**
     * Room tag, category and live-guest acceptance are kept as free-form strings with an empty
     * default. submit_my_room_info reads all three, together with the room name, and posts them as
     * r_tag, r_cat and r_a_l_r.
     */
    public static void set_my_room_tag(Context context, String room_tag) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_room_tag", room_tag);
        editor.apply();
    }

    public static String get_my_room_tag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String room_tag = settings.getString("my_enterd_room_tag", "");
        return room_tag;
    }

    public static void set_my_room_cat(Context context, String room_cat) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_room_cat", room_cat);
        editor.apply();

    }

    public static String get_my_room_cat(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_room_cat = settings.getString("my_enterd_room_cat", "");
        return my_enterd_room_cat;
    }

    public static void set_my_room_live_guests_acceptance(Context context, String room_live_guests_acceptance) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_room_live_guests_acceptance", room_live_guests_acceptance);
        editor.apply();
    }

    public static String get_my_room_live_guests_acceptance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_room_live_guests_acceptance = settings.getString("my_enterd_room_live_guests_acceptance", "");
        return my_enterd_room_live_guests_acceptance;
    }

    /**
     * The nickname is used in two places: submit_my_user_info posts it as r_n_name, and
     * get_my_room_name copies it into the room name when none is stored.
     */
    public static void set_my_nickname(Context context, String nickname) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_nickname", nickname);
        editor.apply();

    }

    public static String get_my_nickname(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_nickname = settings.getString("my_enterd_nickname", "");
        return my_enterd_nickname;
    }

    /**
     * Gender, date of birth, email and phone are stored as unvalidated strings with an empty
     * default. submit_my_user_info posts them as r_gndr, r_dob, email and phnnbr, so the server
     * receives them in whatever format the caller stored.
     */
    public static void set_my_gender(Context context, String gender) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_gender", gender);
        editor.apply();
    }

    public static String get_my_gender(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_gender = settings.getString("my_enterd_gender", "");
        return my_enterd_gender;
    }

    public static void set_my_dob(Context context, String dob) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_dob", dob);
        editor.apply();
    }

    public static String get_my_dob(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_dob = settings.getString("my_enterd_dob", "");
        return my_enterd_dob;
    }

    /**
     * Stores the beauty level as an int under blevel; the getter returns 0 when nothing has been
     * stored, and no range is enforced on either side.
     */
    public static void set_beauty_level(Context context, int blevel) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("blevel", blevel);
        editor.apply();
    }

    public static int get_beauty_level(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        int blevel = settings.getInt("blevel", 0);
        return blevel;
    }

    public static void set_my_email(Context context, String email) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_email", email);
        editor.apply();
    }

    public static String get_my_email(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_email = settings.getString("my_enterd_email", "");
        return my_enterd_email;
    }

    public static void set_my_phone(Context context, String phone) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_enterd_phone", phone);
        editor.apply();
    }

    public static String get_my_phone(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_enterd_phone = settings.getString("my_enterd_phone", "");
        return my_enterd_phone;
    }

    /**
     * Sets the notifications flag to the string 1. The getter returns 1 after this call and an
     * empty string before it, so the caller's check is a string comparison, and nothing here
     * clears the flag again.
     */
    public static void set_is_initialized_notifications(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("is_initialized_notifications", "1");
        editor.apply();
    }

    public static String get_is_initialized_notifications(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String is_initialized_notifications = settings.getString("is_initialized_notifications", "");
        return is_initialized_notifications;
    }

    /**
     * Posts the stored profile fields, together with the device identifiers from GlobalVars, to
     * the communication server. The reply body is read and then ignored, so the only effect of a
     * successful call is on the server side.
     */
    public static void submit_my_user_info(Context context) {
        String user_created_uid = get_current_uid(context);
        // An empty id means no registration reply has been stored yet, and the whole post is
        // skipped without any signal to the caller.
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_usr_inf_db");
                // 11 is only the initial capacity; fourteen pairs are added in this method and the
                // ArrayList grows as needed.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // Percent, space and plus signs in the device name are turned into underscores
                // before form encoding. Example: My Phone+ becomes My_Phone+ after the space step
                // and My_Phone_ after the plus step.
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

                nameValuePairs.add(new BasicNameValuePair("r_n_name", get_my_nickname(context)));
                nameValuePairs.add(new BasicNameValuePair("r_gndr", get_my_gender(context)));
                nameValuePairs.add(new BasicNameValuePair("r_dob", get_my_dob(context)));
                nameValuePairs.add(new BasicNameValuePair("email", get_my_email(context)));
                nameValuePairs.add(new BasicNameValuePair("phnnbr", get_my_phone(context)));

                // endp carries the autocoding of the broadcast end point currently loaded into
                // bc_end_point, so the request names the end point that manage_my_bc_end_points or
                // rebind_my_bc_end_points last selected.
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                // The entity is built with UTF-8, so non-ASCII nicknames or room names are
                // percent-encoded from their UTF-8 bytes; setContentEncoding also puts UTF-8 into
                // the entity's content-encoding header.
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                // convertInputStreamToString reads the body fully and closes the stream, and the
                // text it returns is not used in this method.
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                // Any failure is printed and swallowed, including no network, an unreachable host
                // or an unusable base URL when bc_end_point has not been loaded, so the caller
                // cannot tell whether the post happened.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Local copy of the coin balance, 0 by default. get_my_coins_balance_from_server and
     * manage_my_uuid overwrite it with server values, so a value set locally lasts until the next
     * successful sync.
     */
    public static int get_my_coins_balance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        int my_coins_balance = settings.getInt("my_coins_balance", 0);
        return my_coins_balance;
    }

    public static void set_my_coins_balance(Context context, int new_balance) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("my_coins_balance", new_balance);
        editor.apply();
    }

    /**
     * Local diamond balance, 0 by default; manage_my_uuid and get_my_diamonds_balance_from_server
     * overwrite it with server values.
     */
    public static int get_my_diamonds_balance(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        int my_diamonds_balance = settings.getInt("my_diamonds_balance", 0);
        return my_diamonds_balance;
    }

    public static void set_my_diamonds_balance(Context context, int new_balance) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("my_diamonds_balance", new_balance);
        editor.apply();
    }

    /**
     * Reports agreement whenever the user_agreed key holds any non-empty string; the value itself
     * is not inspected, so no and yes both count as agreed. submit_user_agreement posts to the
     * server but does not write this key.
     */
    public static boolean check_if_user_agreed(Context context) {
        boolean is_agreed = false;
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String user_agreed_status = settings.getString("user_agreed","");
        if (!user_agreed_status.equalsIgnoreCase("")) {
            is_agreed = true;
        }
        else {
            is_agreed = false;
        }
        return is_agreed;
    }

    /**
     * Posts which agreement the user accepted, as ag_type, with the usual device fields. It is
     * skipped when no user id is stored, and the reply is ignored, so nothing local changes.
     */
    public static void submit_user_agreement(Context context, String ag_type) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_agree_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));

                nameValuePairs.add(new BasicNameValuePair("ag_type", ag_type));

                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts the current room settings. Reading the room name for r_name can itself write
     * preferences, because get_my_room_name stores the nickname as the room name when none is set.
     */
    public static void submit_my_room_info(Context context) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_room_inf_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

                nameValuePairs.add(new BasicNameValuePair("r_name", get_my_room_name(context)));
                nameValuePairs.add(new BasicNameValuePair("r_tag", get_my_room_tag(context)));
                nameValuePairs.add(new BasicNameValuePair("r_cat", get_my_room_cat(context)));
                nameValuePairs.add(new BasicNameValuePair("r_a_l_r", get_my_room_live_guests_acceptance(context)));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Asks the communication server for the user's coin balance and stores it locally. The reply
     * must be a bare integer. Example: a reply of 250 is stored as 250. An empty body leaves the
     * stored balance untouched. Text such as 250 coins makes parseInt throw, and the catch prints
     * it, again leaving the balance untouched.
     */
    public static void get_my_coins_balance_from_server(Context context) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_c_bal");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        int my_coins_balance_from_the_server = Integer.parseInt(Content);
                        helper_functions.set_my_coins_balance(context, my_coins_balance_from_the_server);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Fetches another user's coin balance and returns it without storing it. It uses the same path
     * as get_my_coins_balance_from_server. It returns 0 when no user id is stored, when the body
     * is empty, or when the request or parse fails, so a caller sees 0 in each of these cases as
     * well as for a real zero balance.
     */
    public static Integer get_usr_coins_balance_from_server(Context context, String usr_id) {
        String user_created_uid = get_current_uid(context);
        Integer user_coins_balance = 0;
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/g_u_c_bal");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // usr_uid names the user whose balance is wanted, while usrid still carries the
                // caller's own id.
                nameValuePairs.add(new BasicNameValuePair("usr_uid", usr_id));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        user_coins_balance = Integer.parseInt(Content);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return user_coins_balance;
    }

    /**
     * Registers this install with the server and stores the returned user id, room id, balances
     * and room name. It runs only while no user id is stored. Once one exists the method does
     * nothing, so calling it at every start sends no second registration.
     */
    public static void manage_my_uuid(Context context) {
        String user_created_uid = get_current_uid(context);
        if (user_created_uid.equalsIgnoreCase("")) {

            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                // Because of the guard above, usrid_post is empty here, so dvuniqueuserid is sent
                // blank and the device fields are the only identifiers in the request.
                nameValuePairs.add(new BasicNameValuePair("dvuniqueuserid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        // The reply is tilde-separated in the order user id, room id, coins,
                        // diamonds, room name. The limit -1 keeps trailing empty fields. Example:
                        // u7~r7~100~3~ yields five fields with an empty room name. With fewer than
                        // five fields the indexing throws before anything is written, and the
                        // catch leaves preferences unchanged.
                        String[] db_user_vars_Arr = Content.split("~", -1);
                        String db_uid = db_user_vars_Arr[0];
                        String db_room_uid = db_user_vars_Arr[1];
                        String db_coins_balance = db_user_vars_Arr[2];
                        String db_diamonds_balance = db_user_vars_Arr[3];
                        String db_room_name = db_user_vars_Arr[4];

                        // The two ids are applied before the balances are parsed, so a reply with
                        // valid ids but a non-numeric balance still stores the ids. In that case
                        // parseInt then throws, and the balances and room name keep their old
                        // values.
                        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE).edit();
                        editor.putString("user_credted_uid", db_uid);
                        editor.putString("user_room_credted_uid", db_room_uid);
                        editor.apply();
                        helper_functions.set_my_coins_balance(context, Integer.parseInt(db_coins_balance));
                        helper_functions.set_my_diamonds_balance(context, Integer.parseInt(db_diamonds_balance));

                        // An empty room name in the reply does not overwrite the local one, so a
                        // name chosen on this device before registration is kept.
                        if (!db_room_name.equalsIgnoreCase("")) {
                            helper_functions.set_my_room_name(context, db_room_name);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads the broadcast end point into the static bc_end_point fields. A stored autocoding is
     * reused without contacting the server. Otherwise the end point is fetched from a fixed
     * configuration host, cached under bc_end_p_* keys, copied into bc_end_point and then
     * confirmed through approve_end_p_usage.
     */
    public static void manage_my_bc_end_points(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String registered_end_p_autocoding = settings.getString("bc_end_p_autocoding", "");
        // A stored autocoding of 0 is treated like no value at all, so storing 0 forces a fresh
        // fetch on the next call.
        if (registered_end_p_autocoding.equalsIgnoreCase("0")) {
            registered_end_p_autocoding = "";
        }
        // On the cached path each remaining field is read with an empty default, and
        // approve_end_p_usage is not called.
        if (!registered_end_p_autocoding.equalsIgnoreCase("")) {
            bc_end_point.end_p_autocoding = registered_end_p_autocoding;
            bc_end_point.end_p_name = settings.getString("bc_end_p_name", "");
            bc_end_point.end_p_rtmpPushUrl = settings.getString("bc_end_p_rtmpPushUrl", "");
            bc_end_point.end_p_rtmpPlayUrl = settings.getString("bc_end_p_rtmpPlayUrl", "");
            bc_end_point.end_p_node_serverUrl = settings.getString("bc_end_p_node_serverUrl", "");
            bc_end_point.end_p_comm_server = settings.getString("bc_end_p_comm_server", "");
            bc_end_point.end_p_pix_server = settings.getString("bc_end_p_pix_server", "");
            bc_end_point.end_p_pix_cdn_server = settings.getString("bc_end_p_pix_cdn_server", "");
        } else {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // This URL is fixed rather than built from bc_end_point, because this request is
                // what fills bc_end_point in the first place.
                HttpPost httppost = new HttpPost("http://app-server.example/e_d_p_handler/conf/gime_the_bc_end_points");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        // The reply carries eight tilde-separated fields: autocoding, name, RTMP
                        // push URL, RTMP play URL, node server URL, communication server, picture
                        // server and picture CDN server. With fewer than eight fields the indexing
                        // throws before anything is stored, leaving both the cache and
                        // bc_end_point as they were.
                        String[] db_end_p_vars_Arr = Content.split("~", -1);
                        String end_p_autocoding = db_end_p_vars_Arr[0];
                        String end_p_name = db_end_p_vars_Arr[1];
                        String end_p_rtmpPushUrl = db_end_p_vars_Arr[2];
                        String end_p_rtmpPlayUrl = db_end_p_vars_Arr[3];
                        String end_p_node_serverUrl = db_end_p_vars_Arr[4];
                        String end_p_comm_server = db_end_p_vars_Arr[5];
                        String end_p_pix_server = db_end_p_vars_Arr[6];
                        String end_p_pix_cdn_server = db_end_p_vars_Arr[7];

                        // Persisting under the bc_end_p_* keys lets the next call take the cached
                        // branch above instead of fetching again.
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("bc_end_p_autocoding", end_p_autocoding);
                        editor.putString("bc_end_p_name", end_p_name);
                        editor.putString("bc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                        editor.putString("bc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                        editor.putString("bc_end_p_node_serverUrl", end_p_node_serverUrl);
                        editor.putString("bc_end_p_comm_server", end_p_comm_server);
                        editor.putString("bc_end_p_pix_server", end_p_pix_server);
                        editor.putString("bc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                        editor.apply();

                        bc_end_point.end_p_autocoding = end_p_autocoding;
                        bc_end_point.end_p_name = end_p_name;
                        bc_end_point.end_p_rtmpPushUrl = end_p_rtmpPushUrl;
                        bc_end_point.end_p_rtmpPlayUrl = end_p_rtmpPlayUrl;
                        bc_end_point.end_p_node_serverUrl = end_p_node_serverUrl;
                        bc_end_point.end_p_comm_server = end_p_comm_server;
                        bc_end_point.end_p_pix_server = end_p_pix_server;
                        bc_end_point.end_p_pix_cdn_server = end_p_pix_cdn_server;

                        // Confirms the chosen end point to the configuration host; this runs only
                        // after a fetch, not when cached values are loaded.
                        helper_functions.approve_end_p_usage(context, end_p_autocoding);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Replaces the broadcast end point with the one identified by epid. It fetches unconditionally
     * and overwrites both the bc_end_p_* cache and bc_end_point. No user id is required, and a
     * short or failed reply leaves the current end point in place.
     */
    public static void rebind_my_bc_end_points(Context context, String epid) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://app-server.example/e_d_p_handler/conf/gime_the_end_points_by_id");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
            nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
            nameValuePairs.add(new BasicNameValuePair("epid", epid));

            // Encoding POST data
            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            urlEntity.setContentEncoding("UTF-8");
            httppost.setEntity(urlEntity);
            // making POST request.
            HttpResponse httpResponse = httpclient.execute(httppost);
            // Read content
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                String Content = convertInputStreamToString(inputStream);
                if (Content != null && !Content.equalsIgnoreCase("")) {
                    // Same eight-field layout and order as the reply parsed in
                    // manage_my_bc_end_points.
                    String[] db_end_p_vars_Arr = Content.split("~", -1);
                    String end_p_autocoding = db_end_p_vars_Arr[0];
                    String end_p_name = db_end_p_vars_Arr[1];
                    String end_p_rtmpPushUrl = db_end_p_vars_Arr[2];
                    String end_p_rtmpPlayUrl = db_end_p_vars_Arr[3];
                    String end_p_node_serverUrl = db_end_p_vars_Arr[4];
                    String end_p_comm_server = db_end_p_vars_Arr[5];
                    String end_p_pix_server = db_end_p_vars_Arr[6];
                    String end_p_pix_cdn_server = db_end_p_vars_Arr[7];

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("bc_end_p_autocoding", end_p_autocoding);
                    editor.putString("bc_end_p_name", end_p_name);
                    editor.putString("bc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                    editor.putString("bc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                    editor.putString("bc_end_p_node_serverUrl", end_p_node_serverUrl);
                    editor.putString("bc_end_p_comm_server", end_p_comm_server);
                    editor.putString("bc_end_p_pix_server", end_p_pix_server);
                    editor.putString("bc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                    editor.apply();

                    bc_end_point.end_p_autocoding = end_p_autocoding;
                    bc_end_point.end_p_name = end_p_name;
                    bc_end_point.end_p_rtmpPushUrl = end_p_rtmpPushUrl;
                    bc_end_point.end_p_rtmpPlayUrl = end_p_rtmpPlayUrl;
                    bc_end_point.end_p_node_serverUrl = end_p_node_serverUrl;
                    bc_end_point.end_p_comm_server = end_p_comm_server;
                    bc_end_point.end_p_pix_server = end_p_pix_server;
                    bc_end_point.end_p_pix_cdn_server = end_p_pix_cdn_server;

                    helper_functions.approve_end_p_usage(context, end_p_autocoding);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells the configuration host which end point id this device uses, sending it as end_p_uid
     * with the device fields, and ignores the reply. It is called after each successful fetch in
     * both end-point loaders and in rebind_my_bc_end_points.
     */
    public static void approve_end_p_usage(Context context, String end_p_id) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost("http://app-server.example/e_d_p_handler/conf/end_p_confirm_usage");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
            nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
            nameValuePairs.add(new BasicNameValuePair("end_p_uid", end_p_id));

            // Encoding POST data
            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            urlEntity.setContentEncoding("UTF-8");
            httppost.setEntity(urlEntity);
            // making POST request.
            HttpResponse httpResponse = httpclient.execute(httppost);
            // Read content
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                String Content = convertInputStreamToString(inputStream);
                if (Content != null) {

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mirror of manage_my_bc_end_points for dc_end_point, using dc_end_p_* preference keys and its
     * own fetch path; a stored 0 again forces a fetch. The two caches are independent, so one end
     * point may come from storage while the other is fetched.
     */
    public static void manage_my_dc_end_points(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String registered_end_p_autocoding = settings.getString("dc_end_p_autocoding", "");
        if (registered_end_p_autocoding.equalsIgnoreCase("0")) {
            registered_end_p_autocoding = "";
        }
        if (!registered_end_p_autocoding.equalsIgnoreCase("")) {
            dc_end_point.end_p_autocoding = registered_end_p_autocoding;
            dc_end_point.end_p_name = settings.getString("dc_end_p_name", "");
            dc_end_point.end_p_rtmpPushUrl = settings.getString("dc_end_p_rtmpPushUrl", "");
            dc_end_point.end_p_rtmpPlayUrl = settings.getString("dc_end_p_rtmpPlayUrl", "");
            dc_end_point.end_p_node_serverUrl = settings.getString("dc_end_p_node_serverUrl", "");
            dc_end_point.end_p_comm_server = settings.getString("dc_end_p_comm_server", "");
            dc_end_point.end_p_pix_server = settings.getString("dc_end_p_pix_server", "");
            dc_end_point.end_p_pix_cdn_server = settings.getString("dc_end_p_pix_cdn_server", "");
        } else {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://app-server.example/e_d_p_handler/conf/gime_the_dc_end_points");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        // Expects the same eight tilde-separated fields as the broadcast reply, in
                        // the same order.
                        String[] db_end_p_vars_Arr = Content.split("~", -1);
                        String end_p_autocoding = db_end_p_vars_Arr[0];
                        String end_p_name = db_end_p_vars_Arr[1];
                        String end_p_rtmpPushUrl = db_end_p_vars_Arr[2];
                        String end_p_rtmpPlayUrl = db_end_p_vars_Arr[3];
                        String end_p_node_serverUrl = db_end_p_vars_Arr[4];
                        String end_p_comm_server = db_end_p_vars_Arr[5];
                        String end_p_pix_server = db_end_p_vars_Arr[6];
                        String end_p_pix_cdn_server = db_end_p_vars_Arr[7];

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("dc_end_p_autocoding", end_p_autocoding);
                        editor.putString("dc_end_p_name", end_p_name);
                        editor.putString("dc_end_p_rtmpPushUrl", end_p_rtmpPushUrl);
                        editor.putString("dc_end_p_rtmpPlayUrl", end_p_rtmpPlayUrl);
                        editor.putString("dc_end_p_node_serverUrl", end_p_node_serverUrl);
                        editor.putString("dc_end_p_comm_server", end_p_comm_server);
                        editor.putString("dc_end_p_pix_server", end_p_pix_server);
                        editor.putString("dc_end_p_pix_cdn_server", end_p_pix_cdn_server);
                        editor.apply();

                        dc_end_point.end_p_autocoding = end_p_autocoding;
                        dc_end_point.end_p_name = end_p_name;
                        dc_end_point.end_p_rtmpPushUrl = end_p_rtmpPushUrl;
                        dc_end_point.end_p_rtmpPlayUrl = end_p_rtmpPlayUrl;
                        dc_end_point.end_p_node_serverUrl = end_p_node_serverUrl;
                        dc_end_point.end_p_comm_server = end_p_comm_server;
                        dc_end_point.end_p_pix_server = end_p_pix_server;
                        dc_end_point.end_p_pix_cdn_server = end_p_pix_cdn_server;

                        // Uses the same confirmation call as for broadcast end points; the request
                        // carries only the id, with no field saying which kind of end point it is.
                        helper_functions.approve_end_p_usage(context, end_p_autocoding);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both agreement flags here work one way: the setters only write true, the getters default to
     * false, and nothing in this class resets them.
     */
    public static void set_live_broadcasting_agreement(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("user_live_broadcasting_agreement", true);
        editor.apply();
    }

    public static boolean get_live_broadcasting_agreement(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        boolean user_agreed_live_broadcasting = settings.getBoolean("user_live_broadcasting_agreement", false);
        return user_agreed_live_broadcasting;
    }

    public static void set_random_call_agreement(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("user_random_call_agreement", true);
        editor.apply();
    }

    public static boolean get_random_call_agreement(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        boolean user_agreed_live_broadcasting = settings.getBoolean("user_random_call_agreement", false);
        return user_agreed_live_broadcasting;
    }

    /**
     * Fetches the diamond balance and stores it locally. It has no user-id guard, so with no id
     * stored it posts an empty usrid. It posts to the dc end point's communication server while
     * sending the bc autocoding as end_p_uid, so it relies on both end-point loaders having run.
     */
    public static void get_my_diamonds_balance_from_server(Context context) {
        String user_creadted_uid = helper_functions.get_current_uid(context);
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(dc_end_point.end_p_comm_server + "/mlhandler/users/g_u_d_bal");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
            String usrid_post = user_creadted_uid;
            nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
            nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
            nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
            nameValuePairs.add(new BasicNameValuePair("end_p_uid", bc_end_point.end_p_autocoding));
            // Encoding POST data
            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            urlEntity.setContentEncoding("UTF-8");
            httppost.setEntity(urlEntity);
            // making POST request.
            HttpResponse httpResponse = httpclient.execute(httppost);
            // Read content
            InputStream inputStream = httpResponse.getEntity().getContent();
            if (inputStream != null) {
                String Content = convertInputStreamToString(inputStream);
                if (Content != null && !Content.equalsIgnoreCase("")) {
                    // A bare integer such as 40 is stored. An empty body is skipped, and
                    // non-numeric text throws and is caught, so in both cases the stored balance
                    // stays as it was.
                    int my_diamonds_balance_from_the_server = Integer.parseInt(Content);
                    set_my_diamonds_balance(context, my_diamonds_balance_from_the_server);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the last known coordinates exactly as the caller formatted them, since they arrive as
     * strings. The call is skipped with no user id, and the reply is ignored.
     */
    public static void sync_geo_loc(Context context, String last_lat, String last_long) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/users/p_u_loc_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

                nameValuePairs.add(new BasicNameValuePair("last_lat", last_lat));
                nameValuePairs.add(new BasicNameValuePair("last_long", last_long));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a new ImageView that shows the user's heart colour through setImageResource. An empty
     * stored name is first replaced by heart-red and saved, so this method and get_my_heart_name
     * report the same name from then on.
     */
    public static ImageView get_my_heart(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_heartname = settings.getString("my_heartname", "");
        if (my_heartname.equalsIgnoreCase("")) {
            int rand_number = helper_functions.getRandomNumber(1, 6);
            switch (rand_number) {
                default:
                    my_heartname = "heart-red";
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("my_heartname", my_heartname);
                    editor.apply();
                    break;
            }
        }
        ImageView the_heart;
        // Names are matched ignoring case, and any stored name outside the six colours falls
        // through to the red image in the last branch.
        if (my_heartname.equalsIgnoreCase("heart-blue")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_blue);
        } else if (my_heartname.equalsIgnoreCase("heart-green")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_green);
        } else if (my_heartname.equalsIgnoreCase("heart-orange")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_orange);
        } else if (my_heartname.equalsIgnoreCase("heart-purple")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_purple);
        } else if (my_heartname.equalsIgnoreCase("heart-red")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_red);
        } else if (my_heartname.equalsIgnoreCase("heart-violet")) {
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_violet);
        } else {
            //Add a default one.
            the_heart = new ImageView(context);
            the_heart.setImageResource(R.mipmap.heart_red);
        }
        return the_heart;
    }

    /**
     * Returns the stored heart name, saving heart-red first when none exists, so the result can be
     * passed straight into get_heart_by_name.
     */
    public static String get_my_heart_name(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_heartname = settings.getString("my_heartname", "");
        if (my_heartname.equalsIgnoreCase("")) {
            int rand_number = helper_functions.getRandomNumber(1, 6);
            switch (rand_number) {
                default:
                    my_heartname = "heart-red";
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("my_heartname", my_heartname);
                    editor.apply();
                    break;
            }
        }
        return my_heartname;
    }

    /**
     * Unlike get_my_heart, this sets the drawable as the view's background rather than its image.
     * It stores the mipmap resource id as the view tag, so a caller can read back which heart was
     * drawn. Unknown names, including an empty one, give the red heart.
     */
    public static ImageView get_heart_by_name(Context context, String my_heartname) {
        ImageView the_heart;
        if (my_heartname.equalsIgnoreCase("heart-blue")) {
            the_heart = new ImageView(context);
            // Context.getDrawable exists from API 21 (Lollipop) onwards; older devices go through
            // ContextCompat, which resolves the same resource.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_blue));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_blue));
            }
            the_heart.setTag(R.mipmap.heart_blue);
        } else if (my_heartname.equalsIgnoreCase("heart-green")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_green));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_green));
            }
            the_heart.setTag(R.mipmap.heart_green);
        } else if (my_heartname.equalsIgnoreCase("heart-orange")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_orange));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_orange));
            }
            the_heart.setTag(R.mipmap.heart_orange);
        } else if (my_heartname.equalsIgnoreCase("heart-purple")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_purple));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_purple));
            }
            the_heart.setTag(R.mipmap.heart_purple);
        } else if (my_heartname.equalsIgnoreCase("heart-red")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_red));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_red));
            }
            the_heart.setTag(R.mipmap.heart_red);
        } else if (my_heartname.equalsIgnoreCase("heart-violet")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_violet));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_violet));
            }
            the_heart.setTag(R.mipmap.heart_violet);
        } else if (my_heartname.equalsIgnoreCase("transparent_heart")) {
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.transparent_heart));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.transparent_heart));
            }
            the_heart.setTag(R.mipmap.transparent_heart);
        } else {
            //Add a default one.
            the_heart = new ImageView(context);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                the_heart.setBackground(context.getDrawable(R.mipmap.heart_red));
            } else {
                the_heart.setBackground(ContextCompat.getDrawable(context, R.mipmap.heart_red));
            }
            the_heart.setTag(R.mipmap.heart_red);
        }
        return the_heart;
    }

    /**
     * Maps a zodiac sign name to its mipmap id, ignoring case. The checks are separate ifs, but
     * the names differ so at most one matches. An unknown or empty name keeps the capricorn
     * default.
     */
    public static int get_horoscope(String zod_name) {
        int zod_res = R.mipmap.capricorn;
        if (zod_name.equalsIgnoreCase("Capricorn")) {
            zod_res = R.mipmap.capricorn;
        }
        if (zod_name.equalsIgnoreCase("Aquarius")) {
            zod_res = R.mipmap.aquarius;
        }
        if (zod_name.equalsIgnoreCase("Pisces")) {
            zod_res = R.mipmap.pisces;
        }
        if (zod_name.equalsIgnoreCase("Aries")) {
            zod_res = R.mipmap.aries;
        }
        if (zod_name.equalsIgnoreCase("Taurus")) {
            zod_res = R.mipmap.taurus;
        }
        if (zod_name.equalsIgnoreCase("Gemini")) {
            zod_res = R.mipmap.gemini;
        }
        if (zod_name.equalsIgnoreCase("Cancer")) {
            zod_res = R.mipmap.cancer;
        }
        if (zod_name.equalsIgnoreCase("Leo")) {
            zod_res = R.mipmap.leo;
        }
        if (zod_name.equalsIgnoreCase("Virgo")) {
            zod_res = R.mipmap.virgo;
        }
        if (zod_name.equalsIgnoreCase("Libra")) {
            zod_res = R.mipmap.libra;
        }
        if (zod_name.equalsIgnoreCase("Scorpio")) {
            zod_res = R.mipmap.scorpio;
        }
        // The input is matched against the spelling Sagittarius, while the resource it maps to is
        // named sagitarius.
        if (zod_name.equalsIgnoreCase("Sagittarius")) {
            zod_res = R.mipmap.sagitarius;
        }
        return zod_res;

    }

    /**
     * Finds a drawable named gift_ plus the id by reflection on R.drawable, so adding a gift only
     * needs a drawable with that name. Example: id 12 reads the static field gift_12. If no such
     * field exists, NoSuchFieldException is printed and null is returned.
     */
    public static Drawable get_gift_drawable(Context context, String gift_id) {
        Drawable giftImg = null;
        try {
            Class res = R.drawable.class;
            Field field = res.getField("gift_" + gift_id);
            try {
                // The generated resource field is static, so getInt takes null in place of an
                // instance.
                int gift_res_id = field.getInt(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    giftImg = context.getDrawable(gift_res_id);
                } else {
                    giftImg = ContextCompat.getDrawable(context, gift_res_id);
                }
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        } catch (NoSuchFieldException ex) {
            ex.printStackTrace();
        }
        return giftImg;
    }

    /**
     * Stores the base64 picture locally first, then uploads it on a new thread so the network call
     * stays off the caller's thread. The local copy is kept whether or not the upload succeeds.
     */
    public static void set_my_profile_pic(final Context context, final String pic_b64) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_profile_pic", pic_b64);
        editor.apply();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Upload errors are caught here and also inside the upload method, so the
                    // thread ends quietly and the caller is never told.
                    helper_functions.submit_user_profile_pic_to_server(context, pic_b64);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Returns the raw base64 text, empty when no picture has been set; the bitmap and byte getters
     * below decode from this value.
     */
    public static String get_my_profile_pic_64(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_profile_pic = settings.getString("my_profile_pic", "");
        return my_profile_pic;
    }

    /**
     * Decodes the stored base64 text back into a Bitmap. It returns null when nothing is stored,
     * and BitmapFactory also returns null when the decoded bytes are not an image format it
     * recognises.
     */
    public static Bitmap get_my_profile_pic_image(Context context) {
        Bitmap thePic;
        String my_profile_pic = get_my_profile_pic_64(context);
        if (my_profile_pic.equalsIgnoreCase("")) {
            thePic = null;
        } else {
            byte[] decodedByte = Base64.decode(my_profile_pic, Base64.DEFAULT);
            thePic = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        }
        return thePic;
    }

    /**
     * Returns the decoded bytes, or an empty array rather than null when no picture is stored, so
     * callers can test the length instead of checking for null.
     */
    public static byte[] get_my_profile_pic_array_byte(Context context) {
        byte[] decodedByte = new byte[0];
        String my_profile_pic = get_my_profile_pic_64(context);
        if (!my_profile_pic.equalsIgnoreCase("")) {
            decodedByte = Base64.decode(my_profile_pic, Base64.DEFAULT);
        }
        return decodedByte;
    }

    /**
     * Uploads a base64 cover picture for the active session to the picture server, passing
     * bin_type through unchanged. It is skipped with no user id, and the reply is ignored.
     */
    public static void submit_session_cover_pic_to_server(Context context, String b64, String bin_type) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // This path uses the picture server base and ml_handler with an underscore, unlike
                // the communication-server paths under mlhandler.
                HttpPost httppost = new HttpPost(bc_end_point.end_p_pix_server + "/ml_handler/rooms/p_u_prof_act_sess_pic");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("bin_type", bin_type));
                nameValuePairs.add(new BasicNameValuePair("b64", b64));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Uploads the profile picture as a base64 form field. It is called from set_my_profile_pic on
     * its own thread and from refresh_the_pic_pic on the caller's thread. It is skipped when no
     * user id is stored, so a picture set before registration reaches the server only if
     * refresh_the_pic_pic later finds it missing there.
     */
    public static void submit_user_profile_pic_to_server(Context context, String b64) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_pix_server + "/ml_handler/users/p_u_prof_pic_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);

                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
                nameValuePairs.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));
                nameValuePairs.add(new BasicNameValuePair("b64", b64));

                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the coin balance of the room instance r_inst, sent as rid, and returns it without
     * storing it. It returns 0 when no user id is stored, when the body is empty, or when the
     * request or parse fails.
     */
    public static int get_room_coins_balance_from_server(Context context, String r_inst) {
        String user_created_uid = get_current_uid(context);
        int i__room_balance = 0;
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/g_u_c_bal_b_rid");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("rid", r_inst));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        int user_coins_balance_from_the_server = Integer.parseInt(Content);
                        i__room_balance = user_coins_balance_from_the_server;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return i__room_balance;
    }

    /**
     * Returns a value from min to max inclusive. nextInt(bound) yields 0 to bound-1, so min 1 and
     * max 6 give nextInt(6) + 1, which is 1 through 6.
     */
    private static int getRandomNumber(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        inputStream.close();
        return result;
    }

    /**
     * Runs the Play Services face detector once on the bitmap and reports whether it found at
     * least one face. Tracking is disabled because a single still frame has nothing to follow
     * across frames.
     */
    public static boolean check_for_faces(Context context, Bitmap inputImage) {
        boolean faces_found = false;
        Frame frame = new Frame.Builder().setBitmap(inputImage).build();
        com.google.android.gms.vision.face.FaceDetector faceDetector = new com.google.android.gms.vision.face.FaceDetector.Builder(context).setTrackingEnabled(false).build();
        SparseArray< com.google.android.gms.vision.face.Face > faces = faceDetector.detect(frame);
        // The detector is released right after detect() returns; the SparseArray of faces is
        // already filled by then, so reading its size afterwards still works.
        faceDetector.release();
        if (faces.size() > 0) {
            faces_found = true;
        }
        return faces_found;
    }

    /**
     * Treats the large and xlarge screen-size classes as tablets. Masking screenLayout keeps only
     * the size bits, and the size constants rise from small to xlarge, so LARGE or XLARGE passes
     * and NORMAL does not.
     */
    public static boolean isTablet(Context context){
        Configuration configuration = context.getResources().getConfiguration();
        return (configuration.screenLayout& Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Prefers a language saved under lang over the device locale. contains() is checked first, so
     * a stored empty string is returned as empty rather than replaced by the locale language.
     */
    public static String get_lang(Context context){
        String local_lang = getlocallanguage();
        SharedPreferences savedSession = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        if (savedSession.contains("lang")) {
            local_lang = savedSession.getString("lang", local_lang);
        }
        return local_lang;
    }

    /**
     * Returns only the language code of the default locale, such as en or fr, without a region
     * part.
     */
    public static String getlocallanguage() {
        String languege = Locale.getDefault().getLanguage();
        return languege;
    }

    /**
     * Asks whether the current user already follows a room owner and returns the server's text
     * unchanged. The result starts as y, so with no user id, or when the request fails before a
     * reply is read, the caller gets y, the same as a positive answer.
     */
    public static String check_if_am_already_following_this_room_owner(Context context, String room_uid, String r_inst_id, String to_usr_id) {
        String result = "y";
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/check_if_m_following_z_user");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("roomkey", room_uid));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", r_inst_id));
                // to_usr_id is optional: an empty value leaves the field out of the form instead
                // of sending it blank.
                if (!to_usr_id.equalsIgnoreCase("")) {
                    nameValuePairs.add(new BasicNameValuePair("to_usr_id", to_usr_id));
                }
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        result = Content;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Adds the room owner to the user's favourites and returns the reply text, or an empty string
     * when there is no user id or the request fails. The progress dialog is dismissed on every
     * path, including when nothing is sent.
     */
    public static  String add_room_owner_to_my_favorite(Context context, String room_uid, String r_inst_id, String to_usr_id, ProgressDialog progress) {
        String user_created_uid = get_current_uid(context);
        String result = "";
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/push_rm_to_my_fav_lst");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("roomkey", room_uid));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", r_inst_id));
                if (!to_usr_id.equalsIgnoreCase("")) {
                    nameValuePairs.add(new BasicNameValuePair("to_usr_id", to_usr_id));
                }
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        result = Content;
                    }
                }
                progress.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                progress.dismiss();
            }
        }
        progress.dismiss();
        return result;
    }

    /**
     * Redeems a live-guest instance and returns the reply text, or an empty string without a user
     * id or on failure. This endpoint receives the user id under the key uuid instead of usrid.
     */
    public static String redeem_a_live_guest_instance(Context context, String inst_id) {
        String user_created_uid = get_current_uid(context);
        String result = "";
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/redeem_a_live_gu_inst");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("uuid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("rid", inst_id));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        result = Content;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Downloads the category list and caches the raw reply under str_broadcast_cats for
     * get_categories to parse later. The language sent is the one from GlobalVars.get_lang, not
     * get_lang in this class. An empty reply stores an empty string, which makes get_categories
     * fall back to its built-in list.
     */
    public static void get_categories_list_from_server(Context context) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_cats_lst");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("lang", GlobalVars.get_lang(context)));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {
                        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        // Overwrites the previous cache without validating the text. A reply that
                        // is not a JSON array makes later get_categories calls return an empty
                        // list until a valid download replaces it.
                        editor.putString("str_broadcast_cats", Content);
                        editor.apply();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Parses the cached category JSON into category objects in their stored order. Entries in
     * section bc are always kept, entries in section vb only when include_vl is true, and any
     * other section is dropped. A cache that is not a JSON array gives an empty list once the
     * JSONException has been printed.
     */
    public static ArrayList<category> get_categories(Context context, boolean include_vl) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String str_broadcast_cats = settings.getString("str_broadcast_cats", "");
        // With nothing cached, a built-in array is used. It is written with escaped quotes, and
        // the trailing replace strips every backslash, which leaves plain JSON. Every entry but
        // the last is in section bc, and the last is in section vb, so include_vl decides whether
        // that last entry appears.
        if (str_broadcast_cats.equalsIgnoreCase("")) {
            str_broadcast_cats = "[{\\\"cid\\\":\\\"1\\\",\\\"cn\\\":\\\"Dancing\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_2.png\\\",\\\"cindex\\\":1,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"2\\\",\\\"cn\\\":\\\"Music\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_8.png\\\",\\\"cindex\\\":2,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"3\\\",\\\"cn\\\":\\\"Singing\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_11.png\\\",\\\"cindex\\\":3,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"4\\\",\\\"cn\\\":\\\"Learning\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_6.png\\\",\\\"cindex\\\":4,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"5\\\",\\\"cn\\\":\\\"Gaming\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_4.png\\\",\\\"cindex\\\":5,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"6\\\",\\\"cn\\\":\\\"Social\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_12.png\\\",\\\"cindex\\\":6,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"7\\\",\\\"cn\\\":\\\"Help\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_5.png\\\",\\\"cindex\\\":7,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"8\\\",\\\"cn\\\":\\\"News\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_9.png\\\",\\\"cindex\\\":8,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"9\\\",\\\"cn\\\":\\\"TV\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_13.png\\\",\\\"cindex\\\":9,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"10\\\",\\\"cn\\\":\\\"Radio\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_10.png\\\",\\\"cindex\\\":10,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"11\\\",\\\"cn\\\":\\\"Drama\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_3.png\\\",\\\"cindex\\\":11,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"12\\\",\\\"cn\\\":\\\"Ftiness\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_14.png\\\",\\\"cindex\\\":12,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"13\\\",\\\"cn\\\":\\\"Fashion\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_15.png\\\",\\\"cindex\\\":13,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"14\\\",\\\"cn\\\":\\\"Cars\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_16.png\\\",\\\"cindex\\\":14,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"15\\\",\\\"cn\\\":\\\"Cooking\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_1.png\\\",\\\"cindex\\\":15,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"16\\\",\\\"cn\\\":\\\"Sports\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_17.png\\\",\\\"cindex\\\":16,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"17\\\",\\\"cn\\\":\\\"Tech\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_18.png\\\",\\\"cindex\\\":17,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"18\\\",\\\"cn\\\":\\\"Funny\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_19.png\\\",\\\"cindex\\\":18,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"19\\\",\\\"cn\\\":\\\"Beauty\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_7.png\\\",\\\"cindex\\\":19,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"20\\\",\\\"cn\\\":\\\"Chat\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_20.png\\\",\\\"cindex\\\":20,\\\"cisdef\\\":true,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"21\\\",\\\"cn\\\":\\\"Other\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/icn_21.png\\\",\\\"cindex\\\":21,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"bc\\\"},{\\\"cid\\\":\\\"23\\\",\\\"cn\\\":\\\"Vibo Channels\\\",\\\"cpic\\\":\\\"http://app-server.example/vbl_cdn/cats/79545731-4610-4558-A6F0-094303A277CA/cat_icn_trans/vb_l.png\\\",\\\"cindex\\\":23,\\\"cisdef\\\":false,\\\"cat_tag\\\":\\\"Discover\\\",\\\"cat_desc\\\":\\\"\\\",\\\"cat_section\\\":\\\"vb\\\"}]".replace("\\", "");
        }
        ArrayList<category> active_categories = new ArrayList<category>();
        try {
            JSONArray recevied_cats = new JSONArray(str_broadcast_cats);
            // Keys missing from an entry become empty strings, 0 or false through the opt getters
            // instead of throwing.
            for (int i = 0; i <= recevied_cats.length() - 1; i++) {
                JSONObject serv_cat;
                serv_cat = recevied_cats.optJSONObject(i);
                category n_cat = new category();
                n_cat.cid = serv_cat.optString("cid");
                n_cat.cn = serv_cat.optString("cn");
                n_cat.cpic = serv_cat.optString("cpic");
                n_cat.cindex = serv_cat.optInt("cindex");
                n_cat.cisdef = serv_cat.optBoolean("cisdef");
                n_cat.cat_tag = serv_cat.optString("cat_tag");
                n_cat.cat_desc = serv_cat.optString("cat_desc");
                n_cat.cat_section = serv_cat.optString("cat_section");
                // The two section checks are separate ifs, but a section cannot match both bc and
                // vb, so each entry is added at most once.
                if (n_cat.cat_section.equalsIgnoreCase("bc")) {
                    active_categories.add(n_cat);
                }
                if (include_vl) {
                    if (n_cat.cat_section.equalsIgnoreCase("vb")) {
                        active_categories.add(n_cat);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return active_categories;
    }

    /**
     * Asks the picture server whether it holds the user's profile picture. A reply of n triggers
     * an upload of the locally stored base64 text on the calling thread. Any other reply,
     * including an empty one, does nothing.
     */
    public static void refresh_the_pic_pic(Context context){
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_pix_server + "/ml_handler/users/chk__if_exsst_p_u_prof_pic_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null && !Content.equalsIgnoreCase("")) {
                        if (Content.equalsIgnoreCase("n")) {
                            //the server does not have my profile picture. Update it.
                            String p_b64 = get_my_profile_pic_64(context);
                            submit_user_profile_pic_to_server(context,p_b64);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Reports a user to the server. usruid is the reported user, and b_index is sent as the rsn
     * field in decimal text, so 3 goes out as 3. r_srouce and r_inst pass through unchanged. The
     * reply is ignored, and the progress dialog is dismissed on every path.
     */
    public static void send_a_report_to_srv(Context context, String usruid, String r_inst, int b_index, String r_srouce, ProgressDialog progress) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/rpt_a_usr_f_rsn");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("r_u_id", usruid));
                nameValuePairs.add(new BasicNameValuePair("rsn", String.valueOf(b_index)));
                nameValuePairs.add(new BasicNameValuePair("r_srouce", r_srouce));
                nameValuePairs.add(new BasicNameValuePair("r_inst", r_inst));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
                progress.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                progress.dismiss();
            }

        }
        progress.dismiss();
    }

    /**
     * Posts a status string for this device with a reduced field set: user id, device id, platform
     * and sts_status only, with no app name, version or end-point id. It is skipped with no user
     * id, and the reply is ignored.
     */
    public static void sync_device_status_synch(Context context, String sts) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_poper/p_u_stss_t_db");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("sts_status", sts));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Remembers the autocoding of the room most recently upvoted, replacing any earlier value, so
     * only one room is kept.
     */
    public static void set_my_latest_upvote(Context context, String room_autocoding) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("my_latest_upvote", room_autocoding);
        editor.apply();
    }

    public static String get_my_latest_upvote(Context context) {
        SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
        String my_latest_upvote = settings.getString("my_latest_upvote", "");
        return my_latest_upvote;
    }

    /**
     * Posts the room instance r_inst to a push path using the same reduced field set as
     * sync_device_status_synch. It is skipped with no user id, and the reply is ignored.
     */
    public static void send_lve_notif(Context context, String r_inst) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/c_pusher/wakop_mi_faulauwrs_b_psh");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                String usrid_post = user_created_uid;
                nameValuePairs.add(new BasicNameValuePair("usrid", usrid_post));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("r_inst", r_inst));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * This overload posts to a different rooms path and takes its values from a Live_Room. The
     * room's autocoding goes as r_inst_id and its uuid as t_usrid, alongside the full device field
     * set and the current bc autocoding.
     */
    public static void send_lve_notif(Context context, Live_Room room) {
        String user_created_uid = get_current_uid(context);
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/rooms/a_a_sc_trans");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("endp", bc_end_point.end_p_autocoding));
                nameValuePairs.add(new BasicNameValuePair("r_inst_id", room.autocoding));
                nameValuePairs.add(new BasicNameValuePair("t_usrid", room.uuid));

                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    if (Content != null) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the user's server-side permission flags into a new User_Server_Rules_Status. The reply
     * must be a JSON array whose first element is an object. Each field is read with optString or
     * optInt, so a missing key gives an empty string or 0. With no user id, or when parsing fails,
     * the object is returned as constructed, and the dialog is dismissed on every path.
     */
    public static User_Server_Rules_Status check_my_prof_status(Context context, ProgressDialog progress) {
        String user_created_uid = get_current_uid(context);
        User_Server_Rules_Status U_S_S = new User_Server_Rules_Status();
        if (!user_created_uid.equalsIgnoreCase("")) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(bc_end_point.end_p_comm_server + "/mlhandler/mine_dz/chk_mii_prof_sttaus");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(11);
                nameValuePairs.add(new BasicNameValuePair("usrid", user_created_uid));
                nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                nameValuePairs.add(new BasicNameValuePair("AppName", context.getPackageName()));
                nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
                nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                nameValuePairs.add(new BasicNameValuePair("machname", GlobalVars.device_name.replace("%", "_").replace(" ", "_").replace("+", "_").replace(" ", "_")));
                nameValuePairs.add(new BasicNameValuePair("lang", GlobalVars.get_lang(context)));
                // Encoding POST data
                UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                urlEntity.setContentEncoding("UTF-8");
                httppost.setEntity(urlEntity);
                // making POST request.
                HttpResponse httpResponse = httpclient.execute(httppost);
                // Read content
                InputStream inputStream = httpResponse.getEntity().getContent();
                if (inputStream != null) {
                    String Content = convertInputStreamToString(inputStream);
                    // A body that is not a JSON array throws here, before any field is set. If the
                    // first element is not an object, optJSONObject returns null and the next read
                    // throws. The same catch handles both cases.
                    JSONArray rec_rs = new JSONArray(Content);
                    JSONObject server_status_data = rec_rs.optJSONObject(0);
                    U_S_S.GO_LIVE_STATUS = server_status_data.optString("GO_LIVE_STATUS");
                    U_S_S.GO_RANDOM_CALLS_STATUS = server_status_data.optString("GO_RANDOM_CALLS_STATUS");
                    U_S_S.WATCHING_A_ROOM_STATUS = server_status_data.optString("WATCHING_A_ROOM_STATUS");
                    U_S_S.REPORTING_A_USER_STATUS = server_status_data.optString("REPORTING_A_USER_STATUS");
                    U_S_S.WATCHING_A_PROFILE_STATUS = server_status_data.optString("WATCHING_A_PROFILE_STATUS");
                    U_S_S.COMMENTING_A_ROOM_STATUS = server_status_data.optString("COMMENTING_A_ROOM_STATUS");
                    U_S_S.SENDING_A_GIFT_STATUS = server_status_data.optString("SENDING_A_GIFT_STATUS");
                    U_S_S.FOLLOW_A_USER_STATUS = server_status_data.optString("FOLLOW_A_USER_STATUS");
                    U_S_S.GET_MORE_DIAMONDS_STATUS = server_status_data.optString("GET_MORE_DIAMONDS_STATUS");
                    U_S_S.SENDING_A_FEEDBACK_STATUS = server_status_data.optString("SENDING_A_FEEDBACK_STATUS");
                    U_S_S.QUICK_FIX_ADMIN_MESSAGE = server_status_data.optString("QUICK_FIX_ADMIN_MESSAGE");
                    // c_dwn_val is the only numeric field; optInt turns a missing or non-numeric
                    // value into 0.
                    U_S_S.c_dwn_val = server_status_data.optInt("c_dwn_val");
                }
                progress.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                progress.dismiss();
            }

        }
        progress.dismiss();
        return U_S_S;
    }
}
