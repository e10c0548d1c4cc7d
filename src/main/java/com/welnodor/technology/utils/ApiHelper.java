/*
 * Answers API-level questions from Build.VERSION.SDK_INT, and isFromMarshmallow also accepts
 * preview builds that it finds through reflection.
 */
package com.welnodor.technology.utils;

import android.os.Build;

public class ApiHelper {

    public static boolean appsWatcherNeedsAccessibility() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean appsWatcherMayNeedAccessibility() {
        return Build.VERSION.SDK_INT == 23;
    }

    public static boolean isFromLollipop() {
        return Build.VERSION.SDK_INT >= 20;
    }

    public static boolean isFromMarshmallow() {
        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }

        // Below 23, a preview build still counts as 23 or newer.
        return isMPreview();
    }

    private static boolean isMPreview() {

        if (Build.VERSION.SDK_INT >= 22) {
            int previewSDKInt;
            // A missing or inaccessible PREVIEW_SDK_INT field is treated as 0, which means not a
            // preview; any positive value means a preview build.
            try {
                previewSDKInt = Build.VERSION.class.getField("PREVIEW_SDK_INT").getInt(null);
            } catch (IllegalAccessException | NoSuchFieldException e) {
                previewSDKInt = 0;
            }

            if (previewSDKInt > 0) {
                return true;
            }
        }

        return false;
    }
}
