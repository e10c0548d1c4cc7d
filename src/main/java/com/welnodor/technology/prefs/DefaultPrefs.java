/*
 * Holds fallback values for the theme and persistent-notification settings.
 */
package com.welnodor.technology.prefs;

public interface DefaultPrefs
{
	String THEME = "light";
	boolean PERSISTENT_NOTIFICATION = false;
}
