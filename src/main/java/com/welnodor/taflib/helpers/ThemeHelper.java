package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

public class ThemeHelper
{
	/**
	 * The resource (e.g. a style) that a theme attribute points to, or 0.
	 */
	public static int getResourceId(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		// Passing true follows references to the final resource. An attribute the theme lacks
		// leaves resourceId at 0.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.resourceId;
	}

	/**
	 * The colour that a theme attribute gives, or 0.
	 */
	public static int getColor(Context context, int attr)
	{
		TypedArray a = context.obtainStyledAttributes(new int[]{attr});
		int color = a.getColor(0, 0);
		// The TypedArray must be recycled exactly once, after the value has been read.
		a.recycle();
		return color;
	}
}
