/*
 * Stand-in for PackageUtilities of the Locale plug-in API library
 * (com.twofortyfouram:android-plugin-api-for-locale), which no registry here serves. Only the
 * member InfoActivity calls, written from that caller.
 */
package com.twofortyfouram.locale;

import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public final class PackageUtilities {

    /**
     * Host apps that run plug-ins through the Locale plug-in API, Locale itself first.
     */
    private static final List<String> COMPATIBLE_PACKAGES = Arrays.asList(
            "com.twofortyfouram.locale",
            "net.dinglisch.android.taskerm",
            "net.dinglisch.android.tasker");

    private PackageUtilities() {
    }

    /**
     * @param packageHint a host to prefer when it is installed; may be null.
     * @return the package of an installed compatible host, or null when none is installed.
     */
    public static String getCompatiblePackage(final PackageManager manager, final String packageHint) {
        if (null != packageHint && COMPATIBLE_PACKAGES.contains(packageHint) && isInstalled(manager, packageHint)) {
            return packageHint;
        }

        for (final String pkg : COMPATIBLE_PACKAGES) {
            if (isInstalled(manager, pkg)) {
                return pkg;
            }
        }
        return null;
    }

    private static boolean isInstalled(final PackageManager manager, final String pkg) {
        try {
            manager.getPackageInfo(pkg, 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
