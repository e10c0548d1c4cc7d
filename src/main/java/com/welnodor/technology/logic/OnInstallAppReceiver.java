/*
 * Adds a newly installed package to the custom app list when the matching setting is on. It skips
 * updates of an existing package, this app itself, and packages already in the custom or exception
 * list. Any exception is logged rather than thrown.
 */
package com.welnodor.technology.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.prefs.SettingsHelper;

public class OnInstallAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.log("OnInstallAppReceiver", "onReceive");

        try {

            if (SettingsHelper.i().getAddNewAppsToCustomList()) {

                //Added, or installed
                if (intent != null && intent.getData() != null) {

                    // EXTRA_REPLACING is true when a package is installed over an existing one; a
                    // missing extra defaults to false and is treated as a fresh install.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

                        // The data URI has the form package:<name>, so the scheme-specific part is
                        // the bare package name.
                        String packageName = intent.getData().getEncodedSchemeSpecificPart();
                        if (packageName != null) {
                            if (!packageName.equals(context.getPackageName())) {
                                if (!CustomAppDB.exists(packageName) && !ExceptionAppDB.exists(packageName)) {
                                    AppEntity app = new AppEntity(packageName);
                                    CustomAppDB.add(app);
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }
}
