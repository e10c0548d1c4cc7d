package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Every activity is started as a new task, since the callers may hold a non-Activity context.
 */
public class IntentHelper
{
	/**
	 * An address without a scheme, such as "www.example.com", is opened as https.
	 */
	public static void openURL(Context context, String url)
	{
		// An address that already has a scheme, such as http or mailto, is kept as it is.
		if (Uri.parse(url).getScheme() == null)
			url = "https://" + url;
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showAppInfoPage(Context context, String pkg)
	{
		// The "package:" URI selects which app's details page opens.
		start(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg)));
	}

	/**
	 * Does nothing for a package that has no launcher activity.
	 */
	public static void launchApp(Context context, String pkg)
	{
		// Null when the package is missing or has no launcher activity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent != null)
			start(context, intent);
	}

	public static void openAccessibilitySettings(Context context)
	{
		start(context, new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
	}

	private static void start(Context context, Intent intent)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
