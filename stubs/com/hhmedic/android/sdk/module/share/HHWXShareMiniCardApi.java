/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): the
 * hook the SDK calls to open a mini program through the app's WeChat account.
 */
package com.hhmedic.android.sdk.module.share;

import android.content.Context;

public abstract class HHWXShareMiniCardApi {
    public abstract void onShareToWXMiniProgram(Context context, String path, String username);
}
