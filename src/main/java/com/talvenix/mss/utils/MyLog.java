/*
 * Groups static info, error and debug logging hooks, each taking a tag and a text, behind a
 * private isOpen switch.
 */
package com.talvenix.mss.utils;

public class MyLog {

    private static boolean isOpen = false;
    public static void i(String tag, String logInfo){
    }
    public static void e(String tag, String logError){
    }
    public static void d(String tag, String logDebug){
    }
}
