/*
 * Keeps the SDK's settings in one private SharedPreferences file. put chooses the typed setter
 * from the value's runtime type. get chooses the typed getter from the default's type, so the
 * caller must cast the result and pass a default of the stored type. With a mismatched type,
 * SharedPreferences throws a ClassCastException.
 */
package com.business.scene.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the SDK's settings in one SharedPreferences file. get returns the stored value
 * typed as the default (String, Integer, Long, Boolean or Float).
 */
public class SpHelper {

    private static final String FILE_NAME = "business_scene_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // Boxed values pick the matching typed setter. Any other type, null included, is stored as
        // its String.valueOf text, so null is stored as "null".
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes to disk in the background. A get
        // right after a put already sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null or unsupported default reads the key as a String with a null default.
        return sp.getString(key, null);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
