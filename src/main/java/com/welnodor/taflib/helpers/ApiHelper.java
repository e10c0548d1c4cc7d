/*
 * Answers platform-version questions by comparing Build.VERSION.SDK_INT with named API levels. The
 * Marshmallow check also counts preview builds of the next release, read from PREVIEW_SDK_INT
 * through reflection.
 */
package com.welnodor.taflib.helpers;

import android.os.Build;

import java.lang.reflect.Field;

public class ApiHelper
{
	public static boolean appsWatcherNeedsAccessibility()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
	}


	/**
	 * True only on API 23, a subset of the devices where appsWatcherNeedsAccessibility is true.
	 */
	public static boolean appsWatcherMayNeedAccessibility()
	{
		return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
	}

	public static boolean isFromLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isFromMarshmallow()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return true;
		} else
		{
			return isMPreview();
		}
	}

	public static boolean isFromKitkat()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	private static boolean isMPreview()
	{
		// Below API 22 no preview is reported, whatever the build says.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			return false;
		} else
		{
			try
			{
				// The field is looked up by reflection, so a missing field or denied access falls
				// through to false.
				Field previewSDKInt = Build.VERSION.class.getField("PREVIEW_SDK_INT");
				if (previewSDKInt.getInt(null) > 0)
				{
					return true;
				}
			}
			catch (IllegalAccessException e)
			{
				// pass
			}
			catch (NoSuchFieldException e)
			{
				// pass
			}

			return false;
		}
	}

	public static boolean isFrom24()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
