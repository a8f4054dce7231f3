/*
 * Shows short toasts through one shared Toast kept in a static field, so a new message replaces
 * the text of the one already showing. init must supply a Context first; until then both showText
 * methods do nothing.
 */
package com.talvenix.mss.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    private static Toast mToast = null;
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void showText(String message) {
        if (mContext == null) {
            return;
        }

        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            if (mToast == null) {
                mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(message);
                mToast.setDuration(Toast.LENGTH_SHORT);
            }
            mToast.show();
        } catch (Exception e) {

        }
    }

    public static void showText(int messageId) {
        if (mContext == null) {
            return;
        }

        String message = mContext.getString(messageId);
        if (mToast == null) {
            mToast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(message);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    public static void cancel() {
        if (mToast != null) {
            // Hides the shared toast; the same instance is reused by later showText calls.
            mToast.cancel();
        }
    }
}
