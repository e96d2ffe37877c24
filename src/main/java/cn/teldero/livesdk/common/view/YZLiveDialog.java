/*
 * Base dialog that sets up its window and content inside a final onCreate. The window is given a
 * transparent background, then onConfigWindow runs; by default it hides system UI when SdkState
 * asks for that. Content comes from a layout id inflated through the plugin when that id is
 * nonzero, otherwise from provideContentView, and the dialog cancels itself when neither gives a
 * view. After initContentView, a view named "wml_content" receives a background only if it has
 * none.
 */
package cn.teldero.livesdk.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.teldero.livesdk.common.util.ResUtil;
import cn.teldero.livesdk.common.util.ScreenUtil;
import cn.teldero.livesdk.common.util.ViewUtils;
import cn.teldero.livesdk.config.SdkState;

import com.weldeno.utils.ViewUtil;

public abstract class YZLiveDialog extends Dialog {

    protected boolean fillBackgroundForDebug = false;
    private View mContentView;

    protected YZLiveDialog(Context context) {
        // Uses the device-default light dialog theme with no action bar by default.
        this(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    protected YZLiveDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (window != null) {
            // The transparent background is set before onConfigWindow, so a subclass can replace
            // it there.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            onConfigWindow(window);
        }

        int contentLayout = provideContentLayout();
        Context context = getContext();

        if (contentLayout != 0) { // 1st: provide layout
            setContentView(ViewUtil.inflateByPlugin(contentLayout));
            // setContentView put the inflated root under android.R.id.content, so its first child
            // is that root.
            mContentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        } else { // 2nd: provide view
            mContentView = provideContentView(context);
            if (mContentView != null) setContentView(mContentView);
        }

        if (mContentView != null) {
            initContentView(context, mContentView);
            Drawable background = provideContentBackground();
            View backContent = findViewById(ResUtil.getViewId(context, "wml_content"));
            // The background goes only onto a "wml_content" view that has none yet: the provided
            // drawable first, else white when fillBackgroundForDebug is set, else null.
            if (backContent != null && backContent.getBackground() == null)
                ViewUtils.setBackground(backContent, background != null
                        ? background : fillBackgroundForDebug ? new ColorDrawable(Color.WHITE) : null);
        } else { // 3rd: cancel when no view is provided
            cancel();
        }
    }

    protected View provideContentView(Context context) { return null; }

    protected abstract int provideContentLayout();

    protected void initContentView(Context context, View contentView) {}

    @Nullable protected Drawable provideContentBackground() { return null; }

    protected void onConfigWindow(@NonNull Window window) {
        // Overrides that skip super lose this hiding of system UI on the decor view.
        if (SdkState.instance().hideUiNavigation)
            ScreenUtil.hideSystemUi(window.getDecorView(), true);
    }

    protected View getContentView() { return mContentView; }

    /**
     * autoDismiss defaults to true; the protected constructor limits creation to subclasses and
     * this package.
     */
    public static class P {
        public boolean autoDismiss = true;
        protected P() {}
    }
}
