/*
 * Stand-in for the video-doctor SDK (a sign-in and video service that can't be had here): its
 * image helper, as a JPEG encoder.
 */
package com.hhmedic.android.sdk.base.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class HHImageUtils {

    public static byte[] bitmap2byte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
