/*
 * Reports connectivity from ConnectivityManager's active network: whether one is connected or
 * connecting, and a type code. The codes are NETTYPE_WIFI, NETTYPE_CMWAP, NETTYPE_CMNET, or 0 when
 * none applies. Both methods reach the service through the application context, and both treat a
 * missing manager like a missing network.
 */
package com.talvenix.mss.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络状态 类
 */
public class NetworkStatusUtil {
    /**
     * 非wap网络
     */
    public static final int NETTYPE_WIFI = 0x01;
    /**
     * wap网络
     */
    public static final int NETTYPE_CMWAP = 0x02;
    /**
     * net网络
     */
    public static final int NETTYPE_CMNET = 0x03;

    /**
     * 联网提示
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        // A network that is still connecting counts as connected. No active network gives false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 判断网络类型
     */
    public static int getNetworkType(Context context) {
        // 0 stands for no active network, a mobile network with empty extra info, or any type
        // other than mobile or Wi-Fi.
        int mNetWorkType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo == null)
            return 0;

        int type = networkInfo.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!TextUtils.isEmpty(extraInfo)) {
                // The mobile network's extra info is compared to cmnet, ignoring case. Any other
                // non-empty value, such as internet, gives NETTYPE_CMWAP.
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    mNetWorkType = NETTYPE_CMNET;
                } else {
                    mNetWorkType = NETTYPE_CMWAP;
                }
            }
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            mNetWorkType = NETTYPE_WIFI;
        }
        return mNetWorkType;
    }

}
