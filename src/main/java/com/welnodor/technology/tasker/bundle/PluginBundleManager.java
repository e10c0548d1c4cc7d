package com.welnodor.technology.tasker.bundle;

import android.content.Context;
import android.os.Bundle;

/**
 * The plug-in bundle that the host stores and hands back on fire: the chosen action, as an int
 * under the key EditActivity and FireReceiver read.
 */
public final class PluginBundleManager
{
	public static final String BUNDLE_EXTRA_INT_ACTION = "com.welnodor.technology.extra.INT_ACTION";

	// Neither is 0, the value getInt gives for a missing key.
	public static final int ACTION_HIBERNATE = 1;
	public static final int ACTION_HIBERNATE_AND_SLEEP = 2;

	/**
	 * Valid only with the action key holding one of the two actions.
	 */
	public static boolean isBundleValid(final Bundle bundle)
	{
		// containsKey comes first because a missing key would read as 0, which is no action.
		if (null == bundle || !bundle.containsKey(BUNDLE_EXTRA_INT_ACTION)) return false;

		// A value of another type under the key also reads as 0 and fails.
		final int action = bundle.getInt(BUNDLE_EXTRA_INT_ACTION, 0);
		return action == ACTION_HIBERNATE || action == ACTION_HIBERNATE_AND_SLEEP;
	}

	public static Bundle generateBundle(final Context context, final int action)
	{
		final Bundle result = new Bundle();
		// action is stored as given. isBundleValid rejects anything but 1 or 2.
		result.putInt(BUNDLE_EXTRA_INT_ACTION, action);
		return result;
	}
}
