/*
 * Holds the string constants for auto-hibernation throttle delays, from one minute up to one day,
 * plus an entry for no delay.
 */
package com.welnodor.technology.prefs;

public interface AutoHibernationThrottleValues
{
	String _1_MIN = "1min";
	String _5_MIN = "5min";
	String _15_MIN = "15min";
	String _30_MIN = "30min";
	String _1_HOUR = "1hour";
	String _3_HOURS = "3hours";
	String _6_HOURS = "6hours";
	String _12_HOURS = "12hours";
	String _1_DAY = "1day";
	String NO_DELAY = "noDelay";
}
