/*
 * Shows a toast built from a plugin-inflated layout, running the work directly on the main thread
 * or posting it through UIHandler when called from another thread. showOnMain cancels the toast
 * held in lastToast, builds and shows the new one, and stores it so the next call can cancel it.
 * setWindowAnimation adjusts the toast's window parameters before it is shown. If building the
 * custom toast throws, a plain system toast with the same text is shown instead.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import com.weldeno.internal.UIHandler;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;
import java.lang.reflect.Field;

/**
 * Toast with the SDK's own layout and animation; callable from any thread, and a new toast replaces the last one.
 */
public class CHToast {
    private static final String TAG = "CHToast";
    /**
     * Set and cleared only inside showOnMain; holds the one toast to cancel when the next one is
     * shown.
     */
    private static Toast lastToast;

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String msg, final int duration) {
        // A null context or a null or empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain(context, msg, duration);
        } else {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    showOnMain(context, msg, duration);
                }
            });
        }
    }

    private static void showOnMain(Context context, String msg, int duration) {
        try {
            // The application context keeps the toast from holding on to an activity; the given
            // context is used only if that lookup returns null.
            Context appContext = context.getApplicationContext();
            if (appContext == null) {
                appContext = context;
            }
            if (lastToast != null) {
                lastToast.cancel();
                lastToast = null;
            }
            Toast toast = new Toast(appContext);
            View view = ViewUtil.inflateByPlugin(RR.layout.ch_toast);
            TextView textView = (TextView) view.findViewById(RR.id.ch_toast_tv);
            textView.setText(msg);
            toast.setView(view);
            // Any duration other than LENGTH_LONG, including a custom millisecond value, is shown
            // as LENGTH_SHORT.
            toast.setDuration(duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            // Applied before show so the animation is already set on the toast about to be
            // displayed.
            setWindowAnimation(toast);
            toast.show();
            lastToast = toast;
        } catch (Exception e) {
            // Plugin layout unavailable: fall back to a system toast.
            LogUtil.e(e, TAG, "show", msg);
            // This fallback toast is not stored in lastToast, so a later call cannot cancel it.
            Toast.makeText(context, msg, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /** Sets the SDK's toast animation through the hidden Toast.mTN.mParams field. */
    private static void setWindowAnimation(Toast toast) {
        try {
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field paramsField = tn.getClass().getDeclaredField("mParams");
            paramsField.setAccessible(true);
            Object params = paramsField.get(tn);
            if (params instanceof WindowManager.LayoutParams) {
                ((WindowManager.LayoutParams) params).windowAnimations = RR.style.ch_anim_toast;
            }
        } catch (Throwable ignored) {
            // Hidden fields differ between Android versions; keep the default animation then.
        }
    }
}
