/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here).
 */
package com.hhmedic.android.sdk.listener;

public interface HHLoginListener {
    void onSuccess();

    void onError(String error);
}
