/*
 * Static helpers that show alert dialogs in the app's customDialog theme. Each public entry point
 * posts the dialog building to the main looper, so callers may use it from any thread; exceptions
 * raised before the post are only logged. alert picks a title and an icon from the AlertType and
 * builds on createDialog, replacing createDialog's default OK button with its own.
 */
package com.welnodor.technology.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.App;

import stylistapp.killapps.appclosestopper.R;

public class MsgDialog
{

	enum AlertType
	{
		APP, INFO, WARNING, ERROR, SUCCESS, IMPORTANT
	};


	public static void confirm(final Activity activity, final String message, final Runnable onConfirm)
	{
		try
		{
			// Posting to the main looper lets a background caller show the dialog; the activity is
			// only touched when the runnable runs.
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					String title = activity.getResources().getString(R.string.msg_confirm_title);
					final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getResourceId(activity, R.attr.customDialog));
					builder.setIcon(R.drawable.ic_alert_warning_small);
					builder.setTitle(title);
					builder.setMessage(message);
					// The No button has no listener, so it only closes the dialog and never calls
					// onConfirm.
					builder.setNegativeButton(R.string.no, null);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton)
						{
							if (onConfirm != null) onConfirm.run();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();

				}
			});
		} catch (Exception e)
		{
			LogHelper.logx(e);
		}
	}

	public static void alertError(final Activity activity, final String message)
	{
		alert(AlertType.ERROR, activity, message);
	}

	public static void alertError(final Activity activity, final String message, final String buttonText, final Runnable onConfirm)
	{
		alert(AlertType.ERROR, activity, message, buttonText, onConfirm);
	}

	public static void alertImportant(final Activity activity, final String message)
	{
		alert(AlertType.IMPORTANT, activity, message);
	}

	public static void alertAppMsg(final Activity activity, final String message)
	{
		alert(AlertType.APP, activity, message);
	}


	public static void alert(final AlertType type, final Activity activity, final String message)
	{
		alert(type, activity, message, null, null);
	}

	public static void alert(final AlertType type, final Activity activity, final String message, final String buttonText, final Runnable onConfirm)
	{
		try
		{
			String appLabel = PackageHelper.getAppLabel(App.getContext());
			// Example: ERROR gets the error title and error icon, APP the app label and launcher
			// icon, and IMPORTANT the intro title and info icon. INFO, WARNING and SUCCESS keep
			// the app label and -1.
			int iconResId = -1;

			if (type == AlertType.ERROR)
			{
				appLabel = activity.getResources().getString(R.string.msg_error_title);
				iconResId = R.drawable.ic_alert_error_small;
			} else if (type == AlertType.APP)
			{
				appLabel = PackageHelper.getAppLabel(App.getContext());
				iconResId = R.mipmap.ic_launcher;
			}

			if (type == AlertType.IMPORTANT)
			{
				appLabel = activity.getResources().getString(R.string.msg_intro_title);
				iconResId = R.drawable.ic_alert_info_small;
			}

			// Final copies, so the anonymous Runnable can capture them.
			final String label = appLabel;
			final int fIconResId = iconResId;

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{

					final AlertDialog.Builder builder = createDialog(activity, label, message, fIconResId);
					// Setting the positive button again replaces the OK button that createDialog
					// added. With a null buttonText, the system OK text is used.
					builder.setPositiveButton(buttonText == null ? activity.getString(android.R.string.ok) : buttonText, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, final int whichButton)
						{
							if (onConfirm != null) onConfirm.run();
						}
					});
					final AlertDialog dialog = builder.create();
					dialog.show();

				}
			});
		} catch (Exception e)
		{
			LogHelper.logx(e);
		}
	}



	public static AlertDialog.Builder createDialog(Activity activity, String title, String message, int iconResId)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeHelper.getResourceId(activity, R.attr.customDialog));
		builder.setIcon(iconResId);
		builder.setTitle(title);
		builder.setMessage(message);
		// This default button only closes the dialog. showContributions and showLegalNotices rely
		// on it, while alert replaces it.
		builder.setPositiveButton(R.string.tafDialog_ok, null);
		return builder;
	}
}
