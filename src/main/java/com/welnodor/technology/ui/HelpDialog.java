/*
 * Builds the help dialog from the dialog_help layout with a Close button. Both closing by that
 * button and cancelling are reported to one optional dismiss listener. setTheme must be called
 * before the dialog is created, because onCreateDialog reads mTheme at that moment.
 */
package com.welnodor.technology.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.welnodor.taflib.ui.PersistingDialogFragment;

import stylistapp.killapps.appclosestopper.R;

public class HelpDialog extends PersistingDialogFragment
{

    /**
     * Stays 0 unless setTheme is called, which leaves the builder to use the activity's default
     * alert dialog theme.
     */
    private int                          mTheme;
	DialogInterface.OnDismissListener mOnDismissListener;

	public void setTheme(int theme)
    {
        mTheme = theme;
    }

	public void setOnDismissListener(DialogInterface.OnDismissListener listener)
	{
		this.mOnDismissListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), mTheme);
		builder.setIcon(R.drawable.ic_help_mini);
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_help, null);

		builder.setView(view);
		builder.setTitle(R.string.uiHelp_dialogTitle);

		builder.setNegativeButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mOnDismissListener != null) mOnDismissListener.onDismiss(dialog);
					}
				});
		return builder.create();
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Cancelling, by back press or an outside touch, skips the Close button handler, so the
		// listener is called here as well.
		if (mOnDismissListener != null) mOnDismissListener.onDismiss(dialog);
	}

}
