/*
 * Receives an async HTTP result: response content on success, a message on failure.
 */
package com.talvenix.mss.net;

public interface AsyncHttpCallBack {
    void onSuccess(NetWorkAction action, String content);

    void onFail(NetWorkAction action, String msg);
}
