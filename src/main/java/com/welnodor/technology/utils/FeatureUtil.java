/*
 * Answers feature switches from the pro flag, from device traits and from the accessibility
 * service state.
 */
package com.welnodor.technology.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.welnodor.taflib.helpers.AccessibilityHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.logic.AppAccessibilityService340;

public class FeatureUtil {

    public static boolean hasAds() {
        return !App.isPro();
    }

    public static boolean isAndroidGo() {
        // Below API 29 this is false without asking ActivityManager; from 29 on it is the low-RAM
        // device flag.
        return (Build.VERSION.SDK_INT >= 29) && (((ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice());
    }

    public static boolean isAccessibilityServiceEnabled() {
        // Any exception from the lookup is logged and reported as disabled.
        try {
            return AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService340.class);
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    public static boolean showFooterAds() {
        return true;
    }

    public static boolean showContentAds() {
        return false;
    }

}
