/*
 * Collects the stopped apps to show as hibernated on an AsyncTask worker thread, then hands the
 * list to a Listener on the main thread. Stopped user apps come first, then stopped system apps,
 * each group sorted alphabetically and each included only if its flag is enabled. Packages in the
 * exception or persistent lists are then removed.
 */
package com.welnodor.technology.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.technology.App;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadHibernatedAppsTask extends AsyncTask<Void, Void, Void> {
    /**
     * Both default to false, so a task run without calling enableUserApps or enableSystemApps
     * returns an empty list.
     */
    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;

    Handler mHandler;

    Listener mListener;
    /**
     * Filled once by doInBackground; an AsyncTask executes only once, so these lists never need
     * clearing.
     */
    List<String> mHibernatedApps;
    List<String> mExceptionApps;
    List<String> mPersistentApps;

    public ReadHibernatedAppsTask(Handler handler) {
        mHandler = handler;
        mHibernatedApps = new ArrayList<>();
        mExceptionApps = new ArrayList<>();
        mPersistentApps = new ArrayList<>();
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
        void onReadHibernatedAppsCompleted(List<String> hibernatedApps);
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
            List<String> pkgs = SystemUtil.getStoppedUserApps(App.getContext());
            List<String> sorted_names = Util.sortAppsAlpha(pkgs);

            mHibernatedApps.addAll(sorted_names);
        }

        if (mEnableSystemApps) {
            List<String> pkgs = SystemUtil.getStoppedSystemApps(App.getContext());
            List<String> sorted_names = Util.sortAppsAlpha(pkgs);

            mHibernatedApps.addAll(sorted_names);
        }

        // List.remove drops only the first match, so a package present in both groups keeps one
        // copy.
        for (String s : mExceptionApps) {
            mHibernatedApps.remove(s);
        }

        List<AppEntity> persistent = PersistentAppDB.getAll();
        for (AppEntity e : persistent) {
            mHibernatedApps.remove(e.getPackage());
        }

        return null;
    }

    @Override
    public void onPostExecute(final Void input) {
        // Without a listener the result is discarded.
        if (mListener != null) {
            mListener.onReadHibernatedAppsCompleted(mHibernatedApps);
        }
    }
}
