/*
 * Static helpers for SharedPreferences files whose names come from a fixed template plus a suffix
 * supplied by the caller. Each write call uses a single Editor and finishes with apply(), so a
 * batch of PrefEntry values or removals is applied together. putPreference casts each value
 * according to its PrefType.
 */
package cn.teldero.livesdk.common.util.persistence.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.weldeno.external.PluginApplication;

import java.util.Set;

public class PreferencesHelper {

    /**
     * %s takes the caller's name; for example prefsName "user" gives the file
     * "cn.teldero.livesdk.preferences_user".
     */
    private static final String PREFS_NAME_HOLDER = "cn.teldero.livesdk.preferences_%s";

    public enum PrefType {
        BOOL, FLOAT, INT, LONG, STRING, STRING_SET
    }

    public static class PrefEntry {
        final PrefType type;
        final String key;
        final Object value;
        public PrefEntry(PrefType type, String key, Object value) {
            this.type = type;
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The file is opened through PluginApplication.getContext() in private mode, with its name
     * built from PREFS_NAME_HOLDER.
     */
    public static SharedPreferences getSharedPreferences(@NonNull Context context, String prefsName) {
        return PluginApplication.getContext().getSharedPreferences(String.format(PREFS_NAME_HOLDER, prefsName), Context.MODE_PRIVATE);
    }

    public static void savePref(@NonNull SharedPreferences sharedPrefs, PrefType type, String key, Object value) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        putPreference(editor, type, key, value);
        editor.apply();
    }

    /**
     * All entries share one Editor and are applied together; an empty array creates no editor at
     * all.
     */
    public static void savePrefs(@NonNull SharedPreferences sharedPrefs, PrefEntry... prefs) {
        if (prefs.length > 0) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            for (PrefEntry pref : prefs)
                putPreference(editor, pref.type, pref.key, pref.value);
            editor.apply();
        }
    }

    public static void removePrefs(@NonNull SharedPreferences sharedPrefs, String... keys) {
        if (keys.length > 0) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }

    private static void putPreference(SharedPreferences.Editor editor,
                                      PrefType type, String key, Object value) {
        switch (type) {
            // Each value is cast to match its PrefType, so a mismatched value throws
            // ClassCastException and a null BOOL, FLOAT, INT or LONG value throws
            // NullPointerException on unboxing.
            case BOOL: editor.putBoolean(key, (boolean) value); break;
            case FLOAT: editor.putFloat(key, (float) value); break;
            case INT: editor.putInt(key, (int) value); break;
            case LONG: editor.putLong(key, (long) value); break;
            case STRING_SET: editor.putStringSet(key, (Set<String>) value); break;

            // STRING shares the default branch, so string storage is the fallback.
            case STRING:
            default: editor.putString(key, (String) value); break;
        }
    }
}
