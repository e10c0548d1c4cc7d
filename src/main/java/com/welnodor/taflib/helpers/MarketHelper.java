package com.welnodor.taflib.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class MarketHelper
{
	private static String sVendorName;

	public static void setVendorName(String vendorName)
	{
		sVendorName = vendorName;
	}

	/**
	 * Opens this app's page in the store app, or on the store's web site when no store app is
	 * installed.
	 */
	public static void showProductPage(Context context)
	{
		String pkg = context.getPackageName();
		try
		{
			// Only a store app handles the market scheme. With none installed, startActivity
			// throws ActivityNotFoundException, which is caught below.
			start(context, "market://details?id=" + pkg);
		} catch (ActivityNotFoundException e)
		{
			// The web address opens the same page in a browser.
			start(context, "https://play.google.com/store/apps/details?id=" + pkg);
		}
	}

	private static void start(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
