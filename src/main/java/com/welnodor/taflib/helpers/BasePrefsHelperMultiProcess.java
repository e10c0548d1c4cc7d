/*
 * Wraps a Tray multi-process preference store named by getSharedPreferencesName, with typed
 * getters and change-only setters for plain keys and for "tag:subtag" composite keys. init starts
 * a background HandlerThread, creates the store and registers a store listener on that thread.
 * Each change the store reports goes through notifyListeners to the registered PrefsListeners,
 * each call posted to the same thread, unless its key has been disabled. setPrefType records a
 * type per key, which importPref, migrate and exportPrefs use to copy values to and from ordinary
 * SharedPreferences. Static and instance helpers fill ListPreference entries and set preference
 * summaries from stored values.
 */
package com.welnodor.taflib.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.preference.SeekBarPreference;

import com.welnodor.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;
import net.grandcentrix.tray.core.TrayStorage;

public abstract class BasePrefsHelperMultiProcess {

    /**
     * Log tag used when migrate logs each legacy key.
     */
    public static String TAG = "BasePrefsHelperMultiProcess";

    /**
     * Type codes stored per key by setPrefType and matched in importPref and exportPrefs; they are
     * boxed but compared after unboxing to int, so the numeric values decide the match.
     */
    public static Integer TYPE_INT = 0;
    public static Integer TYPE_LONG = 1;
    public static Integer TYPE_FLOAT = 2;
    public static Integer TYPE_STRING = 3;
    public static Integer TYPE_BOOLEAN = 4;

    protected Context mContext;
    protected TrayPreferencesImpl mPrefs;

    /**
     * Guarded by synchronizing on the list itself in add, remove and notify.
     */
    private WeakArrayList<PrefsListener> mPrefsListeners;
    /**
     * Keys whose changes notifyListeners drops; a synchronized list because it is read while
     * changes are dispatched and written by enable and disable calls from any thread.
     */
    private List<String> mDisabledCallbackKeys;

    /**
     * Maps a key to one of the TYPE_ codes; only keys present here are copied by importPref and
     * exportPrefs. It is a plain HashMap with no synchronization.
     */
    private HashMap<String, Integer> mPrefKeys = new HashMap<>();

    /**
     * Handler on mThread's looper; volatile so threads posting to it see the instance assigned by
     * startThreads.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    /**
     * Does not call init; a subclass using it must set mContext and then call init before other
     * methods, since most of them read mPrefs, mAsyncHandler or the listener lists.
     */
    protected BasePrefsHelperMultiProcess() {}

    /**
     * Order matters: startThreads must run first because the handler is used at the end. The
     * listener field is already set by the instance initializer when the registration is posted.
     * Registration runs later on the background thread, so changes made right after init returns
     * may not reach listeners.
     */
    public void init() {
        startThreads();

        mPrefs = new TrayPreferencesImpl(mContext, getSharedPreferencesName(), 1);

        mPrefsListeners = new WeakArrayList<>();
        mDisabledCallbackKeys = Collections.synchronizedList(new ArrayList<String>());

        mAsyncHandler.post(new Runnable() {
            @Override
            public void run() {
                mPrefs.registerOnTrayPreferenceChangeListener(mOnTrayPreferenceChangeListener);
            }
        });
    }

    /**
     * Every changed item's key is passed on, so listeners hear about each key of a change batch.
     */
    OnTrayPreferenceChangeListener mOnTrayPreferenceChangeListener = new OnTrayPreferenceChangeListener() {
        @Override
        public void onTrayPreferenceChanged(Collection<TrayItem> items) {
            // Each item yields one notifyListeners call in the collection's order, so a key
            // appearing twice in a batch is announced twice.
            Iterator<TrayItem> iterator = items.iterator();
            while(iterator.hasNext()) {
                String key = iterator.next().key();
                notifyListeners(key);
            }
        }
    };

    /**
     * Store subclass created with module version 1 by init; it forwards the store's onCreate to
     * the outer onCreate hook after the library's own handling.
     */
    class TrayPreferencesImpl extends TrayPreferences {

