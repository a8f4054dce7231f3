/*
 * Converts objects to JSON and back. Each call builds a new Gson, so no Gson state is shared
 * between calls.
 */
package com.talvenix.mss.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static String object2Json(Object obj) {
        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    public static <T> T json2Object(String result, Class<T> cls) {
        Gson gson = new Gson();
        return gson.fromJson(result, cls);
    }
}
