/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): keeps
 * the last location the app sends.
 */
package com.hhmedic.android.sdk;

import android.content.Context;

public class Location {
    public static double longitude;
    public static double latitude;

    public static void sendLocation(Context context, double lon, double lat) {
        longitude = lon;
        latitude = lat;
    }
}