        public TrayPreferencesImpl(Context context, String moduleName,
                                   int moduleVersion) {
            super(context, moduleName, moduleVersion);
        }

        public TrayPreferencesImpl(Context context, String moduleName,
                                   int moduleVersion, TrayStorage.Type storageType) {
            super(context, moduleName, moduleVersion, storageType);
        }

        @Override
        public void onCreate(int initialVersion) {
            super.onCreate(initialVersion);

            BasePrefsHelperMultiProcess.this.onCreate(initialVersion);
        }
    }

    public void initialize() {
        // hook for initialization code in subclasses
    }

    /**
     * If the store calls this while being constructed in init, mPrefsListeners and
     * mDisabledCallbackKeys are still null at that point, so overrides should not rely on them.
     */
    public void onCreate(int initialVersion) {
        // hook for subclasses, called when the underlying preferences are created
    }

    /**
     * Undoes disableCallbackForKey; since disable never adds a key twice, one call re-enables it.
     * An unknown key is a no-op.
     */
    public void enableCallbackForKey(String key) {
        if(mDisabledCallbackKeys.contains(key)) {
            mDisabledCallbackKeys.remove(key);
        }
    }

    /**
     * Stops notifyListeners from dispatching changes of this key until enableCallbackForKey is
     * called; the value itself is still written to the store.
     */
    public void disableCallbackForKey(String key) {
        if(!mDisabledCallbackKeys.contains(key)) {
            mDisabledCallbackKeys.add(key);
        }
    }

