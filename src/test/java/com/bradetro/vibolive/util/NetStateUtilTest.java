/*
 * Tests NetStateUtil against the shadowed ConnectivityManager. The network helper sets or clears
 * the active network, one test reads the type names NetStateUtil returns, and another sends
 * connectivity broadcasts to check what a registered listener hears.
 */
package com.bradetro.vibolive.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetStateUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A negative type clears the active network, and any other type installs a connected
     * NetworkInfo of that type and subtype.
     */
    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void the_network_type_is_named_as_the_screens_expect() {
        NetStateUtil nm = new NetStateUtil(context);
        network(-1, 0);
        assertEquals("none", nm.get_Current_Network_Type());
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals("wifi", nm.get_Current_Network_Type());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // LTE maps to "4g" and HSPA to "3g", while EDGE falls back to the generic "mobile".
        assertEquals("4g", nm.get_Current_Network_Type());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA);
        assertEquals("3g", nm.get_Current_Network_Type());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals("mobile", nm.get_Current_Network_Type());
    }

    @Test
    public void a_registered_listener_hears_997_when_the_network_goes_until_unregistered() {
        final List<Integer> states = new ArrayList<>();
        NetStateUtil.NetChangeListener listener = new NetStateUtil.NetChangeListener() {
            @Override
            public void onNetStateChange(int netWorkState) {
                states.add(netWorkState);
            }
        };
        NetStateUtil.register(context, listener);
        network(-1, 0);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the receiver before the next network
        // change.
        shadowOf(Looper.getMainLooper()).idle();
        network(ConnectivityManager.TYPE_WIFI, 0);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        NetStateUtil.unregister(context, listener);
        // After unregister this broadcast must reach no listener.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two callbacks arrived: 997 when no network was active, then TYPE_WIFI for wifi.
        // The third broadcast was not heard.
        assertEquals(2, states.size());
        assertEquals(997, (int) states.get(0));
        assertEquals(ConnectivityManager.TYPE_WIFI, (int) states.get(1));
    }
}
