package com.talvenix.mss.bean;

/**
 * A login answer, as the gesture login screens keep its body.
 */
public class LoginResult {

    public static class ResponseBodyBean {
    }
}