    /**
     * Keeps the application context so a helper that outlives an activity does not keep that
     * activity referenced, then runs init.
     */
    public BasePrefsHelperMultiProcess(Context ctx) {
        mContext = ctx.getApplicationContext();
        init();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Must be called for a key before importPref, migrate or exportPrefs can copy it; a later call
     * replaces the type.
     */
    public void setPrefType(String key, Integer type) {
        mPrefKeys.put(key, type);
    }

    /**
     * Keys without a registered type are skipped silently. A key missing from sharedPrefs imports
     * the default false, 0 or "". Any failure, such as a stored value of another type causing a
     * ClassCastException, is logged and swallowed.
     */
    public void importPref(String key, SharedPreferences sharedPrefs) {
        try {
            if(mPrefKeys.containsKey(key)) {
                int type = mPrefKeys.get(key);
                if(type == TYPE_BOOLEAN) {
                    this.put(key, sharedPrefs.getBoolean(key, false));
                } else if(type == TYPE_INT) {
                    this.put(key, sharedPrefs.getInt(key, 0));
                } else if(type == TYPE_FLOAT) {
                    this.put(key, sharedPrefs.getFloat(key, 0));
                } else if(type == TYPE_LONG) {
                    this.put(key, sharedPrefs.getLong(key, 0));
                } else if(type == TYPE_STRING) {
                    this.put(key, sharedPrefs.getString(key, ""));
                } else {
                    throw new Exception("Unknown oref type");
                }
            }
        } catch(Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * Copies each stored key that has a registered type into sharedPrefs, reading the value from
     * the store by that type; unregistered keys are skipped. Each key gets its own editor and a
     * synchronous commit, and the first exception stops the loop and is logged.
     */
    public void exportPrefs(SharedPreferences sharedPrefs) {
        try {
            Collection<TrayItem> prefs = mPrefs.getAll();
            for(TrayItem pref : prefs) {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                if(mPrefKeys.containsKey(pref.key())) {
                    int type = mPrefKeys.get(pref.key());
                    if(type == TYPE_BOOLEAN) {
                        editor.putBoolean(pref.key(), mPrefs.getBoolean(pref.key()));
                    } else if (type == TYPE_INT) {
                        editor.putInt(pref.key(), mPrefs.getInt(pref.key()));
                    } else if (type == TYPE_FLOAT) {
                        editor.putFloat(pref.key(), mPrefs.getFloat(pref.key()));
                    } else if (type == TYPE_LONG) {
                        editor.putLong(pref.key(), mPrefs.getLong(pref.key()));
                    } else if (type == TYPE_STRING) {
                        editor.putString(pref.key(), mPrefs.getString(pref.key()));
                    }
                    editor.commit();
                }
            }
        } catch(Exception e){
            LogHelper.logx(e);
        }
    }

    /**
     * Appends marker to the display entry of every value found in proItems, e.g. entry "Dark"
     * becomes "Dark PRO" when marker is "PRO". Entries and values must have the same length and
     * be in matching order.
     */
    public static void markItemsAsPro(ListPreference listpref, String[] entries, String[] values, List<String> proItems, String marker) {

        ArrayList<String> entriesList = new ArrayList<String>(Arrays.asList(entries));
        ArrayList<String> valuesList = new ArrayList<String>(Arrays.asList(values));

        // Append the marker to the entries whose values are pro items
        for(int i = 0; i < valuesList.size(); ++i) {
            String entry = entriesList.get(i);
            if(proItems.contains(valuesList.get(i))) {
                // it's a Pro feature
                entriesList.set(i, entry + " " + marker);
            }
        }

        listpref.setEntries(entriesList.toArray(new String[1]));
        listpref.setEntryValues(valuesList.toArray(new String[1]));

    }

    /**
     * Drops every value found in toRemove together with the entry at the same position, e.g.
     * entries [A, B, C], values [a, b, c] and toRemove [b] leave [A, C] and [a, c].
     */
    public static void removeListPrefItems(ListPreference listpref, String[] entries, String[] values, List<String> toRemove) {

        ArrayList<String> entriesList = new ArrayList<String>(Arrays.asList(entries));
        ArrayList<String> valuesList = new ArrayList<String>(Arrays.asList(values));

        Iterator<String> valuesIterator = valuesList.iterator();
        while(valuesIterator.hasNext() ) {
            String value = valuesIterator.next();
            if(toRemove.contains(value)) {
                // The entry is removed at the value's index before the iterator removes the value,
                // so both lists shrink at the same position and stay aligned.
                entriesList.remove(valuesList.indexOf(value));
                valuesIterator.remove();
            }
        }

        listpref.setEntries(entriesList.toArray(new String[1]));
        listpref.setEntryValues(valuesList.toArray(new String[1]));

    }

    /**
     * Reads the legacy private SharedPreferences file of the same name and imports each key
     * through importPref, so setPrefType must already be set for every key to keep. Each key is
     * logged, and keys without a type are skipped.
     */
    public void migrate() {

        SharedPreferences oldPrefs = mContext.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
        Map<String, ?> prefsMap = oldPrefs.getAll();

        Set<String> oldPrefsKeys = prefsMap.keySet();

        for(String key : oldPrefsKeys) {
            LogHelper.log(TAG, key);
            importPref(key, oldPrefs);
        }
    }

    /**
     * Names both the store module and the legacy SharedPreferences file read by migrate.
     */
    public abstract String getSharedPreferencesName();

    public String getName() {
        return getSharedPreferencesName();
    }

    public TrayPreferences getSharedPreferences() {
        return mPrefs;
    }

    /**
     * Composite keys are built as tag + ":" + subtag everywhere in this class, e.g. ("color",
     * "bg") becomes "color:bg".
     */
    public boolean contains(String tag, String subtag) {
        return mPrefs.contains(tag + ":" + subtag);
    }

    public boolean contains(String tag) {
        return mPrefs.contains(tag);
    }

    /**
     * Returns the text after "tag:" for each key starting with "tag:", e.g. tag "a" with key "a:b"
     * gives "b"; a key equal to tag or like "ab:x" is not a sub-tag of "a".
     */
    public List<String> getSubTags(String tag) {
        List<String> subtags = new ArrayList<>();
        // The store's items are copied into a list before scanning, and items with a null key are
        // skipped.
        List<TrayItem> prefs = new ArrayList<>(mPrefs.getAll());
        for(TrayItem pref : prefs) {
            if(pref.key() != null) {
                if(pref.key().startsWith(tag + ":")) {
                    subtags.add(pref.key().substring((tag.length() + 1)));
                }
            }
        }

        return subtags;
    }

    public int getInt(String tag, int defaultValue) {
        return mPrefs.getInt(tag, defaultValue);
    }

    /**
     * Writes only when the key is absent or holds a different value, so putting the current value
     * again causes no store write. The 0 default never affects the comparison because contains was
     * checked first.
     */
    public void put(String tag, int value) {
        if (!contains(tag) || getInt(tag, 0) != value)
            mPrefs.put(tag, value);
    }

    public int getInt(String tag, String subtag, int defaultValue) {
        return mPrefs.getInt(tag + ":" + subtag, defaultValue);
    }

    public void put(String tag, String subtag, int value) {
        String final_tag = tag + ":" + subtag;
        if (!contains(final_tag) || getInt(final_tag, 0) != value)
            mPrefs.put(final_tag, value);
    }

    public long getLong(String tag, String subtag, long defaultValue) {
        return mPrefs.getLong(tag + ":" + subtag, defaultValue);
    }

    public void put(String tag, String subtag, long value) {
        String final_tag = tag + ":" + subtag;
        if (!contains(final_tag) || getLong(final_tag, 0) != value)
            mPrefs.put(final_tag, value);
    }

    public long getLong(String tag, long defaultValue) {
        return mPrefs.getLong(tag, defaultValue);
    }

    public void put(String tag, long value) {
        if (!contains(tag) || getLong(tag, 0) != value)
            mPrefs.put(tag, value);
    }

    public float getFloat(String tag, float defaultValue) {
        return mPrefs.getFloat(tag, defaultValue);
    }

    /**
     * NaN never equals itself, so putting NaN always writes even when NaN is already stored.
     */
    public void put(String tag, float value) {
        if (!contains(tag) || getFloat(tag, 0) != value)
            mPrefs.put(tag, value);
    }

    public float getFloat(String tag, String subtag, float defaultValue) {
        return mPrefs.getFloat(tag + ":" + subtag, defaultValue);
    }

    public void put(String tag, String subtag, float value) {
        String final_tag = tag + ":" + subtag;
        if (!contains(final_tag) || getFloat(final_tag, 0) != value)
            mPrefs.put(final_tag, value);
    }

    public boolean getBoolean(String tag, boolean defaultValue) {
        return mPrefs.getBoolean(tag, defaultValue);
    }

    public void put(String tag, boolean value) {
        if (!contains(tag) || getBoolean(tag, false) != value)
            mPrefs.put(tag, value);
    }

    public boolean getBoolean(String tag, String subtag, boolean defaultValue) {
        return mPrefs.getBoolean(tag + ":" + subtag, defaultValue);
    }

    public void put(String tag, String subtag, boolean value) {
        String final_tag = tag + ":" + subtag;
        if (!contains(final_tag) || getBoolean(final_tag, false) != value)
            mPrefs.put(final_tag, value);
    }

    public String getString(String tag, String defaultValue) {
        return mPrefs.getString(tag, defaultValue);
    }

    /**
     * The null check guards equals when the key is stored with a null value. A null argument
     * differs from any non-null stored string, so it gets written.
     */
    public void put(String tag, String value) {

        if (!contains(tag) ||
                getString(tag, "") == null ||
                !(getString(tag, "").equals(value))) {
            mPrefs.put(tag, value);
        }

    }

    public String getString(String tag, String subtag, String defaultValue) {
        return mPrefs.getString(tag + ":" + subtag, defaultValue);
    }

    public void put(String tag, String subtag, String value) {
        String final_tag = tag + ":" + subtag;
        if (!contains(final_tag) ||
                getString(final_tag, "") == null ||
                !(getString(final_tag, "").equals(value))) {
            mPrefs.put(final_tag, value);
        }
    }

    @Override
    public String toString() {
        // Builds one "key : value" line per stored item after a header naming the store.
        String rep = "Shared preferences (" + getSharedPreferencesName() + ")\n";
        Collection<TrayItem> prefs = mPrefs.getAll();
        for(TrayItem pref : prefs) {
            rep += pref.key() + " : " + pref.value() + "\n";
        }

        return rep;
    }

    /**
     * Sets the change listener on a preference and triggers it immediately with the
     * preference's current value from the default shared preferences.
     * Used in Settings classes.
     */
    public void bindPreferenceToChangeListener(
            Preference preference,
            Preference.OnPreferenceChangeListener listener) {
        preference.setOnPreferenceChangeListener(listener);

        // Reads the default SharedPreferences, not this helper's store; a checkbox missing there
        // is reported as true, and any other preference as its stored string or "".
        if(preference instanceof CheckBoxPreference) {

            // Trigger the listener immediately with the preference's
            // current value.

            listener.onPreferenceChange(preference, PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getBoolean(preference.getKey(), true)
            );

        } else {

            // Trigger the listener immediately with the preference's
            // current value.

            listener.onPreferenceChange(preference, PreferenceManager
                            .getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), "")
            );
        }
    }

    /**
     * Sets the summary from this helper's store: an edit-text shows the stored string, and a list
     * shows the entry label matching the stored value, or no summary when nothing matches. Other
     * preference types are left unchanged, and the result is always true.
     */
    public boolean updatePreferenceSummary(Context ctx, Preference preference, String key) {
        if(preference instanceof EditTextPreference) {
            preference.setSummary(mPrefs.getString(key, ""));
        } else if(preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            String stringValue = mPrefs.getString(key, "");
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
                /*
                 * Set the summary to reflect the new value.
                 */
            String summary = index >= 0
                    ? (String) listPreference.getEntries()[index] : null;
            preference.setSummary(summary);
        }

        return true;
    }

    /**
     * Same as the framework variant but for androidx preferences, plus seek bars, whose summary is
     * value over maximum, e.g. a stored 30 with max 100 gives "30/100".
     */
    public boolean updatePreferenceSummary(Context ctx, androidx.preference.Preference preference, String key) {
        if(preference instanceof androidx.preference.EditTextPreference) {
            preference.setSummary(mPrefs.getString(key, ""));
        } else if(preference instanceof androidx.preference.ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list.
            String stringValue = mPrefs.getString(key, "");
            androidx.preference.ListPreference listPreference = (androidx.preference.ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
                /*
                 * Set the summary to reflect the new value.
                 */
            String summary = index >= 0
                    ? (String) listPreference.getEntries()[index] : null;
            preference.setSummary(summary);
        } else if(preference instanceof SeekBarPreference) {
            int seekBarValue = mPrefs.getInt(key, 0);
            SeekBarPreference seekBarPreference = (SeekBarPreference) preference;

            String summary = seekBarValue + "/" + seekBarPreference.getMax();
            preference.setSummary(summary);
        }

        return true;
    }

    /**
     * The thread must be started before getLooper, which gives a looper only for a running thread.
     * Registration and every listener dispatch run on this one thread, so callbacks arrive in
     * posting order.
     */
    private void startThreads() {
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
    }

    /**
     * Registration and removal lock the list so they cannot interleave with the iteration in
     * notifyListeners.
     */
    public void addPrefsListener(PrefsListener prefsListener) {
        synchronized (mPrefsListeners) {
            mPrefsListeners.addUnique(prefsListener);
        }
    }

    public void removePrefsListener(PrefsListener prefsListener) {
        synchronized (mPrefsListeners) {
            mPrefsListeners.remove(prefsListener);
        }
    }

    /**
     * For an enabled key, posts one call per listener to the background handler, so onPrefChanged
     * runs on that thread after this method returns. The listeners are those present while the
     * lock is held, and a listener removed later may still receive calls already posted.
     */
    public void notifyListeners(final String key) {

        if(!mDisabledCallbackKeys.contains(key)) {
            synchronized (mPrefsListeners) {
                for(final PrefsListener prefsListener : mPrefsListeners) {
                    mAsyncHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            prefsListener.onPrefChanged(key);
                        }
                    });
                }
            }
        }
    }

    /**
     * Receives the changed key from notifyListeners, including composite keys in "tag:subtag"
     * form.
     */
    public interface PrefsListener {
        public void onPrefChanged(String key);
    }
}
