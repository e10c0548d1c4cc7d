/*
 * Keeps a fixed set of keyboard app package names, which keyboardApps builds as a new list on
 * every call.
 */
package com.welnodor.technology.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    public static void loadInitialExcludedApps(Context c) {
        List<String> appsPackages = new ArrayList<String>();
    }

    /**
     * Returns a new mutable ArrayList each time, in insertion order, so a caller may add or remove
     * entries without affecting later calls; duplicates are not filtered.
     */
    private static List<String> keyboardApps() {
        List<String> appsPackages = new ArrayList<String>();

        appsPackages.add("com.syntellia.fleksy.keyboard");
        appsPackages.add("com.google.android.inputmethod.latin");
        appsPackages.add("com.cootek.smartinputv5");
        appsPackages.add("com.touchtype.swiftkey");
        appsPackages.add("com.nuance.swype.dtc");
        appsPackages.add("com.jb.gokeyboard");
        appsPackages.add("com.nuance.swype.trial");
        appsPackages.add("com.nuance.swype");
        appsPackages.add("com.touchtype.swiftkey.beta");
        appsPackages.add("com.qisiemoji.inputmethod");
        appsPackages.add("com.pinssible.fancykey");

        return appsPackages;
    }
}
