/*
 * Keeps the application context in a static field and sets up the libraries the app relies on when
 * the process starts. In test mode it turns on debugging and routes every log message and logged
 * exception into LogReporter. The static helpers hand out the context, a context in the chosen
 * language, the database and settings singletons, and the Pro state; those that use sContext get
 * null until onCreate has run.
 */
package com.welnodor.technology;

import android.app.KeyguardManager;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.welnodor.Androtech.UiTaskLib;
import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.LogReporter;
import com.welnodor.taflib.helpers.MarketHelper;
import com.welnodor.taflib.helpers.MsgHelper;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.prefs.SettingsHelper;

public class App extends MultiDexApplication {

    /**
     * Handed to MarketHelper in onCreate.
     */
    public static String VENDOR_NAME = "Sample+Vendor";
    public static String VENDOR_EMAIL = "contact@vendor.example";

    /**
     * Test switch: enables debug mode and log capture here, and MainActivity reads it to show a
     * toast and the send-log menu item.
     */
    public static boolean IS_TEST = false;
    /**
     * When true, isPro returns true whatever the stored upgrade flag says, and shows a toast each
     * time it is asked.
     */
    public static boolean FORCE_PRO = false;

    private static String TAG = "App";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();

        sContext = getApplicationContext();

        Gtaf.init(sContext);
        MarketHelper.setVendorName(VENDOR_NAME);

        UiTaskLib.init(sContext);

        // Test mode only
        if (IS_TEST) {
            Gtaf.forceDebug(true);

            LogHelper.setLogExceptionCallback(new LogHelper.LogExceptionCallback() {
                @Override
                public void onLogException(Exception ex) {
                    // Exceptions without a message are skipped entirely, including their stack
                    // trace.
                    if (ex == null || ex.getMessage() == null) return;
                    ex.printStackTrace();
                    LogReporter.i().addLog(ex.getMessage());
                    LogReporter.i().addLog(LogHelper.strStack(ex));
                }
            });

            LogHelper.setLogCallback(new LogHelper.LogCallback() {
                @Override
                public void onLog(String msg) {
                    // Each message adds two log entries: the message itself, then the current lock
                    // state.
                    LogReporter.i().addLog(msg);
                    LogReporter.i().addLog("isScreenLocked  " + isScreenLocked());
                }
            });

            LogHelper.log("APP START");
        }
    }

    public static boolean isScreenLocked() {
        KeyguardManager myKM = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
        // inKeyguardRestrictedInputMode is true while the keyguard is shown, which is taken as the
        // screen being locked.
        return myKM.inKeyguardRestrictedInputMode();
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getLocalizedContext() {
        // Built on each call, so a language change in settings applies from the next call on.
        return LocaleContextWrapper.wrap(sContext, App.settings().getLanguage());
    }

    public static DbHelper getDbHelper() {
        return DbHelper.i();
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static boolean isPro() {
        boolean result;
        if (!FORCE_PRO) {
            result = App.settings().getIsAppUpgraded();
        } else {
            MsgHelper.toastFast(sContext, "Forced Pro");
            result = true;
        }
        return result;
    }
}
