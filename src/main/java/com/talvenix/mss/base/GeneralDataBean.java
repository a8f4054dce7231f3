package com.talvenix.mss.base;

/**
 * The server's envelope: code "00" is success, msg the message, data whatever the call returns.
 */
public class GeneralDataBean {
    private String code;
    private String msg;
    private Object data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
