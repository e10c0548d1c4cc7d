/*
 * Collects the running apps that a close pass could target, off the main thread, and passes the
 * list to a Listener on the main thread. Running user apps come first, then running system apps,
 * each sorted alphabetically and each included only if enabled. The result is filtered by the
 * exception list and then by the persistent list.
 */
package com.welnodor.technology.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.technology.App;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedAppsTask extends AsyncTask<Void, Void, Void> {

    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;

    Handler mHandler;

    Listener mListener;
    List<String> mRunningApps;
    List<String> mExceptionApps;

    public ReadLaunchedAppsTask(Handler handler) {
        mHandler = handler;
        mRunningApps = new ArrayList<>();
        mExceptionApps = new ArrayList<>();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void enableUserApps(boolean enable) {
        mEnableUserApps = enable;
    }

    public void enableSystemApps(boolean enable) {
        mEnableSystemApps = enable;
    }

    public interface Listener {
        void onReadRunningAppsCompleted(List<String> apps);
    }

    @Override
    public Void doInBackground(Void... args) {

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<AppEntity> ex_apps = ExceptionAppDB.getAll();
        for (AppEntity app : ex_apps) {
            mExceptionApps.add(app.getPackage());
        }

        if (mEnableUserApps) {
            List<String> pkgs = SystemUtil.getRunningUserApps(App.getContext());
            List<String> sorted_names = Util.sortAppsAlpha(pkgs);
            mRunningApps.addAll(sorted_names);
        }

        if (mEnableSystemApps) {
            List<String> pkgs = SystemUtil.getRunningSystemApps(App.getContext());
            List<String> sorted_names = Util.sortAppsAlpha(pkgs);
            mRunningApps.addAll(sorted_names);
        }

        // When close-all is off, custom-list packages are taken out of the exceptions so they stay
        // listed. For example, with exceptions a and b and custom b, only a is removed from the
        // results.
        if (!App.settings().getCloseAll()) {
            List<AppEntity> custom_apps = CustomAppDB.getAll();
            for (AppEntity app : custom_apps) {
                mExceptionApps.remove(app.getPackage());
            }
        }

        // Only the first occurrence of each exception is removed from the running list.
        for (String s : mExceptionApps) {
            mRunningApps.remove(s);
        }

        // filter persistent apps from visibility
        List<AppEntity> persistent = PersistentAppDB.getAll();
        // Runs after the custom-list step, so a persistent package is dropped even when it is also
        // in the custom list.
        for (AppEntity e : persistent) {
            mRunningApps.remove(e.getPackage());
        }
        return null;
    }

    @Override
    public void onPostExecute(final Void input) {
        if (mListener != null) {
            mListener.onReadRunningAppsCompleted(mRunningApps);
        }
    }
}
