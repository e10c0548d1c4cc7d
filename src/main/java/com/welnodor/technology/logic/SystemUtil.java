/*
 * Queries the package manager and power manager for app and screen state. isSystemApp,
 * isAppEnabled and isAppStopped inspect one package's ApplicationInfo flags. The getUserApps and
 * getSystemApps families scan every installed package and split them by FLAG_SYSTEM and
 * FLAG_UPDATED_SYSTEM_APP, and by FLAG_STOPPED, which the includeHibernated and onlyHibernated
 * parameters test. Chrome is counted as a user app everywhere in this class. getSystemApps also
 * fills the essential-process cache in ServerSettings by comparing each system app's icon with the
 * platform default icon.
 */
package com.welnodor.technology.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.content.ContextCompat;

import com.welnodor.taflib.helpers.GraphicsHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.technology.App;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {
    public static String TAG = SystemUtil.class.getSimpleName();

    public static boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) App.getContext().getSystemService( Context.POWER_SERVICE);
        // isInteractive exists from Lollipop; older releases fall back to the deprecated
        // isScreenOn.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return powerManager.isInteractive();
        }
        else {
            return powerManager.isScreenOn();
        }
    }

    public static boolean isAppEnabled(String packageName) {
        try {
            ApplicationInfo rInfo = App.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return rInfo.enabled;
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        // Any lookup failure, such as a package that is not installed, counts as enabled.
        return true;
    }

    public static boolean isSystemApp(String packageName) {
        final PackageManager pm = App.getContext().getPackageManager();
        boolean isSystemApp = false;
        try {
            // hard coded exception
            if (packageName.equals("com.android.chrome"))
                return isSystemApp;

            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

            // An updated system app still counts as a system app; a failed lookup or a null name
            // leaves the result false.
            if ((applicationInfo.flags & (ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                    || (applicationInfo.flags & (ApplicationInfo.FLAG_SYSTEM)) != 0) {
                isSystemApp = true;
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return isSystemApp;
    }

    public static boolean isAppStopped(String packageName) {
        boolean isAppStopped = true;
        try {
            PackageManager pm = App.getContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
            isAppStopped = (ai.flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (Exception e) {
            LogHelper.logx(e);
            // A package that cannot be looked up is reported as stopped.
            return true;
        }

        return isAppStopped;
    }

    /**
     * User apps come first in the result, then system apps when enabled; the two scans are
     * independent, so each makes its own getInstalledPackages call.
     */
    public static List<String> getInstalledApps(Context context, boolean enableSystemApps, boolean includeHibernated) {
        List<String> list = new ArrayList<>();
        list.addAll(getUserApps(context, includeHibernated));
        if (enableSystemApps)
            list.addAll(getSystemApps(context, includeHibernated));

        return list;
    }

    public static List<String> getRunningUserApps(Context context) {
        return getUserApps(context, false);
    }

    /**
     * includeHibernated true together with onlyHibernated true yields only stopped user apps.
     */
    public static List<String> getStoppedUserApps(Context context) {
        return getUserApps(context, true, true);
    }

    public static List<String> getUserApps(Context context, boolean includeHibernated) {
        return getUserApps(context, includeHibernated, false);
    }

    /**
     * Skips packages with null or empty names, this app's own package and disabled apps; a failure
     * on one package is logged and only that package is skipped.
     */
    public static List<String> getUserApps(Context context, boolean includeHibernated, boolean onlyHibernated) {
        PackageManager packageManager = context.getPackageManager();
        // getInstalledPackages(0) returns basic info only, so each package is looked up again with
        // getApplicationInfo for its flags.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> list = new ArrayList<>();

        for (PackageInfo packageInfo : packages) {
            try {
                if (packageInfo.packageName == null)
                    continue;

                if (packageInfo.packageName.isEmpty())
                    continue;

                if (context.getPackageName().equals(packageInfo.packageName))
                    continue;

                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                if (!appInfo.enabled)
                    continue;

                // && binds tighter than ||, so Chrome passes even when flagged as a system app:
                // for Chrome with FLAG_SYSTEM set, the test is (false && ...) || true.
                if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                        && (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                        || packageInfo.packageName.equals("com.android.chrome")) {

                    // The two filters combine: includeHibernated false drops stopped apps and
                    // onlyHibernated true drops running ones, so passing false and true together
                    // returns an empty list.
                    if (!includeHibernated) {
                        if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)
                            continue;
                    }

                    if (onlyHibernated) {
                        if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0)
                            continue;
                    }
                    list.add(packageInfo.packageName);
                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        return list;
    }

    public static List<String> getRunningSystemApps(Context context) {
        return getSystemApps(context, false);
    }

    public static List<String> getStoppedSystemApps(Context context) {
        return getSystemApps(context, true, true);
    }

    public static List<String> getSystemApps(Context context, boolean includeHibernated) {
        return getSystemApps(context, includeHibernated, false);
    }

    /**
     * Only enabled packages flagged as system or updated system apps are listed; a failure on one
     * package is logged and skips only that package.
     */
    public static List<String> getSystemApps(Context context, boolean includeHibernated, boolean onlyHibernated) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> list = new ArrayList<>();

        // Launcher packages and a fixed set of core platform packages are never listed; Chrome is
        // also skipped below, so it appears only among user apps.
        List<String> excludeApps = new ArrayList<>();
        excludeApps.addAll(PackageHelper.getLauncherApps(context));
        excludeApps.add("com.android.systemui");
        excludeApps.add("com.android.phone");
        excludeApps.add("com.android.cellbroadcastreceiver");
        excludeApps.add("com.android.defcontainer");
        excludeApps.add("com.android.settings");
        excludeApps.add("android.process.media");
        excludeApps.add("android.process.acore");
        excludeApps.add("system_process");
        excludeApps.add("android");
        excludeApps.add("com.android.externalstorage");
        excludeApps.add("com.android.providers.contacts");
        excludeApps.add("com.google.android.googlequicksearchbox");
        excludeApps.add("com.sec.android.app.billing");
        excludeApps.add("com.android.vending");
        excludeApps.add("com.google.android.apps.turbo");
        excludeApps.add("com.google.android.gms");

        // The platform default app icon is rendered once per call; if that fails, unknownIcon
        // stays null and the essential-process check is skipped for every package.
        Bitmap unknownIcon = null;
        try {
            Drawable unknownDrawable = ContextCompat.getDrawable(context, android.R.drawable.sym_def_app_icon);
            if (unknownDrawable != null)
                unknownIcon = GraphicsHelper.drawableToBitmap(unknownDrawable);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        for (PackageInfo packageInfo : packages) {
            try {
                if (packageInfo.packageName == null)
                    continue;

                if (packageInfo.packageName.isEmpty())
                    continue;

                if (context.getPackageName().equalsIgnoreCase(packageInfo.packageName))
                    continue;

                if (excludeApps.contains(packageInfo.packageName))
                    continue;

                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageInfo.packageName, 0);
                if (!appInfo.enabled)
                    continue;

                if (((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                        || (appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {

                    if (packageInfo.packageName.equals("com.android.chrome"))
                        continue;

                    if (!includeHibernated) {
                        if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0)
                            continue;
                    }

                    if (onlyHibernated) {
                        if ((appInfo.flags & ApplicationInfo.FLAG_STOPPED) == 0)
                            continue;
                    }

                    // The package icon is rendered and compared pixel by pixel with Bitmap.sameAs
                    // only when ServerSettings has no entry yet, and the result is stored so later
                    // scans just read it. The package is added to the list whatever the outcome,
                    // and a failure here only skips the caching.
                    if (unknownIcon != null) {
                        try {
                            boolean isEssential;
                            if (!ServerSettings.i().findProcess(packageInfo.packageName)) {
                                Bitmap launcherIcon = GraphicsHelper.drawableToBitmap(PackageHelper.getAppIcon(context, packageInfo.packageName));
                                isEssential = launcherIcon.sameAs(unknownIcon);
                                ServerSettings.i().setEssentialProcess(packageInfo.packageName, isEssential);
                            } else {
                                isEssential = ServerSettings.i().isEssentialProcess(packageInfo.packageName);
                            }

                        } catch (Exception e) {
                            LogHelper.logx(e);
                        }
                    }
                    list.add(packageInfo.packageName);
                }

            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }

        // Requests a garbage collection after the icon bitmaps created above; the VM may ignore
        // it.
        System.gc();
        return list;
    }
}
