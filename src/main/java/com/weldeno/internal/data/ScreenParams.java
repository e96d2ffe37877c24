/*
 * Measures the display and the app's content area so callers can size dialogs and get a usable
 * height for the current orientation. init(Context) only logs status-bar, navigation-bar, app-area
 * and real display sizes and stores nothing. init(Activity) records one rectangle in the shared
 * static drawRect. getDrawRectHeight prefers that rectangle and falls back to display metrics
 * while it is unset or zero-sized. getWebDialogWidth picks a dialog width from the screen width
 * using 320dp and 450dp thresholds.
 */
package com.weldeno.internal.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.internal.SdkParams;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;
import com.weldeno.utils.ViewUtil;

public class ScreenParams {

    private static final String TAG = "ScreenParams";

    /**
     * Null until init(Activity) runs, and set at most once, because that method returns early once
     * it is non-null.
     */
    static Rect drawRect;

    public static void init(Context context) {
        int statusBarHeight = NavigationBarUtil.getStatusBarHeight(context);
        int navigationBarHeight = NavigationBarUtil.getNavigationHeight(context);

        LogUtil.d(TAG, "getStatusBarHeight", statusBarHeight,
                "getNavigationBarHeight", navigationBarHeight);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;
        LogUtil.d(TAG, "widthPixels", widthPixels, "heightPixels", heightPixels);

        // Real metrics include system decorations, so they can exceed the app area read above.
        // Reusing outMetrics is fine because the earlier widths were already copied into locals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(outMetrics);

            int realWidthPixels = outMetrics.widthPixels;
            int realHeightPixels = outMetrics.heightPixels;

            if (widthPixels != realWidthPixels
                    || heightPixels != realHeightPixels) {
                LogUtil.d(TAG,
                        "realWidthPixels", realWidthPixels,
                        "realHeightPixels", realHeightPixels);
            }
        }
    }

    public static void init(Activity activity) {
        // Later calls never replace the first rectangle, even if a later Activity has a different
        // size.
        if (drawRect != null) {
            return;
        }

        Window window = activity.getWindow();

        Rect windowVisibleDisplayFrame = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
        //部分手机 getWindowVisibleDisplayFrame 取值不正确，取 getDrawingRect
        LogUtil.d(TAG, "getWindowVisibleDisplayFrame", windowVisibleDisplayFrame,
                windowVisibleDisplayFrame.bottom, windowVisibleDisplayFrame.right);

        Rect drawingRect = new Rect();
        // The drawing rect is in the view's own coordinates, so right and bottom act as width and
        // height when it is not scrolled. Before layout it can be all zeros.
        window.findViewById(android.R.id.content).getDrawingRect(drawingRect);
        LogUtil.d(TAG, "getDrawingRect", drawingRect, drawingRect.bottom, drawingRect.right);

        // A zero right or bottom means the content view has not been measured yet, so the window's
        // visible frame is kept instead.
        if (drawingRect.bottom != 0 && drawingRect.right != 0) {
            drawRect = drawingRect;
        } else {
            drawRect = windowVisibleDisplayFrame;
        }
    }

    /**
     * Example at density 3, where 320dp is 960px and 450dp is 1350px: a 1440px screen gets 960, a
     * 720px screen gets 720, and a 1080px screen gets 960.
     */
    public static int getWebDialogWidth(Context context) {
        int widthDp320 = ViewUtil.dp2px(context, 320);
        int widthDp450 = ViewUtil.dp2px(context, 450);

        int dialogWidth;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int screenWidth = outMetrics.widthPixels;

        if (screenWidth > widthDp450) {
            //手机太大的时候，取 320dp
            dialogWidth = widthDp320;
        } else if (screenWidth > 0 && screenWidth < widthDp320) {
            //手机太小的时候，取屏幕宽度
            dialogWidth = screenWidth;
        } else {
            // Covers widths from 320dp to 450dp inclusive, and also a zero width reported by the
            // display.
            dialogWidth = widthDp320;
        }
        return dialogWidth;
    }

    /**
     * Takes the height from the SDK's landscape flag, not from the measured orientation: the short
     * side in landscape and the long side otherwise. For 1080x2340 that gives 1080 in landscape
     * and 2340 in portrait.
     */
    public static int getDrawRectHeight(Context context) {
        if (drawRect == null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            int longSide = outMetrics.heightPixels > outMetrics.widthPixels ?
                    outMetrics.heightPixels : outMetrics.widthPixels;
            int shortSide = outMetrics.heightPixels > outMetrics.widthPixels ?
                    outMetrics.widthPixels : outMetrics.heightPixels;

            if (SdkParams.getInstance().isLandscape()) {
                return shortSide;
            } else {
                return longSide;
            }
        } else {
            // Even a stored rectangle may be zero-sized if the visible-frame fallback was empty,
            // so display metrics are used in that case too.
            if (drawRect.bottom == 0 || drawRect.right == 0) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                int longSide = outMetrics.heightPixels > outMetrics.widthPixels ?
                        outMetrics.heightPixels : outMetrics.widthPixels;
                int shortSide = outMetrics.heightPixels > outMetrics.widthPixels ?
                        outMetrics.widthPixels : outMetrics.heightPixels;

                if (SdkParams.getInstance().isLandscape()) {
                    return shortSide;
                } else {
                    return longSide;
                }
            } else {
                // Here bottom and right are treated as the rectangle's extents, so the same
                // long-side and short-side rule applies as with display metrics.
                int longSide = drawRect.bottom > drawRect.right ?
                        drawRect.bottom : drawRect.right;
                int shortSide = drawRect.bottom > drawRect.right ?
                        drawRect.right : drawRect.bottom;

                if (SdkParams.getInstance().isLandscape()) {
                    return shortSide;
                } else {
                    return longSide;
                }
            }
        }
    }
}
