package com.talvenix.mss.bean;

/**
 * Posted on EventBus by wxapi.WXEntryActivity with the auth answer ({"code": ...}) for WeChatLogin.
 */
public class WeChatAuthEvent {
    private final String data;

    public WeChatAuthEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
