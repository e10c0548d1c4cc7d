/*
 * Shortens and restores the system screen-off timeout through Settings.System, remembering the
 * user's value in SettingsHelper between calls. Each method probes by writing 1000 ms and reading
 * back the value the system actually stored (minVal). lockNow leaves the 1000 ms value in place,
 * while restoreScreenTimeout writes the remembered value back and resets it to -1, the marker for
 * nothing saved. All writes need the write-settings permission, and every exception is logged and
 * swallowed.
 */
package com.welnodor.technology.logic;

import android.provider.Settings;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.prefs.SettingsHelper;

public class ScreenManager {
    public static String TAG = ScreenManager.class.getSimpleName();

    static ScreenManager sInstance;

    /**
     * Lazily created singleton.
     */
    public static ScreenManager i() {
        synchronized (ScreenManager.class) {
            if (sInstance == null)
                sInstance = new ScreenManager();

            return sInstance;
        }
    }

    /**
     * Runs the same probe as lockNow but writes the original value back at once, so only the saved
     * copy changes. Example: currentVal 60000 and minVal 1000 give a saved value of 60000; if
     * currentVal already equals minVal, nothing is saved.
     */
    private void saveScreenTimeout() {
        LogHelper.log(TAG, "saveScreenTimeout ");
        try {
            if ( !PermissionManager.canWriteSystemSettings() )
                    return;

            int currentVal = Settings.System.getInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1);

            Settings.System.putInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 1000);

            int minVal = Settings.System.getInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1);

            Settings.System.putInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, currentVal);

            if (currentVal > minVal) {
                LogHelper.log(TAG, "saveScreenTimeout " + currentVal);
                SettingsHelper.i().setSavedScreenTimeout(currentVal);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public void lockNow() {
        try {
            LogHelper.log(TAG, "lockNow ");
            if ( PermissionManager.canWriteSystemSettings() )
            {
                int currentVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);

                Settings.System.putInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, 1000);

                int minVal = Settings.System.getInt(App.getContext().getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT, -1);

                // Only a value above the probed one is remembered, so a timeout already at the
                // minimum, or a missing setting read as -1, never replaces the saved value.
                if (currentVal > minVal) {
                    LogHelper.log(TAG, "saveScreenTimeout " + currentVal);
                    SettingsHelper.i().setSavedScreenTimeout(currentVal);
                }
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public void restoreScreenTimeout() {
        LogHelper.log(TAG, "restoreScreenTimeout ");
        try {
            // Without permission the saved value is discarded, so a later restore cannot apply a
            // stale timeout.
            if ( !PermissionManager.canWriteSystemSettings() ) {
                SettingsHelper.i().setSavedScreenTimeout(-1);
                return;
            }

            if ( SettingsHelper.i().getSavedScreenTimeout() == -1 )
                return;

            int currentVal = Settings.System.getInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1);

            Settings.System.putInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 1000);

            int minVal = Settings.System.getInt(App.getContext().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, -1);

            int saved = SettingsHelper.i().getSavedScreenTimeout();
            LogHelper.log(TAG, "currentVal " + currentVal );
            LogHelper.log(TAG, "saved " + saved );
            LogHelper.log(TAG, "minVal " + minVal );

            // A saved value above the probed minimum is written back, for example 30000 against
            // 1000; otherwise the timeout read at the start of this call is put back.
            if ( saved > minVal ) {
                LogHelper.log(TAG, "restoreScreenTimeout " + saved);
                Settings.System.putInt(App.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, saved);
            } else {
                Settings.System.putInt(App.getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, currentVal);
            }
            SettingsHelper.i().setSavedScreenTimeout(-1);
        }
        catch (Exception e){
            LogHelper.logx(e);
        }
    }
}
