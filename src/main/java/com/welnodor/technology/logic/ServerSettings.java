/*
 * Singleton preferences store, in the file named by SHARED_PREFERENCES_NAME, that caches for each
 * package whether it counts as an essential process. SystemUtil.getSystemApps checks findProcess
 * first and only computes and stores the flag with setEssentialProcess when no entry exists yet;
 * otherwise it reads isEssentialProcess.
 */
package com.welnodor.technology.logic;

import android.content.Context;

import com.welnodor.taflib.helpers.BasePrefsHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;

public class ServerSettings extends BasePrefsHelper {
    public static String TAG = ServerSettings.class.getSimpleName();
    private static ServerSettings sInstance;

    /**
     * Lazily created singleton tied to the application context.
     */
    public static ServerSettings i() {
        synchronized (ServerSettings.class) {
            if (sInstance == null)
                sInstance = new ServerSettings(App.getContext());

            return sInstance;
        }
    }


    public ServerSettings(Context context) {
        super(context);
    }

    public static String SHARED_PREFERENCES_NAME = "serverPrefs";
    public static String KEY_PREF_IS_ESSENTIAL_PROCESS = "prefIsEssentialProcess";


    @Override
    public String getSharedPreferencesName() {
        return SHARED_PREFERENCES_NAME;
    }

    public void loadDefaultPrefs() {
        LogHelper.log(TAG, "loadDefaultPrefs");
    }

    /**
     * True when an entry exists for this package under KEY_PREF_IS_ESSENTIAL_PROCESS, whatever its
     * stored value.
     */
    public boolean findProcess(String key){
        return contains(KEY_PREF_IS_ESSENTIAL_PROCESS, key);
    }

    //Essential process is a system app whose icon is the default app icon
    public boolean isEssentialProcess(String key){
        // Returns false for a package with no stored entry.
        return getBoolean(KEY_PREF_IS_ESSENTIAL_PROCESS, key, false);
    }

    public void setEssentialProcess(String process, boolean isEssential){
        put(KEY_PREF_IS_ESSENTIAL_PROCESS, process, isEssential);
    }

}
