/*
 * Reads the stored persistent-app entries on a background thread, keeps those whose package is
 * installed and whose category (system or user) the close settings allow, sorts the package names
 * alphabetically and hands them to the listener on the main thread. The list is filled in
 * doInBackground and read in onPostExecute, which AsyncTask runs after doInBackground has
 * finished, so no other synchronisation is used.
 */
package com.welnodor.technology.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadPersistentAppsTask extends AsyncTask<Void, Void, Void> {
    boolean mEnableSystemApps = false;
    boolean mEnableUserApps = false;

    Handler mHandler;
    Listener mListener;

    List<String> mPersistentApps;

    public ReadPersistentAppsTask(Handler handler) {
        mHandler = handler;
        mPersistentApps = new ArrayList<>();
    }

    public void setListener(ReadPersistentAppsTask.Listener listener) {
        mListener = listener;
    }

    @Override
    public Void doInBackground(Void... params) {
        if (mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());

        List<AppEntity> entities = PersistentAppDB.getAll();

        for (AppEntity entity: entities) {
            if (!PackageHelper.isPackageInstalled(App.getContext(), entity.getPackage()))
                continue;

            // A package is kept only if the close setting for its own category is on: system apps
            // need getCloseSystemApps, every other app needs getCloseUserApps.
            if (SystemUtil.isSystemApp(entity.getPackage()) && !SettingsHelper.i().getCloseSystemApps())
                continue;

            if (!SystemUtil.isSystemApp(entity.getPackage()) && !SettingsHelper.i().getCloseUserApps())
                continue;

            mPersistentApps.add(entity.getPackage());
        }

        Util.sortAppsAlpha(mPersistentApps);
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        if (mListener != null) {
            mListener.onReadPersistentAppsCompleted(mPersistentApps);
        }

    }

    public interface Listener {
        void onReadPersistentAppsCompleted(List<String> persistentApps);
    }
}
