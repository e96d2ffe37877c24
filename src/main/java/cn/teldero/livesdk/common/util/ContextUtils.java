/*
 * Looks up app resources by name through ResUtil and reads them via ContextCompat or the context,
 * returning 0, null or an empty string when a name resolves to no id. It also reads a drawable
 * from a theme attribute, checks whether a package is installed and checks a permission for the
 * current process.
 */
package cn.teldero.livesdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContextUtils {


	@ColorInt
	public static int getColor(Context ctx, String colorName) {
		// An unknown name gives id 0 and then a returned 0, the same int as a fully transparent
		// color.
		int colorId = ResUtil.getColorId(ctx, colorName);
		if (colorId != 0) {
			return ContextCompat.getColor(ctx, colorId);
		}
		return 0;
	}


	public static int getDimens(Context context, int dimen) {
		Resources res;
		// Without a context only the system Resources are used, which hold framework resources
		// alone, so an app dimen id then throws Resources.NotFoundException.
		if (context != null) {
			res = context.getResources();
		} else {
			res = Resources.getSystem();
		}
		return res.getDimensionPixelSize(dimen);
	}


	public static int getDimens(Context context, String resName) {
		if (null != context && !TextUtils.isEmpty(resName)) {
			int resId = ResUtil.getDimenId(context, resName);
			if (0 != resId) {
				return getDimens(context, resId);
			}
		}
		return 0;
	}

	@Nullable
	public static Drawable getDrawable(Context context, String resName) {
		int resId = ResUtil.getDrawableId(context, resName);
		return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
	}


	public static String getString(Context context, String resName) {
		if (null != context && !TextUtils.isEmpty(resName)) {
			int resId = ResUtil.getStringId(context, resName);
			// An unknown name, a null context or an empty name all give an empty string rather
			// than null.
			return 0 != resId ? context.getString(resId) : "";
		}
		return "";
	}


	/**
	 * 获取Theme全局属性Id对应的资源的Drawable对象
	 *
	 * @param attrId 传入的属性id
	 *
	 * @return 返回属性id对应的Drawable对象
	 */
	@Nullable
	public static Drawable getDrawableByAttr(@NonNull Context context, @AttrRes int attrId) {
		int[] attrs = new int[]{attrId};
		// Resolves the attribute against the context's theme; the TypedArray is recycled right
		// after reading because it is pooled.
		TypedArray typedArray = context.obtainStyledAttributes(attrs);
		Drawable drawable = typedArray.getDrawable(0);
		typedArray.recycle();
		return drawable;
	}


	/**
	 * 判断应用是否安装
	 *
	 * @param packageName 包名
	 */
	public static boolean isPackageInstalled(@NonNull Context context, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		// Collects every installed package name and searches the list linearly; flag 0 asks for no
		// extra package details.
		List<PackageInfo> pkgInfoTray = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();
		if (pkgInfoTray != null) {
			for (int i = 0; i < pkgInfoTray.size(); i++) {
				String empPackName = pkgInfoTray.get(i).packageName;
				packageNames.add(empPackName);
			}
		}
		return packageNames.contains(packageName);
	}


	/**
	 * 判断权限申请需不需要特殊处理（针对android 6 以下，兼容android 6+的版本）
	 *
	 * @return 获取权限状态(已授权:0, 未授权:-1)
	 */
	public static int checkSelfPermission(@NonNull Context context, @NonNull String permission) {
		if (TextUtils.isEmpty(permission)) {
			// An empty or null permission name is rejected before either check runs.
			throw new IllegalArgumentException("permission is null");
		}
		// Both branches return PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1);
		// the older path checks this process's pid and uid directly.
		return DeviceUtils.fitSysVersion(Build.VERSION_CODES.M)
				? context.checkSelfPermission(permission)
				: context.checkPermission(permission, Process.myPid(), Process.myUid());
	}

}
