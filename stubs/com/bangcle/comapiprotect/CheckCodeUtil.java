/*
 * Stand-in for the app-protection SDK (not served here): it protects nothing and hands data back
 * unchanged.
 */
package com.bangcle.comapiprotect;

import android.content.Context;

public class CheckCodeUtil {
    private static final CheckCodeUtil INSTANCE = new CheckCodeUtil();

    public static CheckCodeUtil getInstance(Context context) {
        return INSTANCE;
    }

    public String decheckcode(String data) {
        return data;
    }
}
