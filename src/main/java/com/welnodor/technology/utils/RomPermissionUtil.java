/*
 * Detects vendor ROMs from system properties, the device model, the manufacturer and reflection on
 * Build, and checks floating-window permission state. needsOverlayPermissionDialog combines
 * isFlyme, isHongMi and isXiaomi. isMiuiFloatWindowEnablePreV7 uses isMIUI6 to choose between an
 * app-ops check through checkOp and an ApplicationInfo flag test. Every check reads the device
 * afresh on each call.
 */
package com.welnodor.technology.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.util.Log;

import com.welnodor.taflib.helpers.IntentHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.permission.BuildProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RomPermissionUtil {

	private static final String TAG = "MIUIPermissionUtil";

	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * Checks run in order and stop at the first match; an exception from any of them is logged and
     * yields false rather than propagating.
     */
    public static boolean needsOverlayPermissionDialog() {

        try {
            if (isFlyme()) {
                return true;
            }

            if (isHongMi()) {
                return true;
            }

            if (isXiaomi()) {
                return true;
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }

    public static void showPermissionPage(Context c, String packageName) {
        IntentHelper.showAppInfoPage(c, packageName);
    }

    /**
     * Each property is read twice, once for logging and once for the result; the device matches
     * when any of the three keys is set, whatever its value.
     */
    public static boolean isMIUI() {
        BuildProperties prop = BuildProperties.newInstance();
        LogHelper.log("KEY_MIUI_VERSION_CODE " + prop.getProperty(KEY_MIUI_VERSION_CODE, null));
        LogHelper.log("KEY_MIUI_VERSION_NAME " + prop.getProperty(KEY_MIUI_VERSION_NAME, null));
        LogHelper.log("KEY_MIUI_INTERNAL_STORAGE " + prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null));
        return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
    }

	/**
	 * When isMIUI6 is true this uses the app-ops check, otherwise the ApplicationInfo flag test.
	 */
	public static boolean isMiuiFloatWindowEnablePreV7(Context context) {
        if (isMIUI6()) {
            return isMiuiFloatWindowEnable4V6(context);
        } else {
            return isMiuiFloatWindowEnablePreV6(context);
        }
    }

	private static final String[] HONGMI_MODELS = new String[]{"hm", "2012022", "2012023", "2013022", "2013023", "2013028", "2014011", "2014017"};

	public static boolean isHongMi() {
        // Matching is by substring on the lower-cased model, so a model "ABC-HM2" becomes
        // "abc-hm2" and matches "hm".
        for (String s : HONGMI_MODELS) {
            if (Build.MODEL.toLowerCase().contains(s)) {
                return true;
            }
        }
        return false;
    }

	public static boolean isFlyme() {
        try {
            // Only the existence of a public method named hasSmartBar on Build matters; it is
            // never invoked.
            Build.class.getMethod("hasSmartBar");
        } catch (Exception unused) {
            return false;
        }

        return true;
    }

    public static boolean isMIUI6() {
        try {
            BuildProperties prop = BuildProperties.newInstance();
            String miuiVersionName = prop.getProperty(KEY_MIUI_VERSION_NAME, null);

            if (miuiVersionName != null) {
                // This is a plain substring test: "V6" gives true, "V5" gives false, and a missing
                // property falls through to false.
                return miuiVersionName.contains("6");
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return false;
    }

	public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER; // 获取手机厂商名字
        System.out.println("Build.MANUFACTURER = " + manufacturer);
        // The comparison is exact and case-sensitive, so a differently cased manufacturer string
        // does not match.
        return manufacturer.equals("Xiaomi");
    }

	public static boolean isMiuiFloatWindowEnable4V6(Context context) {
		// Delegates to checkOp with a fixed app-ops code.
		return checkOp(context, 24);
	}

	public static boolean isMiuiFloatWindowEnablePreV6(Context context) {
		boolean result = false;
		ApplicationInfo applicationInfo = null;

		int sdkVersion = Build.VERSION.SDK_INT;

		try {
			applicationInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Which bit of ApplicationInfo.flags is tested depends only on whether the device runs
		// exactly KITKAT.
		if (sdkVersion != Build.VERSION_CODES.KITKAT) {
			if ((applicationInfo.flags & (1 << 27)) != 0) {
				result = true;
			}
		} else {
			if ((applicationInfo.flags & (1 << 25)) != 0) {
				result = true;
			}
		}

		LogHelper.log( "isFloatingWindowAllowed enabled " + result);

		return result;
	}

	/**
	 * Calls AppOpsManager.checkOp(int, int, String) by reflection with the op,
	 * Binder.getCallingUid() and this app's package name; only MODE_ALLOWED yields true.
	 * Reflection failures are printed and fall through to false, and so does any API level below
	 * 19.
	 */
	private static boolean checkOp(Context context, int op) {
		if (Build.VERSION.SDK_INT >= 19) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			try {
				Class clazz = AppOpsManager.class;
				Method method = clazz.getMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
				int result = (int) method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());

				return result == AppOpsManager.MODE_ALLOWED;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "Below API 19 cannot invoke!");
		}
		return false;
	}
}
