/*
 * Looks up Android resource ids by name, and reads styleable arrays and attribute indexes from an
 * R class found by reflection. init records a package name from the PACKAGE meta-data entry. The
 * styleable helpers use it to name the R class, combined through StringUtils.value with the
 * context's package name. Plain resource ids are resolved against a fixed plugin package instead.
 */
package cn.teldero.livesdk.common.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.lang.reflect.Field;

public class ResUtil {
    private static String sAppPackage;

    /**
     * Must run before the styleable helpers for the meta-data package to take effect; if the
     * lookup fails or the entry is absent, the stored value comes from a null pkg.
     */
    public static void init(Application application) {
        String packageName = application.getPackageName();
        String pkg = null;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                pkg = bundle.getString("PACKAGE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sAppPackage = StringUtils.value(pkg);
    }

    // Resources are always resolved in the plugin package.
    public static int getResId(Context cxt, String name, String defType) {
        // getIdentifier returns 0 when no resource with that name and type exists.
        Resources resources = cxt.getResources();
        cxt.getPackageName();
        return resources.getIdentifier(name, defType, "com.weldeno.plugin");
    }

    public static int getLayoutId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "layout");
    }

    public static int getViewId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "id");
    }

    public static int getDrawableId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "drawable");
    }

    public static int getStringId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "string");
    }

    public static int getStyleId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "style");
    }

    public static int getDimenId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "dimen");
    }

    public static int getColorId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "color");
    }

    public static int getAnimId(@NonNull Context cxt, @NonNull String name) {
        return getResId(cxt, name, "anim");
    }

    /**
     * Finds the nested styleable class of <package>.R and reads the named int[] field, e.g. name
     * "MyView" reads R.styleable.MyView. Any failure, such as a missing class or field, is printed
     * and null is returned.
     */
    public static int[] getStyleableIntArray(Context context, String name) {
        int[] styleable = null;
        try {
            Class<?> r = Class.forName(getRClassPath(context) + ".R");
            Class<?>[] classes = r.getClasses();
            Class<?> desireClass = null;
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().equals("styleable")) {
                    desireClass = clazz;
                    break;
                }
            }
            if (desireClass != null)
                styleable = (int[]) desireClass.getField(name).get(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return styleable;
    }

    public static boolean hasStyleable(Context ctx, String styleName, String fieldName) {
        return getStyleableFieldId(ctx, styleName, fieldName) != -1;
    }

    /**
     * Builds the field name themeName_styleTypeName, e.g. ("MyView", "color") looks for
     * R.styleable.MyView_color. Returns that field's int value, or -1 when it is absent or
     * reflection fails.
     */
    public static int getStyleableFieldId(Context context, String themeName, String styleTypeName) {
        String className = getRClassPath(context) + ".R";
        String innerClassName = "styleable";
        String targetStyleName = themeName + "_" + styleTypeName;
        try {
            Class cla = Class.forName(className);
            for (Class childClass : cla.getClasses()) {
                String simpleName = childClass.getSimpleName();
                if (simpleName.equals(innerClassName)) {
                    for (Field field : childClass.getFields()) {
                        String name = field.getName();
                        if (name.equals(targetStyleName)) {
                            return (int) field.get(null);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    private static String getRClassPath(Context context) {
        // Package prefix for the reflected R class; see init for where sAppPackage comes from.
        return StringUtils.value(sAppPackage, context.getPackageName());
    }
}
