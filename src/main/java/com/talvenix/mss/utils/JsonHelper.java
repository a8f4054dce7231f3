package com.talvenix.mss.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonHelper {

    /**
     * The list in json, null when json is empty or not a list of that type.
     */
    public static <T> ArrayList<T> parserJson2List(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parserJson2Object(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtils.json2Object(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
