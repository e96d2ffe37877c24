/*
 * Wraps the plugin framework's local broadcast manager so that SDK-internal broadcasts carry a
 * private category. broadcast adds the category to outgoing intents and registerReceiver adds it
 * to the filter, so receivers registered here only match intents sent through broadcast.
 * InnerBroadcastReceiver also checks for the category before calling onReceiveBroadcast.
 */
package cn.teldero.livesdk.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.qihoo360.replugin.loader.b.PluginLocalBroadcastManager;

public class InnerBroadcastManager {
    /**
     * Category stamped on every intent and filter that passes through this class.
     */
    static final String CATEGORY_TELDERO_LIVE_INTERNAL = "cn.teldero.intent.category.LIVE_INTERNAL";
    public static final String OPEN_LIVE_CLOSE_HOME = "cn.teldero.intent.category.OPEN_LIVE_CLOSE_HOME";

    // 需要注意的是：页面退出时要记得销毁此receiver

    public static abstract class InnerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasCategory(CATEGORY_TELDERO_LIVE_INTERNAL)) {
                onReceiveBroadcast(context, intent);
            }
        }

        protected abstract void onReceiveBroadcast(Context context, @NonNull Intent intentBody);

    }


    public static final String ACTION_PAYMENT_RECHARGE = "com.youzoo.sdk.live.action.PAYMENT_RECHARGE";
    public static final String ACTION_GIFT_PRESENT_SUCCEED = "cn.teldero.sdk.live.action.GIFT_PRESENT";
    public static final String ACTION_CHARGE_SUCCESS="cn.teldero.sdk.live.action.CHARGE_SUCCESS";
    public static final String ACTION_CLOSE_HOME_POPUPS="cn.teldero.sdk.live.action.CLOSE_HOME_POPUPS";

    /**
     * Changes the caller's intent by adding the category; a null context or intent is ignored.
     */
    public static void broadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.addCategory(CATEGORY_TELDERO_LIVE_INTERNAL);
        PluginLocalBroadcastManager.sendBroadcast
                (PluginLocalBroadcastManager.getInstance(context),intent );
    }

    /**
     * Changes the caller's filter by adding the category, so only intents carrying it will match;
     * null arguments are ignored.
     */
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        filter.addCategory(CATEGORY_TELDERO_LIVE_INTERNAL);

        PluginLocalBroadcastManager.registerReceiver(PluginLocalBroadcastManager.getInstance(context), receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        PluginLocalBroadcastManager.unregisterReceiver(PluginLocalBroadcastManager.getInstance(context), receiver);
    }
}
