package com.talvenix.mss.net;

/**
 * 类功能（说明）：Okhttp
 */
public class OkHttpUtils {
}
