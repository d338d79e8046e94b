/*
 * Keeps app-wide mutable state in public static fields that any class can read or overwrite. It
 * also picks the language code to use: a "lang" entry saved in the app's private preferences wins,
 * otherwise the default locale's language is returned.
 */
package com.bradetro.vibolive;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class GlobalVars {
	/**
	 * Starts at 1. Every String field below starts empty except selected_country, which stays null
	 * until assigned.
	 */
	public static int floating_players_countes=1;
	public static String currentCountryISO="";//US IN etc
	public static String currentCountryISO_ccode="";//+1,+91 etc
	
    public static String dev_uid="";
    public static String verified_phone_number="";
    public static String device_name="";
    public static String device_ime="";
    public static String device_imsi="";
    public static String device_netmac="";
    public static String db_id="";
    public static String app_version="";
    public static String currentPhoneNumber="";
    public static String coins_balance="";
    public static String network_type="";
    
    public static String facebook_app_id="YOUR_FACEBOOK_APP_ID";
    
    public static String twitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY"; 
    public static String twitterConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    
    public static String vk_client_id = "YOUR_VK_CLIENT_ID";
    public static String vk_redirect_uri = "https://oauth.vk.com/blank.html";
    public static String googleClientId = "YOUR_GOOGLE_CLIENT_ID";
    
    public static String selected_country;
    
    public static String ad_mob_banner_id = "YOUR_ADMOB_BANNER_ID";
    public static String ad_mob_intertitial_id = "YOUR_ADMOB_INTERSTITIAL_ID";
    public static String ad_mob_rewarded_video_id = "YOUR_ADMOB_REWARDED_VIDEO_ID";
    
    
    
    /**
     * The Context is used only to open the preferences. For example, a device set to English gives
     * "en", but if "lang" was saved as "fr" the result is "fr".
     */
    public static String get_lang(Context context){
        String local_lang=getlocallanguage();
        // The preferences file is named after the package and private, so only this
        // app can read it.
        SharedPreferences savedSession = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // When the key is missing, the locale value computed above is kept.
        if(savedSession.contains("lang")){
            local_lang = savedSession.getString("lang",local_lang);
        }
        return local_lang;
    }
    public static String getlocallanguage(){
        Locale l = Locale.getDefault();
        // getLanguage gives only the lowercase language part, such as "en", with no country.
        return  l.getLanguage();
    }
    
}
