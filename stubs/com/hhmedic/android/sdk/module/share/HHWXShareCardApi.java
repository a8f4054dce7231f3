/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): the
 * hook the SDK calls to share a mini-program card through the app's WeChat account.
 */
package com.hhmedic.android.sdk.module.share;

import android.content.Context;

public abstract class HHWXShareCardApi {
    public abstract void onShareToWXMiniProgram(Context context, String path, String title, String img, String wxAppId);
}
