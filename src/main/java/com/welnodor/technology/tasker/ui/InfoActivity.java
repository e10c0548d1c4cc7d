/*
 * Opens a compatible host app, or the host's store page, and then closes with no screen of its
 * own. It asks PackageUtilities for an installed host package that works with the plug-in and
 * launches it; if there is none, it opens the store page for the host package. Language is applied
 * through the wrapped base context, as in the app's other activities.
 */
package com.welnodor.technology.tasker.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welnodor.taflib.helpers.LocaleContextWrapper;
import com.welnodor.technology.App;
import com.twofortyfouram.locale.PackageUtilities;

import java.util.Locale;

public final class InfoActivity extends Activity {

    private static final String TAG = "ToastSetting";

    /**
     * {@code String} format string for generating the Android Market URI.
     * <p>
     * The format specifier types are {@code package name to launch} and {@code package name of current app}.
     */
    private static final String APP_STORE_URI = "market://details?id=%s&referrer=utm_source=%s&utm_medium=app&utm_campaign=plugin";

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(LocaleContextWrapper.wrap(base, App.settings().getLanguage()));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final PackageManager manager = getPackageManager();
        final String packageToLaunch = PackageUtilities.getCompatiblePackage(manager, null);
        if (null != packageToLaunch) {
            Log.v(TAG, String.format(Locale.US, "Locale-compatible package %s is installed", packageToLaunch)); //$NON-NLS-1$
            try
            {
                // getLaunchIntentForPackage returns null for a package with no launch activity; in
                // that case addFlags throws, and the catch below only logs it.
                final Intent intent = manager.getLaunchIntentForPackage(packageToLaunch);
                // NEW_TASK starts the host in its own task instead of on top of this activity,
                // which finishes right after.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            catch (final Exception e)
            {
                Log.e(TAG, "Error launching Activity", e);
                // Unhandled error
            }
        } else {
            Log.i(TAG, "Locale-compatible package is not installed");
            /*
             * Open the store page of the Locale host app
             */
            try {
                // The format fills the first %s with the host package and the second with this
                // app's package name, so the store opens the host's page with this app as the
                // referrer source.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, APP_STORE_URI, "com.twofortyfouram.locale", getPackageName()))).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            } catch (final Exception e) {
                Log.e(TAG, "Error launching Activity", e);
                // Unhandled error
            }
        }
        // Reached after either branch, even after a logged failure, so this activity never stays
        // on screen.
        finish();
    }
}
