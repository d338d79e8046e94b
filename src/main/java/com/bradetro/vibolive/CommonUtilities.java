package com.bradetro.vibolive;

/**
 * The device's last known coordinates, sent with many requests. CClocation fills them; "0" until
 * a location is known.
 */
public final class CommonUtilities {
    public static String last_lat = "0";
    public static String last_long = "0";
}
