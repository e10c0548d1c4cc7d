package com.welnodor.technology.tasker.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against extras another app sends: reading a value of a class this app does not have
 * (or one that fails to unparcel) throws, so every value is read once here and the extras are
 * dropped when one fails. Afterwards the caller reads nothing or only readable values.
 */
public final class BundleScrubber
{
	/**
	 * Drops all the intent's extras when one of them cannot be read.
	 */
	public static void scrub(final Intent intent)
	{
		// A null intent has nothing to scrub.
		if (null == intent) return;

		// getExtras() returns a copy, so the intent's own extras are replaced.
		if (scrub(intent.getExtras()))
		{
			// All extras go, not just the failing one, so no partly read set survives.
			intent.replaceExtras((Bundle) null);
		}
	}

	/**
	 * @return true when the bundle held an unreadable value and was cleared.
	 */
	@SuppressWarnings("deprecation")
	public static boolean scrub(final Bundle bundle)
	{
		// Null reports false, because nothing was cleared.
		if (null == bundle) return false;

		try
		{
			// Values may unparcel lazily, on first get, so each one is read.
			for (final String key : bundle.keySet())
			{
				bundle.get(key);
			}
		}
		catch (final Exception e)
		{
			// Any failure clears every key.
			bundle.clear();
			return true;
		}
		return false;
	}
}
