package cn.teldero.livesdk.common.util;

import android.content.Context;
import com.squareup.picasso.Picasso;

/**
 * Installs the shared Picasso instance used by the live SDK, once per process.
 */
public class PicassoUtils {
    private static boolean sInitialized;

    private PicassoUtils() {
    }

    public static synchronized void init(Context context) {
        if (sInitialized || context == null) {
            return;
        }
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(context.getApplicationContext()).build());
        } catch (IllegalStateException ignored) {
            // The host app already installed a Picasso singleton; keep using that one.
        }
        sInitialized = true;
    }
}
