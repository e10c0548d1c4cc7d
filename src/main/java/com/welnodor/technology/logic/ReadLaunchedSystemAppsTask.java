/*
 * Loads the system apps from SystemUtil.getSystemApps and sorts them alphabetically on a worker
 * thread. The list then reaches the listener on the main thread through onPostExecute.
 */
package com.welnodor.technology.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.welnodor.technology.App;
import com.welnodor.technology.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ReadLaunchedSystemAppsTask extends AsyncTask<Void, Void, List<String>> {

    Handler mHandler;
    Listener mListener;
    int mAppCount = 0;

    public ReadLaunchedSystemAppsTask(Handler handler) {
        mHandler = handler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onReadLaunchedAppsCompleted(List<String> apps);
    }

    @Override
    public List<String> doInBackground(Void... args) {

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }

        List<String> pkgs = new ArrayList<>();
        // The sorted names are added to a fresh ArrayList, so the returned list is a mutable list
        // made by this task.
        pkgs.addAll(Util.sortAppsAlpha(SystemUtil.getSystemApps(App.getContext(), false)));
        mAppCount = pkgs.size();

        return pkgs;
    }

    @Override
    public void onPostExecute(final List<String> input) {
        // A null listener leaves the result unused.
        if (mListener != null) {
            mListener.onReadLaunchedAppsCompleted(input);
        }
    }
}
