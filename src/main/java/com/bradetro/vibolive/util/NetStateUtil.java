package com.bradetro.vibolive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's network: its type as the screens name it, and a listener told of each connectivity
 * change.
 */
public class NetStateUtil {
    public static final int NO_NETWORK = 997;

    public interface NetChangeListener {
        /**
         * netWorkState is NO_NETWORK, or the ConnectivityManager type of the active network.
         */
        void onNetStateChange(int netWorkState);
    }

    private static final Map<NetChangeListener, BroadcastReceiver> receivers = new HashMap<>();
    private final Context context;

    public NetStateUtil(Context context) {
        this.context = context;
    }

    /**
     * "none", "wifi", or for a mobile network "4g", "3g" or (older or unknown) "mobile".
     */
    public String get_Current_Network_Type() {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) return "none";
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return "wifi";
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            default:
                return "mobile";
        }
    }

    /**
     * Tells the listener of every connectivity change (and, the broadcast being sticky, of the
     * current state at once) until unregister.
     */
    public static void register(Context context, final NetChangeListener listener) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = activeNetwork(c);
                listener.onNetStateChange(info == null || !info.isConnected() ? NO_NETWORK : info.getType());
            }
        };
        receivers.put(listener, receiver);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregister(Context context, NetChangeListener listener) {
        context.unregisterReceiver(receivers.remove(listener));
    }

    private static NetworkInfo activeNetwork(Context c) {
        return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
