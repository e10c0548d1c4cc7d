/*
 * Stand-in for net.grandcentrix.tray.core.OnTrayPreferenceChangeListener (see TrayPreferences).
 */
package net.grandcentrix.tray.core;

import java.util.Collection;

public interface OnTrayPreferenceChangeListener {
    void onTrayPreferenceChanged(Collection<TrayItem> items);
}
