package cn.teldero.livesdk.common.persistence.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.persistence.preference.PreferencesHelper;

import java.lang.ref.WeakReference;

public class CommonPrefsHelper {

    private static final String PREFS_NAME = "commons";

    private static final String PREF_SETTINGS_PLAY_NO_WLAN = "live_play_no_wlan";

    private static final String PREF_SETTINGS_PLAY_IN_AUTO = "live_play_in_auto";

    private static final String PREF_SETTINGS_MINI_TYPE = "live_play_mini_type";

    private static final String PREF_CACHED_USER_TOKEN = "live_saved_token";

    private static final Object LOCK = CommonPrefsHelper.class;

    private WeakReference<SharedPreferences> prefs;
    private static final class SingletonHolder {
        static CommonPrefsHelper INSTANCE;
    }

    private CommonPrefsHelper() {

    }

    public static CommonPrefsHelper instance() {
        return (SingletonHolder.INSTANCE = new CommonPrefsHelper());
    }

    /**
     * Judge current state, we could play without wlan.
     *
     * @param context
     * @return true if we could play without wlan
     */
    public boolean couldPlayWithoutWlan(final Context context) {
        synchronized (LOCK) {
            final SharedPreferences p = this.obtainPreferences(context);
            final int couldPlayWithoutWlan = p.getInt(PREF_SETTINGS_PLAY_NO_WLAN, 0);
            return couldPlayWithoutWlan == 1;
        }
    }

    /**
     * Enable play without wlan
     *
     * @param context
     * @param enabled
     */
    public void enablePlayWithoutWlan(final Context context, final boolean enabled) {
        synchronized (LOCK) {
            PreferencesHelper.savePref(
                    this.obtainPreferences(context),
                    PreferencesHelper.PrefType.INT,
                    PREF_SETTINGS_PLAY_NO_WLAN,
                    enabled ? 1 : 0);
        }
    }

    /**
     * Judge current state, we could play in auto state.
     *
     * @param context
     * @return true if we could play in auto state
     */
    public boolean couldPlayInAuto(final Context context) {
        synchronized (LOCK) {
            final SharedPreferences p = this.obtainPreferences(context);
            final int couldPlayInAuto = p.getInt(PREF_SETTINGS_PLAY_IN_AUTO, 1);
            return couldPlayInAuto == 1;
        }
    }

    /**
     * Enable play in Auto.
     *
     * @param context
     * @param enabled
     */
    public void enableInPlay(final Context context, final boolean enabled) {
        synchronized (LOCK) {
            PreferencesHelper.savePref(
                    this.obtainPreferences(context),
                    PreferencesHelper.PrefType.INT,
                    PREF_SETTINGS_PLAY_IN_AUTO,
                    enabled ? 1 : 0);
        }
    }

    /**
     * Save mini type
     * @param context
     * @param miniType
     */
    public void setMiniType(final Context context, final int miniType) {
        synchronized (LOCK) {
            PreferencesHelper.savePref(
                    this.obtainPreferences(context),
                    PreferencesHelper.PrefType.INT,
                    PREF_SETTINGS_MINI_TYPE,
                    miniType
            );
        }
    }

    public int getMiniType(final Context context) {
        synchronized (LOCK) {
            return this.obtainPreferences(context).getInt(PREF_SETTINGS_MINI_TYPE, 0);
        }
    }

    /**
     * Gets user auth token, which was before cached.
     *
     * @param context Context instance to leverage.
     * @return The user auth token loaded from preferences.
     */
    public String loadUserTokenCached(final Context context) {
        synchronized (LOCK) {
            return this.obtainPreferences(context).getString(PREF_CACHED_USER_TOKEN, "");
        }
    }

    /**
     * Save the given token (if not null or empty).
     * <p>
     * If token is empty, just delete it from preference file.
     *
     * @param context
     * @param token
     */
    public void saveUserTokenCached(final Context context, final String token) {
        synchronized (LOCK) {
            final SharedPreferences prefs = this.obtainPreferences(context);
            if (!TextUtils.isEmpty(token)) {
                PreferencesHelper.savePref(prefs, PreferencesHelper.PrefType.STRING,
                        PREF_CACHED_USER_TOKEN, token);
            } else {
                PreferencesHelper.removePrefs(prefs, PREF_CACHED_USER_TOKEN);
            }
        }
    }

    private SharedPreferences obtainPreferences(final Context context) {
        SharedPreferences prefs = null;
        if (this.prefs != null) {
            prefs = this.prefs.get();
        }
        if (prefs == null) {
            prefs = PreferencesHelper.getSharedPreferences(context, PREFS_NAME);
            this.prefs = new WeakReference<SharedPreferences>(prefs);
        }

        return prefs;
    }
}
