package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

public class AppHelper
{
	public static String TAG = "AppHelper";

	/**
	 * The app's label, also used as the name of its storage folder.
	 */
	public static String getAppName(Context context)
	{
		return PackageHelper.getAppLabel(context);
	}

	/**
	 * 0 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * A null context counts as a release build.
	 */
	public static boolean isDebug(Context context)
	{
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static void postOnUi(Context context, Runnable runnable)
	{
		new Handler(context.getMainLooper()).post(runnable);
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			LogHelper.logx(e);
			return null;
		}
	}
}
