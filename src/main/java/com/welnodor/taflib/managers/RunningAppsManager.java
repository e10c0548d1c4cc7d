/*
 * Tracks which package is in the foreground and broadcasts each change to registered listeners on
 * a private background thread. start creates that HandlerThread and must come before any updates;
 * while stopped, updates are dropped and no notifications are posted. Calling
 * updateCurrentRunningApp with an activity name first posts a validity check to the thread. The
 * package-only variant then records the change and posts a second task that calls every listener
 * with the new package. getRunningApps separately lists recently used or running packages, through
 * UsageStatsManager or ActivityManager depending on the API level.
 */
package com.welnodor.taflib.managers;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.DisplayHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.taflib.types.Size;
import com.welnodor.taflib.types.WeakArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningAppsManager {
    public static String TAG = "RunningAppsManager";

    private static int RECENT_APPS_LIST_SIZE = 8;

    String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";

    private String mCurrentRunningApp;
    private Rect mWindowBounds;

    List<String> mRunningApps;
    private WeakArrayList<RunningAppsListener> mRunningAppsListeners;


    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    /**
     * Set and cleared only in the synchronized start and stop, and checked by the update and
     * notify paths before they do anything.
     */
    protected boolean mStarted = false;

    public static RunningAppsManager getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        private static final RunningAppsManager INSTANCE = new
                RunningAppsManager();
    }

    public static RunningAppsManager i() {
        return Loader.INSTANCE;
    }

    private RunningAppsManager() {
        mRunningAppsListeners = new WeakArrayList<>();
        mRunningApps = new ArrayList<>();
        reset();
    }

    public void reset() {
        mCurrentRunningApp = "";
        // The bounds cover the full screen size reported for the library context; the constructor
        // also calls reset.
        Size size = DisplayHelper.getScreenSize(Gtaf.getContext());
        mWindowBounds = new Rect(0, 0, size.width, size.height);
    }

    public synchronized void start() {
        if (!mStarted) {
            // Because of the mStarted check, repeated start calls keep the existing thread instead
            // of creating another.
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
            mStarted = true;
        }
    }

    public synchronized void stop() {
        if (mStarted) {
            // Stopping drops all listeners, so a listener such as RecentAppsManager must register
            // again after a restart; pending notifications are discarded before the looper quits.
            mRunningAppsListeners.clear();
            mAsyncHandler.removeCallbacksAndMessages(null);
            mThread.getLooper().quitSafely();
            mThread = null;
            mAsyncHandler = null;
            mStarted = false;
        }
    }

    public String getRunningApp() {
        return mCurrentRunningApp;
    }

    public void recallListeners() {
        // Re-sends the current package to every listener even though it has not changed, which
        // lets listeners added later receive the current value.
        onRunningAppChanged(mCurrentRunningApp);
    }

    public void updateCurrentRunningApp(String pkg) {
        if (mStarted) {
            // Repeating the same package is ignored, so listeners hear only about real changes.
            if (!pkg.equals(mCurrentRunningApp)) {
                onRunningAppChanged(pkg);
            }
        } else {
            LogHelper.log(TAG, "not started");
        }
    }

    public void updateCurrentRunningApp(final String packageName, final String activityName) {
        if (!mStarted) return;

        if (!packageName.equals(mCurrentRunningApp)) {
            // The isAllowed check runs on the background thread. The package-only call it makes
            // compares against mCurrentRunningApp again, so a change recorded in the meantime is
            // not reported twice.
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null activity name skips the check. Otherwise the package must be the
                    // system UI, a launcher, or own an activity with that name.
                    if (activityName == null || isAllowed(packageName, activityName)) {
                        RunningAppsManager.i().updateCurrentRunningApp(packageName);
                    }
                }
            });
        }
    }

    public List<String> getRunningApps() {
        LogHelper.log(TAG, "getRunningApps ");

        Context context = Gtaf.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Usage Stats only available since VERSION_CODES.LOLLIPOP
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();

            // Only stats from the last second are requested, and if none come back the previous
            // list is kept rather than cleared.
            List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000, time);

            if (usageStatsList != null && usageStatsList.size() > 0) {
                mRunningApps.clear();
                for (UsageStats usageStats : usageStatsList) {
                    String pkg = usageStats.getPackageName();
                    mRunningApps.add(pkg);
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Below Lollipop, the list holds the package of each running task's top activity, for
            // up to 1000 tasks.
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1000);

            mRunningApps.clear();
            for (ActivityManager.RunningTaskInfo runningTask : runningTasks) {
                mRunningApps.add(runningTask.topActivity.getPackageName());
            }
        }

        // Loại bỏ app hiện tại khỏi danh sách app đang chạy
        mRunningApps.remove(context.getPackageName());
        // Every call returns the same list instance, which the next call refills.
        return mRunningApps;
    }

    private void onRunningAppChanged(String pkg) {
        mCurrentRunningApp = pkg;
        notifyRunningAppStateListeners(pkg);
    }

    private boolean isAllowed(String pkg, String activityName) {
        return pkg.equals(PACKAGE_ANDROID_SYSTEM_UI) ||
                PackageHelper.isLauncher(Gtaf.getContext(), pkg) ||
                tryGetActivity(new ComponentName(pkg, activityName)) != null;
    }

    private ActivityInfo tryGetActivity(ComponentName componentName) {
        try {
            // A component that PackageManager cannot resolve yields null, which isAllowed treats
            // as not allowed.
            return Gtaf.getContext().getPackageManager().getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void addListener(RunningAppsListener listener) {
        mRunningAppsListeners.addUnique(listener);
    }

    public void removeListener(RunningAppsListener listener) {
        mRunningAppsListeners.remove(listener);
    }

    public synchronized void notifyRunningAppStateListeners(final String pkg) {
        if (mStarted) {
            // Listeners are called on the manager's HandlerThread, not the caller's thread, and
            // only while the manager is started.
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Iterator<RunningAppsListener> iterator = mRunningAppsListeners.iterator(); iterator.hasNext();) {
                        RunningAppsListener listener = iterator.next();
                        listener.onRunningAppChanged(pkg);
                    }
                }
            });
        }
    }

    public interface RunningAppsListener {
        void onRunningAppChanged(String pkg);
    }
}
