/*
 * Stand-in for the liveness SDK (a camera device that can't be had here): its toast helper.
 */
package com.sensetime.liveness.motion.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
