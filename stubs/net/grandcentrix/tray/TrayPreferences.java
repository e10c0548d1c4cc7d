/*
 * Stand-in for net.grandcentrix.tray's TrayPreferences, which no registry serves. It is written
 * here from its callers (BasePrefsHelperMultiProcess, LogReporter) and holds only what they use.
 * Like Tray it keeps every value as a string, here in one SharedPreferences file per module
 * ("tray_<module>"); unlike Tray it has no content provider, so the values are shared between the
 * threads of one process, not between processes.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TrayPreferences {

    private final SharedPreferences mPrefs;

    /**
     * SharedPreferences keeps its listeners weakly, so the wrappers are held here.
     */
    private final List<SharedPreferences.OnSharedPreferenceChangeListener> mChangeListeners = new ArrayList<>();

    public TrayPreferences(Context context, String module, int version) {
        this(context, module, version, TrayStorage.Type.USER);
    }

    /**
     * Calls onCreate once, the first time the module is created on this device.
     */
    public TrayPreferences(Context context, String module, int version, TrayStorage.Type type) {
        mPrefs = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
        SharedPreferences versions = context.getSharedPreferences("tray_versions", Context.MODE_PRIVATE);
        // Only the first version is kept. A later one calls nothing here, while Tray calls
        // onUpgrade or onDowngrade.
        if (!versions.contains(module)) {
            versions.edit().putInt(module, version).commit();
            onCreate(version);
        }
    }

    protected void onCreate(int initialVersion) {
    }

    /**
     * The listener hears of every changed key, on the main thread.
     */
    public void registerOnTrayPreferenceChangeListener(final OnTrayPreferenceChangeListener listener) {
        SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                listener.onTrayPreferenceChanged(Collections.singletonList(new TrayItem(key, prefs.getString(key, null))));
            }
        };
        mChangeListeners.add(changeListener);
        mPrefs.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public Collection<TrayItem> getAll() {
        List<TrayItem> items = new ArrayList<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            items.add(new TrayItem(entry.getKey(), (String) entry.getValue()));
        }
        return items;
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    /**
     * A missing key gives null here, while Tray's getString(key) throws ItemNotFoundException.
     */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * A missing key throws NumberFormatException here, not Tray's ItemNotFoundException.
     */
    public int getInt(String key) {
        return Integer.parseInt(getString(key));
    }

    public int getInt(String key, int defaultValue) {
        return contains(key) ? getInt(key) : defaultValue;
    }

    public long getLong(String key) {
        return Long.parseLong(getString(key));
    }

    public long getLong(String key, long defaultValue) {
        return contains(key) ? getLong(key) : defaultValue;
    }

    public float getFloat(String key) {
        return Float.parseFloat(getString(key));
    }

    public float getFloat(String key, float defaultValue) {
        return contains(key) ? getFloat(key) : defaultValue;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return contains(key) ? getBoolean(key) : defaultValue;
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).commit();
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }
}
