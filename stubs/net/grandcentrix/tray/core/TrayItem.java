/*
 * Stand-in for net.grandcentrix.tray.core.TrayItem (see TrayPreferences): one stored key and its
 * value as a string.
 */
package net.grandcentrix.tray.core;

public class TrayItem {

    private final String mKey;
    private final String mValue;

    public TrayItem(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String key() {
        return mKey;
    }

    public String value() {
        return mValue;
    }
}
