package cn.teldero.livesdk.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import cn.teldero.livesdk.common.util.ContextUtils;
import cn.teldero.livesdk.common.util.ResUtil;

public class ViewUtils {
    private static final long FAST_CLICK_INTERVAL_MS = 500L;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static long sLastClickTime;

    private ViewUtils() {
    }

    public static void runOnUiThread(Runnable action) {
        if (action == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            sMainHandler.post(action);
        }
    }

    @Nullable
    public static <T extends View> T findViewById(View root, String idName) {
        if (root == null) {
            return null;
        }
        int id2 = ResUtil.getViewId(root.getContext(), idName);
        return id2 == 0 ? null : (T)root.findViewById(id2);
    }

    public static View inflate(Context context, String layoutName, ViewGroup root) {
        int layoutId = ResUtil.getLayoutId(context, layoutName);
        if (layoutId == 0) {
            throw new IllegalArgumentException("No layout named " + layoutName);
        }
        return LayoutInflater.from(context).inflate(layoutId, root, root != null);
    }

    @Nullable
    public static View findWindowContent(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView().findViewById(0x1020002);
    }

    @Nullable
    public static ViewGroup detachParent(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup)parent).removeView(view);
            return (ViewGroup)parent;
        }
        return null;
    }

    public static void visible(View view, boolean visible) {
        ViewUtils.visible(view, visible, false);
    }

    public static void visible(View view, boolean visible, boolean gone) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? 0 : (gone ? 8 : 4));
    }

    public static void setBackground(View view, Drawable background) {
        if (view != null) {
            view.setBackground(background);
        }
    }

    public static void setBackground(View view, String drawableName) {
        if (view != null) {
            view.setBackground(ContextUtils.getDrawable(view.getContext(), drawableName));
        }
    }

    public static void setImageDrawable(ImageView view, String drawableName) {
        if (view != null) {
            view.setImageResource(ResUtil.getDrawableId(view.getContext(), drawableName));
        }
    }

    public static View.OnClickListener emptyClick() {
        return new View.OnClickListener(){

            @Override
            public void onClick(View v) {
            }
        };
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < 500L;
        sLastClickTime = now;
        return fast;
    }
}
