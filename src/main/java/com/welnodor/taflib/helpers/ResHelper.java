package com.welnodor.taflib.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResHelper
{
	public static int getResColor(Context context, int resId)
	{
		// Throws Resources.NotFoundException for an unknown id.
		return ContextCompat.getColor(context, resId);
	}

	public static Drawable getResDrawable(Context context, int resId)
	{
		return ContextCompat.getDrawable(context, resId);
	}

	/**
	 * Without arguments the string is returned as it is, so a '%' in it stays.
	 */
	public static String getResString(Context context, int resId, Object... args)
	{
		// With arguments, the string is a format string, so a literal '%' in it must be written as
		// "%%".
		return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
	}

	/**
	 * The id of this app's view with the given resource name, or 0.
	 */
	public static int getViewId(Context context, String name)
	{
		// Looked up by name at run time, in this app's own package only.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
