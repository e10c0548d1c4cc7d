package com.welnodor.technology.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions for the host a PermissionCallbacks carries: an Activity, an android.app
 * Fragment or an androidx Fragment. The host asks, gets the results and owns the dialogs.
 */
public class EasyPermissions {

    /**
     * getHost must return an Activity, an androidx Fragment or an android.app Fragment. With any
     * other host, nothing is asked, shown or reported.
     */
    public interface PermissionCallbacks {

        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        Object getHost();
    }

    /**
     * If the user refused one of the permissions before, the rationale comes first: OK asks, Cancel
     * reports them all as denied.
     */
    public static void requestPermissions(final PermissionCallbacks callbacks, String rationale,
                                          final int requestCode, final String... perms) {
        final Object host = callbacks.getHost();
        Activity activity = getActivity(host);
        // A fragment detached from its activity also gives null here. Then nothing is asked and no
        // callback runs.
        if (null == activity) return;

        // One permission with a rationale is enough to show the dialog for the whole set.
        boolean showRationale = false;
        for (String perm : perms) {
            // Once one is true, the later permissions are not queried.
            showRationale = showRationale || shouldShowRationale(host, perm);
        }

        if (showRationale) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog only shows and this method returns. The request runs
                            // later, from the click.
                            executeRequest(host, perms, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Every permission passed in is reported, whatever its current state.
                            callbacks.onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    })
                    .show();
        } else {
            executeRequest(host, perms, requestCode);
        }
    }

    /**
     * Splits the results into granted and denied.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallbacks callbacks) {
        // MainActivity passes callbacks it never assigns.
        if (null == callbacks) return;

        // Both lists keep the order of permissions. Any result other than PERMISSION_GRANTED
        // counts as denied.
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // An empty array calls neither callback.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        // Granted is reported before denied, and a mixed result calls both.
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }

        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    /**
     * A denied permission the system no longer asks for ("never ask again") can only be granted
     * in the app's settings page, which the dialog's positive button opens.
     */
    public static void checkDeniedPermissionsNeverAskAgain(PermissionCallbacks callbacks, String rationale,
                                                           int positiveBtnResId, int negativeBtnResId,
                                                           List<String> perms) {
        Object host = callbacks.getHost();
        final Activity activity = getActivity(host);
        if (null == activity) return;

        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRationale(host, perm)) {
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The package URI selects this app's own details page.
                                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(negativeBtnResId, null)
                        .show();
                // At most one dialog: the first matching permission ends the loop.
                return;
            }
        }
    }

    private static Activity getActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) host).getActivity();
        } else if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        // Other host types have no activity.
        return null;
    }

    private static boolean shouldShowRationale(Object host, String perm) {
        if (host instanceof Activity) {
            return ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        } else if (host instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((android.app.Fragment) host).shouldShowRequestPermissionRationale(perm);
        }
        return false;
    }

    /**
     * The results come back to the host's onRequestPermissionsResult, which hands them on.
     */
    private static void executeRequest(Object host, String[] perms, int requestCode) {
        // On API below 23, an android.app Fragment host sends no request, so no result comes back.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof androidx.fragment.app.Fragment) {
            ((androidx.fragment.app.Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }
}
