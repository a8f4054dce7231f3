/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): it
 * keeps the state the app's calls set and opens no screen. Login succeeds once the SDK was
 * initialised with a product id and a user token is given.
 */
package com.hhmedic.android.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.hhmedic.android.sdk.config.HHSDKOptions;
import com.hhmedic.android.sdk.listener.HHLoginListener;

public class HHDoctor {
    public static HHSDKOptions options;
    public static String userToken;
    public static int messageOpened;

    public static void init(Context context, HHSDKOptions sdkOptions) {
        options = sdkOptions;
    }

    public static void login(Context context, String token, HHLoginListener listener) {
        if (options == null || TextUtils.isEmpty(options.productId)) {
            listener.onError("SDK未初始化");
        } else if (TextUtils.isEmpty(token)) {
            listener.onError("用户token为空");
        } else {
            userToken = token;
            listener.onSuccess();
        }
    }

    public static void message(Context context) {
        messageOpened++;
    }

    public static void logOut(Context context) {
        userToken = null;
    }
}
