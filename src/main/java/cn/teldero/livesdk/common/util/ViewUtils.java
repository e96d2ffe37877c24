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

/**
 * View helpers: main-thread posting, lookups and inflation by resource name, visibility and a
 * double-tap guard.
 */
public class ViewUtils {
    private static final long FAST_CLICK_INTERVAL_MS = 500L;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static long sLastClickTime;

    private ViewUtils() {
    }

    /** Runs the action now when on the main thread, otherwise posts it to the main thread. */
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
        int viewId = ResUtil.getViewId(root.getContext(), idName);
        return viewId == 0 ? null : (T) root.findViewById(viewId);
    }

    /** Inflates the named layout, attaching it to root when root is given. */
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
        return activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /** Removes the view from its parent and returns that parent, or null when it had none. */
    @Nullable
    public static ViewGroup detachParent(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
            return (ViewGroup) parent;
        }
        return null;
    }

    public static void visible(View view, boolean visible) {
        visible(view, visible, false);
    }

    /** Shows the view, or hides it as GONE (gone) or INVISIBLE (otherwise). */
    public static void visible(View view, boolean visible, boolean gone) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : (gone ? View.GONE : View.INVISIBLE));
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

    /** A click listener that does nothing, e.g. to stop taps falling through to views below. */
    public static View.OnClickListener emptyClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /** True when called again within FAST_CLICK_INTERVAL_MS of the previous call (any caller). */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL_MS;
        sLastClickTime = now;
        return fast;
    }
}
