/*
 * Acts as a static front end to the Server service. Each action method builds an intent with one
 * of Server's ACTION_ constants, optionally with a package list under ARG_APPS, and hands it to
 * startService, which posts the start to the main thread. The condition methods decide from
 * settings and granted permissions whether the service may start, activate, run automatic actions
 * or sleep. isActivated and isAutoActionActivated also clear stored flags whose conditions no
 * longer hold, and requestActivation and requestDeactivation combine these checks with the
 * notification and automatic-action settings.
 */
package com.welnodor.technology.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.permission.OverlayPermission;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.utils.FeatureUtil;

import java.util.ArrayList;
import java.util.List;

public class ServerManager {
    private static String TAG = ServerManager.class.getSimpleName();

    public static void requestRelease() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_REQUEST_RELEASE);
        startService(App.getContext(), intent);
    }

    public static void reloadDB() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_RELOAD_DB);
        startService(App.getContext(), intent);
    }

    public static void cancelActions() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_CANCEL_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void stopThenSleep(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_STOP_THEN_SLEEP);
        startService(App.getContext(), intent);
    }

    public static void hibernateThenSleep(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_HIBERNATE_THEN_SLEEP);
        startService(App.getContext(), intent);
    }

    public static void sendLog(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_SEND_LOG);
        startService(App.getContext(), intent);
    }

    /**
     * Recovery is wanted only when start conditions hold and at least one of the activated,
     * notification or automatic-action settings is on.
     */
    public static boolean isRecoveryNeeded() {
        if (!hasStartConditions())
            return false;

        if (App.settings().getServerActivated() ||
            App.settings().getShowNotification() ||
            SettingsHelper.i().getAutomaticAction())
            return true;

        return false;
    }

    public static void recover() {
        if (!hasStartConditions())
            return;

        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_RECOVER);
        startService(App.getContext(), intent);
    }

    public static void hibernate(String packageName) {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_HIBERNATE);
        ArrayList<String> packages = new ArrayList<>();
        packages.add(packageName);
        intent.putExtra(Server.ARG_APPS, packages);
        startService(App.getContext(), intent);
    }

    public static void hibernate(List<String> packages) {
        // Copying into an ArrayList gives the extra a concrete serializable type, which a plain
        // List would not match in putExtra, and it detaches the intent from the caller's list.
        ArrayList<String> list = new ArrayList<>(packages);
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_HIBERNATE);
        intent.putExtra(Server.ARG_APPS, list);
        startService(App.getContext(), intent);
    }

    public static void hibernate() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_HIBERNATE);
        startService(App.getContext(), intent);
    }

    public static void deactivate() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_DEACTIVATE);
        startService(App.getContext(), intent);
    }

    public static void stopActions() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_STOP_ACTIONS);
        startService(App.getContext(), intent);
    }

    public static void activate() {
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_ACTIVATE);
        startService(App.getContext(), intent);
    }

    /**
     * The accessibility service must be enabled; overlay permission is required only when the
     * progress-window setting is on.
     */
    public static boolean hasStartConditions() {
        if (!FeatureUtil.isAccessibilityServiceEnabled())
            return false;

        if (App.settings().getShowProgressWindow() && !OverlayPermission.hasOverlayPermissionGranted())
            return false;

        return true;
    }

    /**
     * Returns true only when the progress window is shown and system settings may be written; with
     * the progress window off it is always false.
     */
    public static boolean hasAutoActionConditions(){
      if ( App.settings().getShowProgressWindow() )
            return PermissionManager.canWriteSystemSettings();

      return false;
    }

    /**
     * Gives the same result as hasAutoActionConditions, and logs when the write-settings
     * permission is missing.
     */
    public static boolean hasSleepConditions(){

        if ( App.settings().getShowProgressWindow() ) {
            boolean res = PermissionManager.canWriteSystemSettings();
            if (!res)
                LogHelper.log(TAG,"canWriteSystemSettings  " + PermissionManager.canWriteSystemSettings());

            return res;
        }

        return false;
    }

    public static boolean isActivated() {
        // Self-correcting read: if start conditions have been lost, the stored activated flag is
        // switched off before it is returned.
        if (!hasStartConditions() && SettingsHelper.i().getServerActivated())
            App.settings().setServerActivated(false);

        return SettingsHelper.i().getServerActivated();
    }

    public static void requestActivation() {
        if (!hasStartConditions())
            return;

        // The notification setting alone is enough to activate; automatic action also needs
        // hasAutoActionConditions.
        if (SettingsHelper.i().getShowNotification()) {
            activate();
        } else if (SettingsHelper.i().getAutomaticAction() && hasAutoActionConditions()) {
            activate();
        }
    }

    public static void requestDeactivation() {
        // Deactivates only when neither the notification nor automatic action is enabled; either
        // setting being on blocks deactivation.
        if (!SettingsHelper.i().getShowNotification() && !SettingsHelper.i().getAutomaticAction())
            deactivate();
    }

    public static boolean isAutoActionActivated(){

        // Automatic action is switched off in settings once its conditions no longer hold, so
        // callers see false from then on.
        if ( !hasAutoActionConditions() && SettingsHelper.i().getAutomaticAction() )
            SettingsHelper.i().setAutomaticAction(false);

        return SettingsHelper.i().getAutomaticAction();
    }

    public static void startService(final Context context, final Intent intent) {
        // The start is posted to the main looper, so this returns at once from any thread and the
        // service starts later. From Android O onwards startForegroundService is used, which
        // obliges the started service to call startForeground shortly afterwards.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }

            }
        });

    }
}
