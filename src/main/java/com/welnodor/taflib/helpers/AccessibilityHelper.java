/*
 * Checks whether a given accessibility service class is enabled, and sends the user to the system
 * accessibility settings. It then shows a long toast telling them to enable or disable this app's
 * service there, the text being a string resource formatted with the app label.
 */
package com.welnodor.taflib.helpers;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

import stylistapp.killapps.appclosestopper.R;

public class AccessibilityHelper
{
	public static String TAG = "AccessibilityHelper";

	/**
	 * Matches by full class name only, not by package, so any enabled service with that class name counts.
	 * Any exception, such as a null manager or resolve info, yields false.
	 */
	public static boolean isAccessibilityServiceEnabled(
			Context context, Class<?> accessibilityService)
	{
		try
		{
			AccessibilityManager accessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// TYPES_ALL_MASK has every bit set, so enabled services of all feedback types are
			// returned.
			List<AccessibilityServiceInfo> enabledServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK);

			for (AccessibilityServiceInfo enabledService : enabledServices)
			{
				ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
				if (accessibilityService.getName().equals(enabledServiceInfo.name))
					return true;
			}
		} catch (Exception exp)
		{
			LogHelper.logx(exp);
		}

		return false;
	}

	public static void openAccessibilitySettingsForEnable(Context context)
	{
		// The toast is raised after settings is started, so the hint shows while the user is on
		// that screen.
		IntentHelper.openAccessibilitySettings(context);
		alertEnableHere(context);
	}


	public static void openAccessibilitySettingsForDisable(Context context)
	{
		IntentHelper.openAccessibilitySettings(context);
		alertDisableHere(context);
	}

	public static void alertEnableHere(Context context)
	{
		// The resource string takes the app label as its format argument, naming the entry the
		// user must switch.
		MsgHelper.toastSlow(
				context,
				ResHelper.getResString(context, R.string.taf_accessibility_enableServiceHere, PackageHelper.getAppLabel(context)));
	}

	public static void alertDisableHere(Context context)
	{
		MsgHelper.toastSlow(
				context,
				ResHelper.getResString(context, R.string.taf_accessibility_disableServiceHere, PackageHelper.getAppLabel(context)));
	}
}
