/*
 * Helpers for Android runtime permissions that check grants and rationale needs, start the storage
 * request, and supply two DialogFragments. PermissionRationaleDialog keeps the permissions,
 * request code, message and a finish flag in its arguments. On OK it asks its parent fragment to
 * request the permissions, and on Cancel it can finish the host activity. ErrorDialog shows a
 * message, and pressing OK finishes the activity.
 */
package com.welnodor.technology.permission;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnodor.technology.App;
import com.welnodor.technology.Constants;

import stylistapp.killapps.appclosestopper.R;

public class PermissionUtil {

    /**
     * Returns true as soon as the fragment reports any listed permission as needing a rationale.
     * An empty array gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment,String[] permissions) {
        for (String permission : permissions) {
            if(fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must be shown from a fragment's child FragmentManager, because the OK button calls
     * requestPermissions on getParentFragment().
     */
    public static class PermissionRationaleDialog extends DialogFragment {
        static String KEY_PERMISSIONS = "keyPermissions";
        static String KEY_REQUEST_CODE = "keyRequestCode";
        static String KEY_MSG = "keyMsg";

        static String KEY_FINISH = "keyFinish";

        /**
         * Keeps every value in the arguments Bundle rather than in fields, so they survive when
         * the system recreates the fragment.
         */
        public static PermissionRationaleDialog newInstance(String[] permissions, int requestCode,
             String message, boolean finish) {
            Bundle arguments = new Bundle();
            arguments.putStringArray(KEY_PERMISSIONS, permissions);
            arguments.putInt(KEY_REQUEST_CODE, requestCode);
            arguments.putString(KEY_MSG, message);
            arguments.putBoolean(KEY_FINISH, finish);
            PermissionRationaleDialog dialog = new PermissionRationaleDialog();
            dialog.setArguments(arguments);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String[] permissions = getArguments().getStringArray(KEY_PERMISSIONS);
            final int requestCode = getArguments().getInt(KEY_REQUEST_CODE);
            // getBoolean returns false when the key is absent, so a missing flag means Cancel only
            // closes the dialog.
            final boolean finish = getArguments().getBoolean(KEY_FINISH);
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(KEY_MSG))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The fragment that shows this dialog asks, so the result reaches it.
                            PermissionRationaleDialog.this.getParentFragment().requestPermissions(permissions, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With finish set to true, Cancel also closes the host activity.
                            if(finish){
                                PermissionRationaleDialog.this.getActivity().finish();
                            }
                        }
                    })
                    .create();
        }

    }

    /**
     * Shows a message whose only button finishes the host activity.
     */
    public static class ErrorDialog extends DialogFragment {
        public static String TAG = "PermissionUtil$ErrorDialog";

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The activity is captured once when the dialog is built, and the click handler
            // finishes that same activity.
            final FragmentActivity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish(); // active force close
                        }

                    })
                    .create();
        }

    }

    public static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Read and write external storage are always requested and checked together as one set.
     */
    public static final String[] STORAGE_PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passes the callbacks, the localized rationale text, the storage request code and both
     * storage permissions to EasyPermissions. The request code identifies this request.
     */
    public static void requestStoragePermissions(Context context,PermissionCallbacks callbacks){
        EasyPermissions.requestPermissions(
                callbacks,
                context.getResources().getString(R.string.permission_storage_request), Constants.RequestCodes.STORAGE_PERMISSION, PermissionUtil.STORAGE_PERMISSIONS);
    }

    /**
     * Checks both storage permissions against App.getContext(). It is true only if both are
     * granted, or on releases below API 23.
     */
    public static boolean hasStoragePermissionsGranted(){
        return hasPermissionsGranted(App.getContext(),PermissionUtil.STORAGE_PERMISSIONS);
    }

    /**
     * Below API 23 permissions are granted at install, so the loop is skipped and true is
     * returned. From API 23 it returns false at the first permission not granted. For example,
     * with READ granted and WRITE denied, it returns false on the second entry. An empty array
     * gives true.
     */
    public static boolean hasPermissionsGranted(Context context, String[] perms) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : perms) {
                boolean hasPerm = (ContextCompat.checkSelfPermission(context, perm) ==
                        PackageManager.PERMISSION_GRANTED);
                if (!hasPerm) {
                    return false;
                }
            }
        }
        return true;
    }
}
