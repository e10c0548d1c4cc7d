/*
 * Dismisses a dialog only when it is non-null and showing, and skips it when its base context is
 * an activity that is finishing; exceptions are logged rather than thrown.
 */
package com.welnodor.taflib.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper
{
	public static void dismissDialog(Dialog dialog)
	{
		if (dialog != null)
			if (dialog.isShowing())
				try
				{
					// A dialog context that is not a ContextWrapper throws ClassCastException
					// here, which the catch logs.
					Context dialogContext = ((ContextWrapper) dialog.getContext()).getBaseContext();
					if (dialogContext instanceof AppCompatActivity)
					{
						if (!((AppCompatActivity) dialogContext).isFinishing())
						{
							dialog.dismiss();
						}
					} else
					{
						dialog.dismiss();
					}
				} catch (Exception e)
				{
					LogHelper.logx(e);
				}
	}
}
