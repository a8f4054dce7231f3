package com.talvenix.mss.base;

/**
 * The data of a successful APP_LOGIN answer.
 */
public class AppLoginDataBean {
    private String clientId;
    private String token;
    private String clientNo;
    private String isEject;

    public String getClientId() {
        return clientId;
    }

    public String getToken() {
        return token;
    }

    public String getClientNo() {
        return clientNo;
    }

    public String getIsEject() {
        return isEject;
    }
}
