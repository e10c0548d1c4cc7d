/*
 * A dialog fragment that keeps its instance across configuration changes and logs its lifecycle
 * steps through LogHelper. onCreate turns retention on. While retention holds, onDestroyView
 * clears the dialog's dismiss message, so the dialog is not dismissed when its view is torn down
 * during an activity rebuild. Subclasses supply the dialog itself.
 */
package com.welnodor.taflib.ui;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import com.welnodor.taflib.helpers.LogHelper;

public class PersistingDialogFragment extends DialogFragment {

    public static String TAG = "PersistingDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogHelper.log(TAG, "onCreate");

        // Retention keeps this fragment object and its fields when the activity is re-created,
        // instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        AppCompatDialog dialog = (AppCompatDialog) getDialog();

        // keeps the retained dialog from being dismissed when its view is destroyed
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    /**
     * Returns false when no dialog is attached, rather than dereferencing a null dialog.
     */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
    }
}
