package com.talvenix.mss.base;

import com.google.gson.JsonElement;

/**
 * The server's envelope: code "00" is success, msg the message, data whatever the call returns.
 * getData() keeps data as the server sent it: an object or an array prints as its JSON text, a
 * string or a number as its plain value ("0750", "50321").
 */
public class GeneralDataBean {
    private String code;
    private String msg;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        return data.isJsonPrimitive() && data.getAsJsonPrimitive().isString() ? data.getAsString() : data;
    }
}
