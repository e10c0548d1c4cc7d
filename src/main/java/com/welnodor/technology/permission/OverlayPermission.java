/*
 * Checks and requests the permission to draw over other apps. From Android M it uses
 * Settings.canDrawOverlays and the system overlay screen. From KitKat up to M, and only on devices
 * detected as MIUI through build properties, it reads the floating-window app op by reflection and
 * opens a MIUI permission editor or the app details page. Every other case counts as granted and
 * requests nothing.
 */
package com.welnodor.technology.permission;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import com.welnodor.taflib.helpers.IntentHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.Constants;

import java.lang.reflect.Method;

public class OverlayPermission {

    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";


    /**
     * Falls through to true both when no branch applies, such as pre-KitKat or a non-MIUI device
     * before M, and when the check throws, so a failed check reads as granted.
     */
    public static boolean hasOverlayPermissionGranted() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return Settings.canDrawOverlays(App.getContext());

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && isMIUI()) {

                return isMiuiFloatWindowOptionAllowed(App.getContext());
            }
        }catch (Exception e){
            LogHelper.logx(e);
            return true;
        }

        return true;
    }


    /**
     * On KitKat to M with MIUI, the intent comes from toFloatWindowPermission; on any other device
     * below M nothing is started. Results come back to the activity under
     * Constants.RequestCodes.OVERLAY_PERMISSION. Any exception while building or starting the
     * intent falls back to the app info page.
     */
    public static void  requestOverlayPermission(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = App.getContext().getPackageName();
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + packageName));
                activity.startActivityForResult(intent, Constants.RequestCodes.OVERLAY_PERMISSION);
                // Returning here keeps a MIUI device on M or later from also matching the KitKat
                // branch below and starting a second screen.
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && isMIUI()) {
                activity.startActivityForResult(toFloatWindowPermission(App.getContext(), App.getContext().getPackageName())
                        , Constants.RequestCodes.OVERLAY_PERMISSION);

            }
        }catch (Exception e){
            LogHelper.logx(e);
            IntentHelper.showAppInfoPage(App.getContext(), App.getContext().getPackageName());
        }
    }


    public static final String MIUI_V5 = "V5";
    public static final String MIUI_V6 = "V6";

    /**
     * A device counts as MIUI when any one of the three MIUI keys is present; passing null as the
     * default makes a missing key read as null.
     */
    public static boolean isMIUI() {
        BuildProperties properties = BuildProperties.newInstance();
        return properties.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                || properties.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                || properties.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
    }

    public static boolean isMIUIV5() {
        final String version = getVersionName();
        return version.equals(MIUI_V5);
    }

    public static boolean isMIUIV6() {
        final String version = getVersionName();
        return version.equals(MIUI_V6);
    }

    /**
     * Returns the raw MIUI version-name property, which isMIUIV5 and isMIUIV6 compare exactly
     * against V5 and V6.
     */
    public static String getVersionName() {
        BuildProperties properties = BuildProperties.newInstance();
        return properties.getProperty(KEY_MIUI_VERSION_NAME);
    }

    /**
     * Looks up AppOpsManager.checkOp(int, int, String) by reflection and calls it with op 24, the
     * calling uid and this package name. Only a returned mode equal to MODE_ALLOWED yields true.
     * Any failure in the lookup, the call or the cast is swallowed and leaves false.
     */
    public static boolean  isMiuiFloatWindowOptionAllowed(Context context) {
        boolean result = false;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        Class<?> appOpsManagerClass = appOpsManager.getClass();
        Class[] classArray = new Class[3];
        classArray[0] = int.class;
        classArray[1] = int.class;
        classArray[2] = String.class;
        try {
            Method checkOpMethod = appOpsManagerClass.getMethod("checkOp", classArray);
            if (checkOpMethod != null) {
                Integer OP_FLOATING_WINDOW = 24;

                Object modeInt = checkOpMethod.invoke(appOpsManager, OP_FLOATING_WINDOW
                        , Binder.getCallingUid()
                        , context.getPackageName()
                );
                if (((Integer) modeInt).intValue() == AppOpsManager.MODE_ALLOWED) {
                    result = true;
                }
            } else {
                result = false;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * On V5 this first targets the settings editor and adds the package uid. Afterwards it always
     * retargets the security center editor with the package name, so the uid extra stays but the
     * component is replaced. Null means the package or the security center was not found.
     */
    public static Intent toPermissionManager(Context context, String packageName) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");

        if (MIUI_V5.equals(getVersionName())) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                intent.setClassName("com.android.settings",
                        "com.miui.securitycenter.permission.AppPermissionsEditor");
                intent.putExtra("extra_package_uid", packageInfo.applicationInfo.uid);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        try {
            // Throws when the security center app is not installed
            context.getPackageManager().getPackageInfo("com.miui.securitycenter", PackageManager.GET_ACTIVITIES);
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return intent;
    }

    /**
     * Starts from the app details settings page; V5 gets that page directly, and any other version
     * gets the MIUI editor when toPermissionManager finds one, else the same page.
     */
    public static Intent toFloatWindowPermission(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (isMIUIV5()) {
            return intent;
        }

        Intent permissionManagerIntent = toPermissionManager(context, packageName);

        return (permissionManagerIntent  == null) ? intent : permissionManagerIntent;
    }
}
