/*
 * Wraps one named, app-private SharedPreferences file. Each put or remove writes a single entry
 * and commits at once, and each get returns the stored value, or the given default when the key is
 * absent.
 */
package com.talvenix.mss.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences封装工具类
 */
public class SPUtil {

    private SharedPreferences preferences;
    /**
     * Made once in the constructor and reused by every write; each method commits only its own
     * change, so edits are never batched.
     */
    private SharedPreferences.Editor editor;

    /**
     * @param context 上下文
     * @param name    参数:SharedPreferences名字
     */
    public SPUtil(Context context, String name) {
        //私有模式，仅本应用可访问
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * 保存字符串到SP
     */
    public void putString(String key, String value) {
        editor.putString(key, value);
        // commit() writes to disk synchronously on the calling thread, and its boolean result is
        // ignored.
        editor.commit();
    }

    /**
     * SP保存boolean值
     */
    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * SP保存float值
     */
    public void putFloat(String key, float value) {
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * sp保存int值
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * sp保存long值
     */
    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public void clear() {
        // Removes every key in this named file, not only the keys written through this object.
        editor.clear();
        editor.commit();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * 从sp读取字符串数据
     */
    public String getString(String key, String value) {
        // The second argument is the default returned when the key is missing; reading a key
        // stored as another type throws ClassCastException.
        return preferences.getString(key, value);
    }

    /**
     * 从sp读取boolean型数据
     */
    public boolean getBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    /**
     * 从sp读取float型数据
     */
    public float getFloat(String key, float value) {
        return preferences.getFloat(key, value);
    }

    /**
     * 从sp读取int型数据
     */
    public int getInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    /**
     * 从sp读取long型数据
     */
    public long getLong(String key, long value) {
        return preferences.getLong(key, value);
    }

    /**
     * 查看是否包含某key
     */
    public boolean contains(String key) {
        return preferences.contains(key);
    }
}
