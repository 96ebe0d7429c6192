/*
 * Reads and writes one private SharedPreferences file for the ad tools. The typed getter or putter
 * is chosen from the runtime class of the default or the value, so a key must be read with a
 * default of the type it was written with.
 */
package com.business.tools.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the ad tools. get returns the stored value typed as the default (Integer, Long,
 * Boolean, Float or String).
 */
public class AdSpUtils {

    /**
     * Every get and put goes to this one file, so these keys stay apart from preference files
     * under other names.
     */
    private static final String NAME = "business_tools_ad";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = sp(context);
        // Example: a key written by put(ctx, k, 5) reads back with get(ctx, k, 0) as Integer 5.
        // Reading it with a default of 0L asks getLong for an int, and SharedPreferences throws
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // Any other default, null included, falls through to getString, so a default of a type not
        // listed above fails the String cast.
        return sp.getString(key, (String) defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types without their own putter are stored as their toString text and can be read
            // back only as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply returns at once and writes to disk in the background, but the in-memory value is
        // already visible to the next get.
        editor.apply();
    }
}
