package cn.teldero.livesdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows a short toast from any thread; a null context or empty text shows nothing.
 */
public class ToastUtil {
    private ToastUtil() {
    }

    public static void show(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
