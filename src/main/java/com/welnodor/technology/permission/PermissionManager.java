/*
 * Builds themed alert dialogs that explain a missing permission or device setting, plus a few
 * checks that tell callers whether such a dialog is needed. Each create factory passes a message
 * and a Runnable to one of the createRequestPermissionDialog overloads. Those overloads set the
 * app name as title, the launcher icon and the customDialog theme attribute of the given activity.
 * The positive button runs the Runnable, which opens a system settings screen from
 * App.getLocalizedContext(). Most of these actions fall back to the general settings screen when
 * the specific screen cannot be started. Dialogs are returned unshown, so the caller must call
 * show().
 */
package com.welnodor.technology.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnodor.taflib.helpers.AccessibilityHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.ResHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.utils.Util;

import stylistapp.killapps.appclosestopper.R;

public class PermissionManager {
    /**
     * Log tag used by isLockAfterScreenOffTimeoutEnough; it is public and not final, so other code
     * can reassign it.
     */
    public static String TAG = "PermissionManager";

    /**
     * Used when the accessibility service reports an error. The positive button first tries the
     * accessibility settings screen through AccessibilityHelper.
     */
    public static AppCompatDialog createAccessibilityErrorDialog(final Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.msg_error_accessibilityServiceError, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        try{
                            AccessibilityHelper.openAccessibilitySettingsForEnable(App.getLocalizedContext());
                        }
                        catch (Exception ex){
                            // Any exception from the helper is logged, then the top-level settings
                            // screen opens instead.
                            LogHelper.logx(ex);
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            // NEW_TASK lets startActivity work from a context that may not be an
                            // Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Settings.System.canWrite exists only from API 23. On older releases no runtime grant is
     * checked, so the method reports true.
     */
    public static boolean canWriteSystemSettings(){
        if (Build.VERSION.SDK_INT >= 23){
            return Settings.System.canWrite(App.getLocalizedContext());
        }
        return true;
    }

    /**
     * Dialog whose positive button leads to the per-app screen for modifying system settings.
     */
    public static AppCompatDialog createRequestWriteSettingsPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.perm_msg_writeSettings, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        PermissionManager.showWriteSettingsPermissionSetting();
                    }
                });
    }

    /**
     * Targets this app's own entry with a URI of the form "package:" plus the package name. If
     * that intent cannot be started, the exception is logged and the general settings screen
     * opens.
     */
    public static void showWriteSettingsPermissionSetting(){
        try{
            Intent intent= new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + App.getLocalizedContext().getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getLocalizedContext().startActivity(intent);
        }
        catch (Exception ex){
            LogHelper.logx(ex);
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getLocalizedContext().startActivity(intent);
        }
    }

    /**
     * Merges up to two lock-setting requests into one bullet message, and the positive button
     * opens general settings. onDismiss runs whenever the dialog closes, whichever way it closes.
     * With both flags true the text is "* <power button text>\n\n* <timeout text>". With only the
     * first flag it ends in "\n\n", and with neither flag it is empty.
     */
    public static AppCompatDialog createRequestLockChanges(final Activity activity, boolean requestPowerButtonAction, boolean requestLockAfterTimeout, Runnable onDismiss) {
        String msg = "";
        if(requestPowerButtonAction){
            msg = "* " + ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_powerButtonInstantlyLocks) + "\n\n";
        }
        if(requestLockAfterTimeout){
            // += appends, so this line works whether or not the first bullet was set.
            msg += "* " + ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_lockAfterScreenOffTimeout);
        }
        return createRequestPermissionDialog(
                activity, msg, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                        catch (Exception ex){
                            // Here a failure is only logged, and no other screen is tried.
                            LogHelper.logx(ex);
                        }
                    }
                }, onDismiss);
    }

    /**
     * Logs the raw value, then compares it with 15000. For example, 10000 gives false while 15000
     * and 20000 give true.
     */
    public static boolean isLockAfterScreenOffTimeoutEnough(){
        long lockAfterScreenOffTimeout = Util.getLockAfterScreenOffTimeout();
        LogHelper.log(TAG,"getLockAfterScreenOffTimeout " + lockAfterScreenOffTimeout);
        return lockAfterScreenOffTimeout >= 15000;
    }

    /**
     * Single-topic variant of the lock-timeout request that uses the resource message directly.
     */
    public static AppCompatDialog createRequestLockAfterScreenOffTimeout(final Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.perm_msg_lockAfterScreenOffTimeout, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                        catch (Exception ex){
                            LogHelper.logx(ex);
                        }
                    }
                });
    }

    /**
     * Inverts Util's flag, so true means the power-button-instantly-locks option is off.
     */
    public static boolean isPowerButtonInstantlyLocksDeactivated(){
        return !Util.isPowerButtonInstantlyLocksOn();
    }

    public static AppCompatDialog createRequestPowerButtonInstantlyLocks(Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.perm_msg_powerButtonInstantlyLocks, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Tries the security settings screen first. On any exception it logs
                            // the error and opens general settings instead.
                            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                        catch (Exception ex){
                            LogHelper.logx(ex);
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                    }
                });
    }


    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.perm_msg_enableOverlayPermission, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the other actions, this passes the captured activity, not the app
                        // context, to OverlayPermission.
                        OverlayPermission.requestOverlayPermission(activity);
                    }
                });
    }

    /**
     * Same flow as the accessibility error dialog, with a request message instead of an error
     * message.
     */
    public static AppCompatDialog createRequestAccessibilityPermissionDialog(final Activity activity) {
        return createRequestPermissionDialog(
                activity, R.string.perm_msg_enableAccessibility, R.string.perm_action_openSettings
                , new Runnable() {
                    @Override
                    public void run() {
                        try{
                            AccessibilityHelper.openAccessibilitySettingsForEnable(App.getLocalizedContext());
                        }
                        catch (Exception ex){
                            LogHelper.logx(ex);
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.getLocalizedContext().startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Uses the fragment's host activity for the builder and theme, so the fragment must be
     * attached when this is called. The Cancel button has no listener and only closes the dialog.
     */
    public static AppCompatDialog createRequestPermissionDialog(Fragment fragment , int msgResId, int actionResId, final Runnable actionOnEnable) {
        FragmentActivity parentActivity = fragment.getActivity();
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        // The message is resolved from the localized app context, not from the activity.
        final String msg = App.getLocalizedContext().getString(msgResId);

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, ThemeHelper.getResourceId(parentActivity, R.attr.customDialog));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(actionResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionOnEnable.run();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AppCompatDialog result = builder.create();
        return result;
    }

    /**
     * Activity variant with a resource message. It sets only a positive button, so otherwise the
     * dialog closes by back or outside touch.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, int msgResId, int actionResId, final Runnable actionOnEnable) {
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        final String msg = App.getLocalizedContext().getString(msgResId);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getResourceId(activity, R.attr.customDialog));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(actionResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionOnEnable.run();
            }
        });
        AppCompatDialog result = builder.create();
        return result;
    }

    /**
     * Forwards null as the dismiss callback, which the dismiss listener skips.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, String msg, int actionResId, final Runnable actionOnEnable) {
        return createRequestPermissionDialog(activity, msg, actionResId, actionOnEnable, null);
    }

    /**
     * Full variant with a literal message, Cancel, the positive action and an optional Runnable.
     * That Runnable is run from the dismiss listener for Cancel, for the positive button and for
     * any other way the dialog closes.
     */
    public static AppCompatDialog createRequestPermissionDialog(Activity activity, String msg, int actionResId, final Runnable actionOnEnable, final Runnable dismiss) {
        String title = ResHelper.getResString(App.getLocalizedContext(), R.string.app_name);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getResourceId(activity, R.attr.customDialog));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);

        // The builder places each button by its role, so the order of these two calls does not
        // change the layout.
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(actionResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionOnEnable.run();
                // The click also dismisses the dialog, so the dismiss listener below runs
                // dismiss once.

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // dismiss may be null, as the four-argument overload passes it.
                if(dismiss != null)
                    dismiss.run();
            }
        });

        AppCompatDialog result = builder.create();
        return result;
    }
}
