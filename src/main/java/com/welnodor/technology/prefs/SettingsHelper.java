/*
 * Stores the app's settings and flags as typed key/value pairs through a multi-process preferences
 * base class, in the store named by getSharedPreferencesName. Code reaches one shared, lazily
 * created instance through i(). The constructor registers a value type for many keys before any
 * read or write. Each setting has a getter that supplies its own fallback while the key is absent,
 * and a setter that writes through put. loadDefaultPrefs writes a full set of starting values, and
 * a few getters derive their result instead of returning the stored value directly.
 */
package com.welnodor.technology.prefs;

import android.content.Context;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.BasePrefsHelperMultiProcess;
import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.LocaleHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.utils.FeatureUtil;

import java.util.Arrays;

import stylistapp.killapps.appclosestopper.R;

public class SettingsHelper extends BasePrefsHelperMultiProcess {

    /**
     * Not final, so any code can reassign it, and getSharedPreferencesName reads it on every call.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";
    /**
     * These key strings are the persisted entry names; renaming one leaves values saved under the
     * old string unreachable through these accessors.
     */
    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_CLOSE_USER_APPS = "prefCloseUserApps";
    public static String KEY_PREF_CLOSE_SYSTEM_APPS = "prefCloseSystemApps";
    public static String KEY_PREF_CLOSE_ALL = "prefCloseAll";
    public static String KEY_PREF_ACTIVATE_SERVER = "prefActivateServer";
    public static String KEY_PREF_SHOW_NOTIFICATION = "prefShowNotification";
    public static String KEY_PREF_AUTOMATIC_ACTION = "prefAutomaticAction";
    public static String KEY_PREF_AUTOMATIC_ACTION_CATEGORY = "prefCatAutoHibernation";
    public static String KEY_PREF_AUTO_HIBERNATION_THROTTLE = "prefAutoHibernationThrottle";
    public static String KEY_PREF_LAST_AUTO_HIBERNATION_TIME = "prefLastAutoHibernationTime";
    public static String KEY_PREF_THEME = "prefTheme";
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST = "preAddNewAppsToCustomList";
    public static String KEY_PREF_DB_INITIALIZED = "prefDbInitialized";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_SERVER_RUNNING = "prefServerRunning";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_SAVED_SCREEN_TIMEOUT = "prefSavedScreenTimeout";
    public static String KEY_PREF_SLEEP_SHORTCUT_ACQUIRED_ADMIN_PERM = "prefSleepShortcutAcquiredAdminPerm";
    public static String KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE = "prefSuggestedAlternativeScreenOffMode";
    public static String KEY_PREF_LOCK_SETTINGS_REQUESTED = "prefLockSettingsRequested";
    public static String KEY_PREF_EXPAND_SELECTION_LIST = "prefExpandSelectionList";
    public static String KEY_PREF_EXPAND_LAUNCHED_LIST = "prefExpandLaunchedList";
    public static String KEY_PREF_EXPAND_HIBERNATED_LIST = "prefExpandHibernatedList";
    public static String KEY_PREF_EXPAND_PERSISTENT_LIST = "prefExpandPersistentList";
    public static String KEY_PREF_SHOW_CLOSING_FAILURE_LIST = "prefShowClosingFailureList";
    public static String KEY_PREF_SHOW_PROGRESS_WINDOW = "prefShowProgressWindow2";

    public static String KEY_PREF_BACKUP = "prefBackup";
    public static String KEY_PREF_RESTORE = "prefRestore";

    /**
     * Marker stored under KEY_PREF_FIRST_TIME once the first run is over; getFirstTime compares
     * the stored int against it, so any other value, including the absent-key default 0, reads as
     * a first run.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;//for setFirstTime function
    /**
     * Shared instance, created on the first call to i().
     */
    private static SettingsHelper sInstance;
    public static String TAG = "SettingsHelper";


    /**
     * Builds the instance from the application context on first use; the class lock stops two
     * threads from each creating one. The constructor is public, so callers can still make
     * separate instances.
     */
    public static SettingsHelper i() {
        synchronized (SettingsHelper.class) {
            if (sInstance == null) {
                sInstance = new SettingsHelper(App.getContext());
            }
            return sInstance;
        }
    }


