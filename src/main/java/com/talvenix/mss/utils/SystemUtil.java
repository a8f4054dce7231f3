package com.talvenix.mss.utils;

import android.content.Context;

public class SystemUtil {

    public static int getStatusBarHeightNewByPX(Context context) {
        return Utils.getStatusBarHeight(context);
    }

    /**
     * The status bar height in dp, as the page lays out with it.
     */
    public static int getStatusBarHeightNew(Context context) {
        return Math.round(getStatusBarHeightNewByPX(context) / context.getResources().getDisplayMetrics().density);
    }
}
