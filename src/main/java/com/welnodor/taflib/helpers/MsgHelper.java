package com.welnodor.taflib.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: they are posted to the main looper.
 */
public class MsgHelper
{
	public static void toastFast(Context context, String msg)
	{
		toast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void toastLong(Context context, String msg)
	{
		toast(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastSlow(Context context, String msg)
	{
		toast(context, msg, Toast.LENGTH_LONG);
	}

	public static void toastSlow(Context context, int resId)
	{
		toast(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	private static void toast(final Context context, final String msg, final int duration)
	{
		// A toast must be made on a looper thread, so these calls are posted to the main looper.
		// The toast appears after this method returns, even when it is called on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, msg, duration).show();
			}
		});
	}
}
