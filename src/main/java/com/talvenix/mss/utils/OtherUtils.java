package com.talvenix.mss.utils;

import android.os.Environment;

public class OtherUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
