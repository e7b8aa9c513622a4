/*
 * Static wrappers over one private SharedPreferences file that holds the SDK's login values,
 * tokens and black list; a missing key reads as an empty string or 0.
 */
package com.veltebex.vphone.http;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values, all in one SharedPreferences file.
 */
public class SpUtils {
    private static final String FILE_NAME = "dm_vphone_sdk";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, Context context) {
        return sp(context).getString(key, "");
    }

    public static int getInt(String key, Context context) {
        return sp(context).getInt(key, 0);
    }

    public static void put(String key, Object value, Context context) {
        SharedPreferences.Editor editor = sp(context).edit();
        // Only an Integer is stored as an int; any other value, a Boolean or Long too, is stored
        // as its String.valueOf text and must be read back with getString.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
