/*
 * Stand-in for the push SDK (a push service that can't be had here): it keeps the alias the app
 * sets for this device.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static String alias;

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
