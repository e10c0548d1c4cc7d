/*
 * Polls for the foreground package on a background HandlerThread and forwards each change to
 * RunningAppsManager. The constructor creates the thread through setup, and start runs the first
 * poll on the calling thread. Each poll posts the next one after mWatcherRefreshDelay
 * milliseconds, 500 by default, until stop clears the flag and removes queued polls. On Lollipop
 * and later, the active package is the most recently used entry in the last ten seconds of usage
 * stats; earlier versions read the top activity of the first running task. release stops polling
 * and quits the thread.
 */
package com.welnodor.taflib.managers;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.welnodor.taflib.Gtaf;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RunningAppsWatcher {

    public static String TAG = "RunningAppsWatcher";

    private static int WATCHER_REFRESH_DELAY = 500;

    public class WatcherRunnable implements Runnable {

        boolean mIsRunning = false;
        List<String> mOldActivePackages = new ArrayList<>();

        @Override
        public synchronized void run() {
            if (mIsRunning) {
                /***
                 * This can only be used by apps that have the PACKAGE_USAGE_STATS
                 * permission.
                 ***/
                String launchPackage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    launchPackage = getActivePackage();
                } else
                    launchPackage = getActivePackageCompat();

                // Null or blank results are skipped, and a package is reported only when it
                // differs, after trimming, from the last one reported.
                if (launchPackage != null && launchPackage.trim().isEmpty() == false) {
                    if(mCurrentRunningAppPackage != null && !mCurrentRunningAppPackage.trim().equals(launchPackage.trim())){
                        onNewAppStarted(launchPackage);
                    }
                }

                // The next poll is scheduled even when nothing changed, so polling goes on until
                // stop sets mIsRunning to false.
                mAsyncHandler.postDelayed(this, mWatcherRefreshDelay);
            }
        }

        public synchronized void start() {
            if (mIsRunning) return;
            mIsRunning = true;
            // The first poll runs synchronously on the caller's thread; later polls run on
            // mAsyncHandler's thread.
            run();
        }

        public synchronized void stop() {
            mIsRunning = false;
            mOldActivePackages.clear();
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        /**
         * Returns the first package missing from mOldActivePackages, or an empty string when the
         * input is empty or every package is already there.
         */
        public String getNewPackage(List<String> packages) {
            String result = "";
            for (String pkg : packages) {
                if (!mOldActivePackages.contains(pkg)) {
                    result = pkg;
                    break;
                }
            }
            return result;
        }

        private String getActivePackageCompat() {
            final ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            // Takes the top activity of the first running task as the foreground app.
            final ComponentName componentName = taskInfo.get(0).topActivity;
            return componentName.getPackageName();
        }

        private String getActivePackage() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String activePackage = null;

                UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();

                List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 10, time);
                if (stats != null && stats.size() > 0) {
                    // Keyed by last-used time, so the last key is the newest entry; when two
                    // entries share a time, only the one put last is kept.
                    TreeMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : stats) {
                        mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                    }
                    if (!mySortedMap.isEmpty()) {
                        activePackage = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                    }
                }

                return activePackage;
            }
            return null;
        }
    }

    private Context mContext;
    private Handler mAsyncHandler;
    private HandlerThread mThread;
    private WatcherRunnable mWatcher;
    private boolean mIsSetup = false;
    long mWatcherRefreshDelay;
    /**
     * Starts empty, so the first non-blank package seen by a poll is reported.
     */
    private String mCurrentRunningAppPackage = "";

    private static class Loader {
        private static final RunningAppsWatcher INSTANCE = new RunningAppsWatcher();
    }

    public static RunningAppsWatcher i() {
        return Loader.INSTANCE;
    }

    private RunningAppsWatcher() {
        mContext = Gtaf.getContext();
        mWatcher = new WatcherRunnable();

        mWatcherRefreshDelay = WATCHER_REFRESH_DELAY;

        setup();
    }

    public void setWatcherRefreshDelay(long delay) {
        mWatcherRefreshDelay = delay;
    }

    public void setup() {
        // The guard keeps a single thread across repeated calls; after release, setup creates a
        // fresh thread.
        if (mIsSetup == false) {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
            mIsSetup = true;
        }
    }

    public void release() {
        if (mIsSetup) {
            stop();
            mThread.quitSafely();
            mIsSetup = false;
        }
    }

    public void start() {
        mWatcher.start();
    }

    public void stop() {
        mAsyncHandler.removeCallbacksAndMessages(null);
        mWatcher.stop();
    }

    public boolean isRunning() {
        return mIsSetup ? mWatcher.isRunning() : false;
    }

    private void onNewAppStarted(String app){
        mCurrentRunningAppPackage = app;
        // RunningAppsManager ignores this update unless it has been started.
        RunningAppsManager.i().updateCurrentRunningApp(app);
    }

    public interface LaunchAppListener {
        void onLaunchApp(String pkg);
    }
}
