/*
 * Every call looks up the preferences again through getSp, so nothing is cached and a plugin
 * context that becomes available later is used at once. Writes use apply(), which updates the
 * in-memory values before returning and writes to disk in the background without reporting
 * failure. When no context resolves, a write is dropped and a read returns its default. All typed
 * methods share one key space, so reading a key with a different type than it was written with
 * yields the default.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldeno.external.PluginApplication;

/**
 * Small wrapper over the SDK's "ch_sdk_sp" shared preferences. Reads fall back to the default
 * value when no context is available or the stored value has another type.
 */
public class SpUtil {
    private static final String TAG = "SpUtil";
    private static final String SP_NAME = "ch_sdk_sp";

    // The plugin application context is preferred; the caller's context is only a fallback.
    private static SharedPreferences getSp(Context context) {
        Context ctx = PluginApplication.getContext();
        if (ctx == null) {
            ctx = context;
        }
        if (ctx == null) {
            return null;
        }
        // MODE_PRIVATE keeps the preferences file readable only by this app.
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            // Because apply() updates memory first, a getString straight after this returns the
            // new value even before the disk write finishes.
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            // Example: after putInt(ctx, "k", 5), getString(ctx, "k", "x") throws
            // ClassCastException here, which is caught, and "x" is returned.
            return sp.getString(key, defValue);
        }
        catch (ClassCastException e) {
            LogUtil.e(e, TAG, "getString", key);
            return defValue;
        }
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getInt(key, defValue);
        }
        catch (ClassCastException e) {
            LogUtil.e(e, TAG, "getInt", key);
            return defValue;
        }
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            // Ints are not widened. A key written with putInt makes this throw ClassCastException,
            // so getLong returns defValue instead of the stored number.
            return sp.getLong(key, defValue);
        }
        catch (ClassCastException e) {
            LogUtil.e(e, TAG, "getLong", key);
            return defValue;
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            return sp.getBoolean(key, defValue);
        }
        catch (ClassCastException e) {
            LogUtil.e(e, TAG, "getBoolean", key);
            return defValue;
        }
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            sp.edit().putFloat(key, value).apply();
        }
    }

    public static float getFloat(Context context, String key, float defValue) {
        SharedPreferences sp = getSp(context);
        if (sp == null) {
            return defValue;
        }
        try {
            // A key written with putInt is not read as a float either, so the default comes back.
            return sp.getFloat(key, defValue);
        }
        catch (ClassCastException e) {
            LogUtil.e(e, TAG, "getFloat", key);
            return defValue;
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences sp = getSp(context);
        if (sp != null) {
            // Removing a key that is absent changes nothing. Afterwards any typed get returns its
            // default.
            sp.edit().remove(key).apply();
        }
    }
}
