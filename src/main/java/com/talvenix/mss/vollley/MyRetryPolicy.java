/*
 * A Volley retry policy whose getters always report an 8000 ms timeout and a retry count of 0,
 * whatever the parent's no-argument constructor set. retry still defers to the parent
 * implementation.
 */
package com.talvenix.mss.vollley;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

/**
 * 自定义请求策略
 */

public class MyRetryPolicy extends DefaultRetryPolicy {
    public MyRetryPolicy() {
        super();
    }

    public static final int RETRY_COUNT = 0;
    public static final int TIMEOUT_MS = 8000;
    private Activity dialog;

    @Override
    public int getCurrentTimeout() {
        return TIMEOUT_MS;
    }

    @Override
    public int getCurrentRetryCount() {
        return RETRY_COUNT;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        boolean isDialogShow = error instanceof AuthFailureError;
        super.retry(error);
    }

}
