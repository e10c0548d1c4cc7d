package com.welnodor.taflib.helpers;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.welnodor.taflib.types.Size;

public class DisplayHelper
{
	public static int dpToPx(Context context, float dp)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static float getDensity(Context context)
	{
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * The size an app window may use, without the system bars.
	 */
	public static Size getScreenSize(Context context)
	{
		Point size = new Point();
		getDisplay(context).getSize(size);
		return new Size(size.x, size.y);
	}

	/**
	 * The whole screen in its current orientation, system bars included.
	 */
	public static Size getScreenRawSize(Context context)
	{
		Point size = new Point();
		getDisplay(context).getRealSize(size);
		return new Size(size.x, size.y);
	}

	/**
	 * The panel's own resolution in its natural orientation; before API 23, the raw size.
	 */
	public static Size getScreenNativeSize(Context context)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Display.Mode mode = getDisplay(context).getMode();
			return new Size(mode.getPhysicalWidth(), mode.getPhysicalHeight());
		}
		return getScreenRawSize(context);
	}

	private static Display getDisplay(Context context)
	{
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}
}
