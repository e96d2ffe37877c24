package cn.teldero.livesdk.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;
import cn.teldero.livesdk.common.util.ViewUtils;

public class ToastUtil {
    private ToastUtil() {
    }

    public static void show(final Context context, final String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                Toast.makeText(context, text, 0).show();
            }
        });
    }
}
