/*
 * Holds static logging hooks for a message or a tag with message, and a public isEnableLog switch.
 */
package com.talvenix.mss.utils;

/**
 * 日志打印工具
 */
public class MLog {

    public static boolean isEnableLog = true;
    private static final boolean DEBUG = false;
    public static void print(String message) {
    }

    public static void e(String tag, String message){
    }
}
