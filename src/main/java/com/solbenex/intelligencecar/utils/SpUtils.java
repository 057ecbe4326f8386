/*
 * Reads and writes strings in one private preferences file named "config". getToken reads the
 * "token" key through the application context, so callers need no context.
 */
package com.solbenex.intelligencecar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solbenex.intelligencecar.application.MyApplication;

/**
 * SharedPreferences工具类
 */
public class SpUtils {

    private static final String SP_NAME = "config";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but later reads see the value at once.
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getToken() {
        // Returns "" when no token has been saved. It needs MyApplication.onCreate to have run
        // first.
        return getString(MyApplication.getContext(), "token", "");
    }
}