    /**
     * Registers the value type of each key listed here with the base class; keys not listed, such
     * as the version code and first-time flags, are still read and written through the typed get
     * and put calls.
     */
    public SettingsHelper(Context context) {
        super(context);
        setPrefType(KEY_PREF_ACTION_CONSUMED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LANGUAGE, TYPE_STRING);
        setPrefType(KEY_PREF_THEME, TYPE_STRING);
        setPrefType(KEY_PREF_FIRST_TIME_START_SERVER, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_SYSTEM_APPS, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_USER_APPS, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_CLOSE_ALL, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_NOTIFICATION, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_AUTOMATIC_ACTION, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SLEEP_SHORTCUT_ACQUIRED_ADMIN_PERM, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SAVED_SCREEN_TIMEOUT, TYPE_INT);
        setPrefType(KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_LOCK_SETTINGS_REQUESTED, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_AUTO_HIBERNATION_THROTTLE, TYPE_STRING);
        setPrefType(KEY_PREF_LAST_AUTO_HIBERNATION_TIME, TYPE_STRING);
        setPrefType(KEY_PREF_EXPAND_SELECTION_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_LAUNCHED_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_HIBERNATED_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_EXPAND_PERSISTENT_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, TYPE_BOOLEAN);
        setPrefType(KEY_PREF_SHOW_PROGRESS_WINDOW, TYPE_BOOLEAN);
    }


