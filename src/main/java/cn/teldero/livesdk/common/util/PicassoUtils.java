package cn.teldero.livesdk.common.util;

import android.content.Context;
import com.squareup.picasso.Picasso;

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
        }
        catch (IllegalStateException illegalStateException) {
            // empty catch block
        }
        sInitialized = true;
    }
}
