/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): the
 * options the app sets before HHDoctor.init.
 */
package com.hhmedic.android.sdk.config;

public class HHSDKOptions {
    public final String productId;
    public boolean dev;
    public boolean showInviteInVideo;
    public int bgVolume;

    public HHSDKOptions(String productId) {
        this.productId = productId;
    }
}
