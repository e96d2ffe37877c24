/*
 * Fetches a device advertising identifier through an SDK class found by reflection and keeps it in
 * a static field and in DataStorage. init calls the SDK's static getOaid and passes it a Runnable.
 * Only when the SDK runs that callback does getOaidReflectValue read the SDK's public static
 * choaid field. Until then, or if a step fails, getOaid returns the last value set, which is null
 * at first.
 */
package com.weldeno.moduel.init;

import android.content.Context;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiitHelper {
    private static final String TAG = "MiitHelper";

    /**
     * Shared by setsOaid and the reflective callback, so whichever of them writes last wins.
     */
    private static  String sOaid;

    public static String getOaid() {
        return sOaid;
    }

        public static void setsOaid(String oaid) {
            sOaid = oaid;
            LogUtil.d(TAG, "setsOaid", sOaid);
        }

    public static void init(final Context context) {
        LogUtil.d(TAG, "init");
        try {
            final Class cls = Class.forName("com.ixdevel.mwsdk.oaid.CHOaid");
            Method method = cls.getMethod("getOaid", Context.class,Runnable.class);
            if (method != null) {
                // The SDK gets the host context, while the caller's context is kept for saving the
                // value later.
                method.invoke(cls, PluginApplication.getHostContext(), new Runnable() {
                    @Override
                    public void run() {
                       getOaidReflectValue(context,cls);
                    }
                });
            }
        } catch (Throwable e) {
            // Any failure, including the SDK class being absent, is only logged, and sOaid keeps
            // its earlier value.
            LogUtil.e(e, TAG, "oaid error");
        }
    }



    private static void getOaidReflectValue(Context context,Class cls) {
        LogUtil.d(TAG, "getOaidReflectValue");
        try {
            Field field = cls.getField("choaid");
            // A null field stays null here rather than becoming the text "null" through
            // String.valueOf, so it counts as empty below.
            Object value = field.get(null);
            String oaid = value == null ? null : String.valueOf(value);
            if (!TextUtils.isEmpty(oaid)){
                sOaid = oaid;
                DataStorage.saveOaid(context,oaid);
            }
            LogUtil.d(TAG, "getOaid", sOaid);
        } catch (Throwable e) {
            LogUtil.e(e, TAG);
        }
    }
}
