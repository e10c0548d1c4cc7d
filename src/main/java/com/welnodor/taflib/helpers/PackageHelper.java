package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class PackageHelper
{
	public static String TAG = "PackageHelper";

	public static String getAppLabel(Context context)
	{
		return getAppLabel(context, context.getPackageName());
	}

	/**
	 * An empty string when the package is not installed.
	 */
	public static String getAppLabel(Context context, String pkg)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			// getApplicationInfo throws NameNotFoundException for a package that is not installed.
			return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
		} catch (PackageManager.NameNotFoundException e)
		{
			return "";
		}
	}

	/**
	 * Null when the package is not installed.
	 */
	public static Drawable getAppIcon(Context context, String pkg)
	{
		try
		{
			// The same NameNotFoundException case as getAppLabel, returned here as null.
			return context.getPackageManager().getApplicationIcon(pkg);
		} catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static boolean isPackageInstalled(Context context, String pkg)
	{
		try
		{
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * 0 when the package is not installed.
	 */
	public static long getAppFirstInstallTime(Context context, String pkg)
	{
		try
		{
			// Milliseconds since the epoch, so 0 cannot be mistaken for a real install time.
			return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	/**
	 * The packages of the installed home screens.
	 */
	public static List<String> getLauncherApps(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<String> pkgs = new ArrayList<>();
		// Every activity that handles HOME is included, not only the default one, so a package
		// with several such activities appears more than once.
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0))
		{
			pkgs.add(info.activityInfo.packageName);
		}
		return pkgs;
	}

	public static boolean isLauncher(Context context, String pkg)
	{
		// Queries the package manager again on every call.
		return getLauncherApps(context).contains(pkg);
	}

	/**
	 * True when the package has an activity the launcher can start.
	 */
	public static boolean isLaunchable(Context context, String pkg)
	{
		// The same test that launchApp in IntentHelper uses before starting an app.
		return context.getPackageManager().getLaunchIntentForPackage(pkg) != null;
	}
}
