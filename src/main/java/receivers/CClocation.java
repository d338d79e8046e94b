package receivers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.bradetro.vibolive.CommonUtilities;

/**
 * Reads the last known location without asking the user and stores it in CommonUtilities.
 */
public class CClocation {
    private static Context context;

    public static void setContext_for_silent(Context c) {
        context = c;
    }

    /**
     * Takes the newest last known fix of the enabled providers. Without a fix, or without the
     * location permission, the stored values stay as they are.
     */
    public static void getLocation_silently() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        if (best != null) {
            CommonUtilities.last_lat = String.valueOf(best.getLatitude());
            CommonUtilities.last_long = String.valueOf(best.getLongitude());
        }
    }
}
