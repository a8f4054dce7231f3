package com.talvenix.mss.volleyUtils;

/**
 * Answer of a VolleyNetworkUtil request; url is the request's address.
 */
public interface VolleyAsyncHttpCallBack {

    void onSuccess(String url, String response);

    void onFail(String url, String response);
}
