/*
 * Static entry point for the library. init keeps a weak reference to the application context. The
 * other methods hand out shared managers, screen dimensions from DisplayHelper, and debug and beta
 * flags.
 */
package com.welnodor.taflib;

import android.content.Context;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.managers.OrientationManager;
import com.welnodor.taflib.managers.RunningAppsManager;
import com.welnodor.taflib.types.Size;

import java.lang.ref.WeakReference;

public class Gtaf {
    private static String TAG = "Gtaf";

    private static WeakReference<Context> sContextPtr;

    private static boolean sForceDebug;
    private static boolean mIsBeta;

    public static void init(Context context) {
        if (context != null) {
            // Storing the application context rather than the passed one, and holding it weakly,
            // means a caller such as an Activity is not retained here.
            sContextPtr = new WeakReference<>(context.getApplicationContext());
        }
    }

    public static RunningAppsManager getRunningAppsManager() {
        return RunningAppsManager.getInstance();
    }

    public static OrientationManager getOrientationManager() {
        return OrientationManager.i();
    }

    public static Context getContext() {
        // Throws NullPointerException if init never received a non-null context, and returns null
        // once the context has been collected.
        return sContextPtr.get();
    }

    public static int getScreenHeight(Context context) {
        return DisplayHelper.getScreenSize(context).height;
    }

    public static int getScreenWidth(Context context) {
        return DisplayHelper.getScreenSize(context).width;
    }

    public static int getScreenRawHeight(Context context) {
        return DisplayHelper.getScreenRawSize(context).height;
    }

    public static int getScreenRawWidth(Context context) {
        return DisplayHelper.getScreenRawSize(context).width;
    }

    public static int getScreenNativeHeight(Context context) {
        return DisplayHelper.getScreenNativeSize(context).height;
    }

    public static int getScreenNativeWidth(Context context) {
        return DisplayHelper.getScreenNativeSize(context).width;
    }

    public static int getScreenDiameter(Context context) {
        Size size = DisplayHelper.getScreenRawSize(context);
        // Returns the shorter side of the raw size, e.g. 1080 for 1080 by 1920.
        return Math.min(size.width, size.height);
    }

    public static void forceDebug(boolean forceDebug){
        Gtaf.sForceDebug = forceDebug;
    }

    public static boolean isDebug() {
        // && binds tighter than ||, so this is true when debug is forced, or when init has run and
        // AppHelper reports debug for the stored context.
        if(sForceDebug || sContextPtr != null && AppHelper.isDebug(sContextPtr.get())){
            return true;
        }
        return false;
    }

    public static void setBeta(boolean isBeta){
        Gtaf.mIsBeta = isBeta;
    }

    public static boolean isBeta(){
        // setBeta(true) alone has no effect unless isDebug() is also true.
        return isDebug() && mIsBeta;
    }

}
