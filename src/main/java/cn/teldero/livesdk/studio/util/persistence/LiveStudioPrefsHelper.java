/*
 * Keeps a few live-studio flags in one SharedPreferences file: whether the batch-gift hint was
 * shown, whether the intro guide was dismissed, and a per-day count of danmaku the user sent.
 * Every method reaches the file through obtainSharedPrefs, which caches it behind a weak reference
 * and reloads it through PreferencesHelper once that reference is cleared. The gift and guide
 * methods hold LOCK around the read or write, while the two speech-count methods take no lock.
 */
package cn.teldero.livesdk.studio.util.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.teldero.livesdk.common.util.YZLiveDateUtil;
import cn.teldero.livesdk.common.util.persistence.preference.PreferencesHelper;
import cn.teldero.livesdk.common.util.persistence.preference.PreferencesHelper.PrefEntry;
import cn.teldero.livesdk.common.util.persistence.preference.PreferencesHelper.PrefType;

import java.lang.ref.WeakReference;

/**
 * 直播间内的一些偏好设置辅助类
 */
public class LiveStudioPrefsHelper {

    private static final String PREFS_NAME = "studio_danmaku";
    /**
     * 记录已经对直播间导览覆盖层
     */
    private static final String PREF_DISPOSED_GUIDE_VERSION = "studio_guide_version";
    /**
     * Stored as a single string "<date> <count>", where the date comes from
     * YZLiveDateUtil.getCurrDateStr(null), so one entry covers both the day and the tally.
     */
    private static final String PREF_STORE_SPEECH_SENT = "live_studio_speech_sent";
    /**
     * 记录连送礼物是否已经提醒过
     **/
    private static final String PREF_GIFT_SEND_BATCH_ALERT = "live_studio_gift_send_batch_alert";
    /**
     * 禁止其他线程进入SharedPreferences操作
     */
    private static final Object LOCK = LiveStudioPrefsHelper.class;

    /**
     * A weak reference lets the SharedPreferences object be garbage-collected; obtainSharedPrefs
     * fetches it again when get() returns null.
     */
    private WeakReference<SharedPreferences> prefs;

    private LiveStudioPrefsHelper() {
    }

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and JVM class initialisation makes that creation happen only once.
     */
    public static LiveStudioPrefsHelper instance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 对礼物连续赠送，只提示一次
     */
    public void recordGiftPresentBatchFirst(Context ctx) {
        synchronized (LOCK) {
            SharedPreferences sharedPrefs = obtainSharedPrefs(ctx);
            PrefEntry entry = new PrefEntry(PrefType.INT, PREF_GIFT_SEND_BATCH_ALERT, 1);
            PreferencesHelper.savePrefs(sharedPrefs, entry);
        }
    }

    public boolean hasAlertGiftBatch(Context ctx) {
        synchronized (LOCK) {
            SharedPreferences sharedPrefs = obtainSharedPrefs(ctx);
            // With the default of 0, a key that was never written reads as not yet alerted.
            return sharedPrefs.getInt(PREF_GIFT_SEND_BATCH_ALERT, 0) == 1;
        }
    }

    /**
     * 记录用户主动发送弹幕（Per day）
     */
    public void recordSpeechSentToday(Context ctx) {
        SharedPreferences sharedPrefs = obtainSharedPrefs(ctx);
        if (sharedPrefs == null) return;

        // Reads today's count first; if the stored date is another day it reads 0, so the count
        // restarts, e.g. "D1 5" read on day D2 is rewritten as "D2 1".
        int cnt = querySpeechSentToday(ctx);
        PrefEntry entry = new PrefEntry(PrefType.STRING, PREF_STORE_SPEECH_SENT,
                String.format("%s %s", YZLiveDateUtil.getCurrDateStr(null), cnt + 1));
        PreferencesHelper.savePrefs(sharedPrefs, entry);
    }

    public int querySpeechSentToday(Context ctx) {
        SharedPreferences sharedPrefs = obtainSharedPrefs(ctx);
        if (sharedPrefs == null) return 0;

        int sent = 0;
        String dateSent = sharedPrefs.getString(PREF_STORE_SPEECH_SENT, "");
        if (!TextUtils.isEmpty(dateSent)) {
            String[] parts = dateSent.split(" ");

            String today = YZLiveDateUtil.getCurrDateStr(null);
            // Only a value with exactly one space and today's date counts; anything else yields 0.
            if (parts.length == 2 && TextUtils.equals(today, parts[0])) {
                String sentStr = parts[1];
                // The digits-only check keeps Integer.parseInt from seeing signs or letters.
                if (sentStr.matches("\\d+")) {
                    sent = Integer.parseInt(sentStr);
                }
            }
        }
        return sent;
    }

    /**
     * 当前直播间导览层是否已覆盖
     */
    public boolean isCurGuideDisposed(Context ctx) {
        synchronized (LOCK) {
            SharedPreferences prefs = obtainSharedPrefs(ctx);
            // Any stored value of 1 or more counts as dismissed; disposeIntroGuide writes 1.
            return prefs.getInt(PREF_DISPOSED_GUIDE_VERSION, 0) >= 1;
        }
    }

    /**
     * 直播间导览层覆盖完毕
     */
    public void disposeIntroGuide(Context ctx) {
        synchronized (LOCK) {
            SharedPreferences sharedPrefs = obtainSharedPrefs(ctx);
            PrefEntry entry = new PrefEntry(PrefType.INT, PREF_DISPOSED_GUIDE_VERSION, 1);
            PreferencesHelper.savePrefs(sharedPrefs, entry);
        }
    }

    /**
     * ctx is used only when the cache is empty, and its application context is passed so an
     * Activity is not kept by the cache.
     */
    private SharedPreferences obtainSharedPrefs(Context ctx) {
        SharedPreferences sharedPrefs = null;
        if (prefs != null) {
            sharedPrefs = prefs.get();
        }
        if (sharedPrefs == null) {
            sharedPrefs = PreferencesHelper.getSharedPreferences(ctx.getApplicationContext(), PREFS_NAME);
            prefs = new WeakReference<>(sharedPrefs);
        }
        return sharedPrefs;
    }

    private static final class SingletonHolder {

        static LiveStudioPrefsHelper INSTANCE = new LiveStudioPrefsHelper();
    }
}
