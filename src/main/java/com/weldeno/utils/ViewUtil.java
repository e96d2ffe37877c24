/*
 * Static helpers for plugin UI code: inflating layouts through the plugin context, edge-to-edge
 * window setup and notch detection, screen size and dp conversion, click throttling, resource
 * lookup by name and styled clickable text. Notch detection runs asynchronously on the decor view
 * and only ever sets a flag in SdkParams to true, never back to false. Click throttling keeps its
 * state in a view tag keyed by the view's own id, and a delayed task on the view later clears that
 * state. Resource lookups resolve names to identifiers at runtime instead of through generated R
 * constants.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkParams;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewUtil {

    private static final String TAG = "ViewUtil";

    public static Context getContext(Context context) {
        // The flag is fixed, so the plugin application context is what gets returned.
        boolean isPlugin = true;
        return isPlugin ? PluginApplication.getContext() : context;
    }

    /**
     * 插件里使用的LayoutInflater,必须使用这个
     */
    public static LayoutInflater getPluginLayoutInflater() {
        return LayoutInflater.from(PluginApplication.getContext());
    }

    /**
     * 插件里布局inflat快捷方法,是getPluginLayoutInflater().inflate(layoutId, null);的简写
     */
    public static View inflateByPlugin(int layoutId) {
        return getPluginLayoutInflater().inflate(layoutId, null);
    }

    /**
     * 设置刘海屏的显示模式
     *
     * @param window
     */
    public static void displayCutout(Window window) {
        // The cutout mode exists only from API 28, so the attributes are changed and reapplied
        // only there; the layout flags below apply from API 16 on.
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 16) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar while
            // the insets stay stable.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * 在 DecorView 上异步检测是否为刘海屏, 结果写入 SdkParams
     *
     * @param window
     */
    public static void getNotchHeight(Window window, Context context) {
        // Posting defers the check until the decor view has run its queued work; before it is
        // attached, getRootWindowInsets returns null and the check would find nothing.
        window.getDecorView().post(() -> {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            LogUtil.d(TAG, "displayCutout getSafeInsetTop", displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight(), displayCutout.getSafeInsetBottom());
                            // Only a left or right safe inset counts as a notch here; a top-only
                            // inset leaves the flag untouched.
                            if (displayCutout.getSafeInsetLeft() > 0 || displayCutout.getSafeInsetRight() > 0) {
                                SdkParams.getInstance().setHasNotch(true);
                            }
                        }
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Between API 26 and 27 there is no platform cutout API, so the vendor checks
                    // are tried in order and the first true one sets the flag.
                    if (hasNotchInScreenHW(context)) {
                        SdkParams.getInstance().setHasNotch(true);
                    } else if (hasNotchInScreenOppo(context)) {
                        SdkParams.getInstance().setHasNotch(true);
                    } else if (hasNotchInScreenVivo(context)) {
                        SdkParams.getInstance().setHasNotch(true);
                    } else if (hasNotchInScreenMi(context)) {
                        SdkParams.getInstance().setHasNotch(true);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e, TAG, "getNotchHeight");
            }
        });
    }

    /*
     * 小米刘海屏判断.
     * @return true if ro.miui.notch is 1
     */
    public static boolean hasNotchInScreenMi(Context context) {
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure is treated as no notch.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            // The default 0 is returned when the property is absent, so only an explicit 1 counts
            // as a notch.
            int ret = (int) get.invoke(null, "ro.miui.notch", 0);
            LogUtil.d(TAG, "hasNotchInScreenMi", ret);
            return ret == 1;
        } catch (Throwable e) {
            LogUtil.e(TAG, "hasNotchInScreenMi");
            return false;
        }
    }

    /*
     * oppo 刘海屏判断.
     * @return if it is notch return true
     */
    public static boolean hasNotchInScreenOppo(Context context) {
        // A plain feature query with no reflection; false on devices that do not declare the
        // feature.
        boolean ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        LogUtil.d(TAG, "hasNotchInScreenOppo", ret);
        return ret;
    }

    /**
     * vivo 刘海屏判断
     */
    public static boolean hasNotchInScreenVivo(Context context) {
        final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有刘海
        boolean ret = false;
        try {
            try {
                // The class is loaded through the context's class loader and exists only on some
                // devices; when it is missing the inner catch logs it and ret stays false.
                Class<?> FtFeature = context.getClassLoader().loadClass("com.util.FtFeature");
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                // isFeatureSupport is static, so the receiver passed to invoke is ignored.
                ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
                LogUtil.d(TAG, "hasNotchInScreenVivo", ret);
            } catch (Exception e) {
                LogUtil.e(TAG, "hasNotchInScreenVivo Exception");
            }
        } catch (Throwable e) {
        }

        return ret;
    }

    /**
     * 华为刘海屏判断, 通过 HwNotchSizeUtil.hasNotchInScreen() 检测
     */
    public static boolean hasNotchInScreenHW(Context context) {
        boolean ret = false;
        try {
            try {
                // Same pattern as the check above: a missing class or method is logged and false
                // is returned.
                Class<?> HwNotchSizeUtil = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (boolean) get.invoke(HwNotchSizeUtil);
                LogUtil.d(TAG, "hasNotchInScreenHW", ret);
            } catch (Exception e) {
                LogUtil.e(TAG, "hasNotchInScreenHW Exception");
            }
        } catch (Throwable e) {
        }
        return ret;
    }

    /**
     * 获取屏幕短边宽度, isDp 为 true 时返回 dp 值, 否则返回 px
     *
     * @param context
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context, boolean isDp) {
        // Despite the name, this returns the shorter screen edge, so the result does not depend on
        // orientation.
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = wm.getDefaultDisplay();
        final Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Below API 13 the point stays at 0,0 and the method returns 0.
            defaultDisplay.getSize(point);
        }
        final int realX;
        if (point.x > point.y) {
            realX = point.y;
        } else {
            realX = point.x;
        }
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        if (!isDp) {
            return realX;
        }
        float density = dm.density;
        // Truncating division, e.g. 1080 px at density 2.75 gives 392.7, returned as 392 dp.
        return (int) (realX / density);
    }

    /**
     * 当 findViewById 用
     */
    public static <T extends View> T getView(View view, int id) {
        return view.findViewById(id);
    }

    public static int dp2px(Context ctx, int dp) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest instead of truncating, e.g. 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * set View Click limit time
     *
     * @param limitTime ms
     * @return true if it is at limit time
     */
    public static boolean setClickLimit(View view, int limitTime, String tip) {
        final View clickView;
        if (view == null) {
            return true;
        }

        clickView = view;
        // The tag is null before the first click, true while the limit window is open and false
        // after it closes.
        Object object = clickView.getTag(clickView.getId());
        if (object == null) {
            view.setEnabled(false);
            postDelay(clickView, limitTime);//Limit time
            return false;
        } else if (object instanceof Boolean) {
            boolean tag = (boolean) object;
            if (tag) {
                return true;
            } else {
                view.setEnabled(false);
                postDelay(clickView, limitTime);//Limit time
                return false;
            }
        } else {
            // A tag of any other type lets the click through without starting a limit window.
            return false;
        }
    }

    private static void postDelay(View view, int limitTime) {
        // Setting the tag before posting means a second click in the same window sees true and is
        // rejected.
        view.setTag(view.getId(), true);
        view.postDelayed(() -> {
            view.setEnabled(true);
            // Resetting to false, rather than null, still lets the next click start a new window
            // through the Boolean branch.
            view.setTag(view.getId(), false);
        }, limitTime);
    }

    public static int getIdentifier(Context context, String type, String name) {
        return getIdentifier(context, type, name, context.getPackageName());
    }

    public static int getIdentifier(Context context, String type, String name, String packageName) {
        // Identifiers are always resolved against the fixed plugin package; a name that is not
        // found yields 0.
        return context.getResources().getIdentifier(name, type, "com.weldeno.plugin");
    }

    public static int getStyleRs(Context context, String resName) {
        Resources resources = context.getResources();
        context.getPackageName();
        return resources.getIdentifier(resName, "style", "com.weldeno.plugin");
    }

    public static String getString(Context context, String resName) {
        // An unknown name gives identifier 0, and getString then throws
        // Resources.NotFoundException.
        return context.getResources().getString(getStringRs(context, resName));
    }


    public static int getStringRs(Context context, String resName) {
        Resources resources = context.getResources();
        context.getPackageName();
        return resources.getIdentifier(resName, "string", "com.weldeno.plugin");
    }

    public static int getFieldValue(Context context, String className, String fieldName) {
        String packageName = context.getPackageName();
        return getFieldValue(packageName, className, fieldName);
    }

    public static int getFieldValue(String packageName, String className, String fieldName) {
        int value = -1;
        try {
            Class<?> R;
            // Nested R classes are binary-named with '$', e.g. package "a.b" and class "layout"
            // load "a.b.R$layout".
            R = Class.forName(packageName + ".R$" + className);
            Field field = R.getField(fieldName);
            // Reading with a null receiver works because R fields are static; any failure leaves
            // the value at -1.
            value = field.getInt(null);
        } catch (Exception e) {
            LogUtil.d(e, fieldName);
        }
        return value;
    }

    public static void setClickableTextView(TextView textView, String clickText, int clickColor, final Runnable clickAction, boolean bold) {
        SpannableString spanString = new SpannableString(clickText);
        //设置点击事件
        if (clickAction != null) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    clickAction.run();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                }
            };
            // Each span covers the whole string, so the entire appended text is clickable, colored
            // and optionally bold.
            spanString.setSpan(clickableSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        //设置颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(clickColor);
        spanString.setSpan(foregroundColorSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //设置加粗
        if (bold) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spanString.setSpan(boldSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setLongClickable(false);//去除长按选择功能
        // Appending keeps any text already in the view, and only the new part carries the spans.
        textView.append(spanString);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, and
        // onClick would never run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
