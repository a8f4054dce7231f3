package com.talvenix.mss.utils;

import android.os.Environment;

public class ConstValue {
    /**
     * Where saved and compressed images go.
     */
    public static final String SDCARD_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/mss/images/";
}
