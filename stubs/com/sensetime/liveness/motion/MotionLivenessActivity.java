/*
 * Stand-in for the liveness SDK (a camera device that can't be had here): instead of filming the
 * user it takes one plain grey frame as the captured image and answers at once with the local
 * broadcast the app listens for ("live.broadcast.action").
 */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class MotionLivenessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = out.toByteArray();
        ImageManager.getInstance().setImageResult(new byte[][]{jpeg});

        Intent result = new Intent("live.broadcast.action");
        result.putExtra("callbackId", getIntent().getStringExtra("callbackId"));
        result.putExtra("result_deal_error_inner", false);
        result.putExtra("cloudInfo", UUID.randomUUID().toString());
        result.putExtra("imgBase64", Base64.encodeToString(jpeg, Base64.NO_WRAP));
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        setResult(RESULT_OK);
        finish();
    }
}
