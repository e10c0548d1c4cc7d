package com.welnodor.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.welnodor.taflib.helpers.LogHelper;

/**
 * Dialog fragment that is not brought back after its activity is recreated: what it was built
 * with (factories, listeners) is not saved, so a restored instance closes itself.
 */
public class UnrestorableDialogFragment extends DialogFragment {

    public static String TAG = "UnrestorableDialogFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Non-null only when the system recreates the fragment, for example after rotation. The
        // allowing-state-loss variant avoids throwing when state has already been saved.
        if (savedInstanceState != null) {
            LogHelper.log(TAG, "restored, dismissing");
            dismissAllowingStateLoss();
        }
    }

    /**
     * False when no dialog has been created yet or it has been dismissed.
     */
    public boolean isShowing() {
        // Reads the fragment's dialog, which is null before onCreateDialog has run.
        return getDialog() != null && getDialog().isShowing();
    }
}