    /**
     * Gives the base class the store name, read from the static field on each call.
     */
    @Override
    public String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }


    /**
     * Overwrites every setting named below with its starting value, marking the first run as done
     * and recording the installed version code. Action-consumed flags, the UI first-time flag, the
     * first-time-start flag and the upgrade flag are not touched.
     */
    public void loadDefaultPrefs() {
        LogHelper.log(TAG, "loadDefaultPrefs");

        DisplayHelper.getScreenSize(mContext);

        // Passing false stores the NOT_FIRST_TIME_SIGNATURE marker, so getFirstTime returns false
        // from then on.
        setFirstTime(false);
        setVersionCode(AppHelper.getVersionCode(mContext));
        // Saves the filtered device language, so one missing from the supported list is stored as
        // en.
        setLanguage(getDefaultLanguage());
        setTheme(DefaultPrefs.THEME);
        setServerActivated(false);
        setCloseUserApps(true);
        setCloseSystemApps(false);
        setCloseAll(true);
        setDbInitialized(false);
        setShowNotification(false);
        setAutomaticAction(false);
        setAddNewAppsToCustomList(false);
        setServerRunning(false);
        // -1 matches getSavedScreenTimeout's fallback for an absent key.
        setSavedScreenTimeout(-1);
        setSuggestedAlternativeScreenOffMode(false);
        setLockSettingsRequested(false);
        setAutoHibernationThrottle(AutoHibernationThrottleValues.NO_DELAY);
        // 0 matches getLastAutoHibernationTime's fallback.
        setLastAutoHibernationTime(0);
        setExpandHibernatedList(true);
        setExpandRunningList(true);
        setExpandPersistentList(false);
        setExpandSelectionList(true);
        setShowProgressWindow(true);
        setShowClosingFailureList(true);
    }

    /**
     * Keeps the device language only if it appears in the app's supported language values array,
     * otherwise returns en. For example, a device language absent from that array yields en, while
     * a listed one comes back unchanged.
     */
    public String getDefaultLanguage() {
        String language = LocaleHelper.getLanguage();
        if (!Arrays.asList(mContext.getResources().getStringArray(R.array.prefLanguageValues)).contains(language))
            language = "en";
        return language;
    }

    public boolean getShowClosingFailureList() {
        return getBoolean(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, true);
    }

    public void setShowClosingFailureList(boolean value) {
        put(KEY_PREF_SHOW_CLOSING_FAILURE_LIST, value);
    }

    /**
     * On Android Go devices this returns false whatever is stored; elsewhere it returns the stored
     * value, true when unset.
     */
    public boolean getShowProgressWindow() {
        if (FeatureUtil.isAndroidGo()) {
            return false;
        }
        return getBoolean(KEY_PREF_SHOW_PROGRESS_WINDOW, true);
    }

    public void setShowProgressWindow(boolean value) {
        put(KEY_PREF_SHOW_PROGRESS_WINDOW, value);
    }

    public boolean getExpandPersistentList() {
        return getBoolean(KEY_PREF_EXPAND_PERSISTENT_LIST, true);
    }

    public void setExpandPersistentList(boolean value) {
        put(KEY_PREF_EXPAND_PERSISTENT_LIST, value);
    }

    public boolean getExpandHibernatedList() {
        return getBoolean(KEY_PREF_EXPAND_HIBERNATED_LIST, true);
    }

    public void setExpandHibernatedList(boolean value) {
        put(KEY_PREF_EXPAND_HIBERNATED_LIST, value);
    }

    public boolean getExpandRunningList() {
        return getBoolean(KEY_PREF_EXPAND_LAUNCHED_LIST, true);
    }

    public void setExpandRunningList(boolean value) {
        put(KEY_PREF_EXPAND_LAUNCHED_LIST, value);
    }

    public boolean getExpandSelectionList() {
        return getBoolean(KEY_PREF_EXPAND_SELECTION_LIST, true);
    }

    public void setExpandSelectionList(boolean value) {
        put(KEY_PREF_EXPAND_SELECTION_LIST, value);
    }

    /**
     * Written with put(long) and read back with getLong; 0 when never set.
     */
    public long getLastAutoHibernationTime() {
        return getLong(KEY_PREF_LAST_AUTO_HIBERNATION_TIME, 0);
    }

    public void setLastAutoHibernationTime(long value) {
        put(KEY_PREF_LAST_AUTO_HIBERNATION_TIME, value);
    }

    /**
     * Falls back to AutoHibernationThrottleValues.NO_DELAY, the same value loadDefaultPrefs
     * writes.
     */
    public String getAutoHibernationThrottle() {
        return getString(KEY_PREF_AUTO_HIBERNATION_THROTTLE, AutoHibernationThrottleValues.NO_DELAY);
    }

    public void setAutoHibernationThrottle(String value) {
        put(KEY_PREF_AUTO_HIBERNATION_THROTTLE, value);
    }

    public boolean getLockSettingsRequested() {
        return getBoolean(KEY_PREF_LOCK_SETTINGS_REQUESTED, false);
    }

    public void setLockSettingsRequested(boolean value) {
        put(KEY_PREF_LOCK_SETTINGS_REQUESTED, value);
    }

    /**
     * -1 when no value has been saved.
     */
    public int getSavedScreenTimeout() {
        return getInt(KEY_PREF_SAVED_SCREEN_TIMEOUT, -1);
    }

    public void setSavedScreenTimeout(int value) {
        put(KEY_PREF_SAVED_SCREEN_TIMEOUT, value);
    }

    public void setSuggestedAlternativeScreenOffMode(boolean value) {
        put(KEY_PREF_SUGGESTED_ALTERNATIVE_SCREEN_OFF_MODE, value);
    }

    public boolean getAddNewAppsToCustomList() {
        return getBoolean(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST, false);
    }

    public void setAddNewAppsToCustomList(boolean value) {
        put(KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST, value);
    }

    public boolean getAutomaticAction() {
        return getBoolean(KEY_PREF_AUTOMATIC_ACTION, false);
    }

    public void setAutomaticAction(boolean value) {
        put(KEY_PREF_AUTOMATIC_ACTION, value);
    }

    public boolean getShowNotification() {
        return getBoolean(KEY_PREF_SHOW_NOTIFICATION, false);
    }

    public void setShowNotification(boolean value) {
        put(KEY_PREF_SHOW_NOTIFICATION, value);
    }

    // indicates that the database is initialized
    public boolean getDbInitialized() {
        return getBoolean(KEY_PREF_DB_INITIALIZED, false);
    }

    public void setDbInitialized(boolean value) {
        put(KEY_PREF_DB_INITIALIZED, value);
    }

    /**
     * True when unset, the same value loadDefaultPrefs writes.
     */
    public boolean getCloseAll() {
        return getBoolean(KEY_PREF_CLOSE_ALL, true);
    }

    public void setCloseAll(boolean value) {
        put(KEY_PREF_CLOSE_ALL, value);
    }

    public boolean getServerActivated() {
        return getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
    }

    public void setServerActivated(boolean value) {
        put(KEY_PREF_ACTIVATE_SERVER, value);
    }

    public boolean getServerRunning() {
        return getBoolean(KEY_PREF_SERVER_RUNNING, false);
    }

    public void setServerRunning(boolean value) {
        put(KEY_PREF_SERVER_RUNNING, value);
    }

    /**
     * True when unset; loadDefaultPrefs also writes true.
     */
    public boolean getCloseUserApps() {
        return getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseUserApps(boolean value) {
        put(KEY_PREF_CLOSE_USER_APPS, value);
    }

    /**
     * False when unset; loadDefaultPrefs also writes false.
     */
    public boolean getCloseSystemApps() {
        return getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, false);
    }

    public void setCloseSystemApps(boolean value) {
        put(KEY_PREF_CLOSE_SYSTEM_APPS, value);
    }

    /**
     * True until something sets it, since loadDefaultPrefs leaves this key alone.
     */
    public boolean getFirstTimeStart() {
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public void setFirstTimeStart(boolean value) {
        put(KEY_PREF_FIRST_TIME_START_SERVER, value);
    }

    /**
     * 0 when unset; loadDefaultPrefs writes the installed version code from AppHelper.
     */
    public int getVersionCode() {
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }

    public void setVersionCode(int value) {
        put(KEY_PREF_VERSION_CODE, value);
    }

    /**
     * True until set; loadDefaultPrefs does not write this key.
     */
    public boolean getUiFirstTime() {
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public void setUiFirstTime(boolean value) {
        put(KEY_PREF_UI_FIRST_TIME, value);
    }

    /**
     * False when unset; loadDefaultPrefs does not write this key.
     */
    public boolean getIsAppUpgraded() {
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean value) {
        put(KEY_PREF_APP_UPGRADED, value);
    }

    /**
     * True unless the stored int is exactly the marker: an absent key reads 0, giving true, and
     * after setFirstTime(false) it reads 777, giving false.
     */
    public boolean getFirstTime() {
        return getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE;
    }

    /**
     * Stores an int rather than a boolean: true writes 0 and false writes the marker.
     */
    public void setFirstTime(boolean value) {
        put(KEY_PREF_FIRST_TIME, value ? 0 : NOT_FIRST_TIME_SIGNATURE);
    }

    //whether an action has been consumed, stored per action id
    public boolean getActionConsumed(int actionId) {
        // The action id is turned into its decimal string, so id 5 becomes "5", and passed along
        // with the action-consumed key, whose type the constructor registers as boolean; false
        // when unset.
        return getBoolean("" + actionId, KEY_PREF_ACTION_CONSUMED, false);
    }

    /**
     * Uses the same id-to-string conversion as getActionConsumed, so both calls address the same
     * entry.
     */
    public void setActionConsumed(int actionId, boolean value) {
        put("" + actionId, KEY_PREF_ACTION_CONSUMED, value);
    }

    /**
     * Falls back to DefaultPrefs.THEME, the value loadDefaultPrefs writes.
     */
    public String getTheme() {
        return getString(KEY_PREF_THEME, DefaultPrefs.THEME);
    }

    public void setTheme(String value) {
        put(KEY_PREF_THEME, value);
    }

    /**
     * Falls back to the raw device language, without the supported-list check that
     * getDefaultLanguage applies.
     */
    public String getLanguage() {
        return getString(KEY_PREF_LANGUAGE, LocaleHelper.getLanguage());
    }

    public void setLanguage(String value) {
        put(KEY_PREF_LANGUAGE, value);
    }


}
