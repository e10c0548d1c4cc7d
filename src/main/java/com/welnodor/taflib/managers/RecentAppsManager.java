/*
 * Keeps an ordered ring of recently foregrounded packages and lets callers step backward and
 * forward through it. After start registers it with RunningAppsManager, each change arrives
 * through onRunningAppChanged. addApp then inserts the package just after the current one and
 * drops the oldest entry when the list fills. getPreviousApp and getNextApp only compute a
 * neighbour, while the move variants also make that neighbour current. Both directions wrap around
 * the ends and step past one launcher entry. start must run first, since it supplies the Context
 * that every package check uses.
 */
package com.welnodor.taflib.managers;

import android.content.Context;

import com.welnodor.taflib.helpers.PackageHelper;

import java.util.ArrayList;

public class RecentAppsManager implements RunningAppsManager.RunningAppsListener {

    public static String TAG = "RecentAppsManager";
    /**
     * With a cap of 8, addApp removes index 0 as soon as the list reaches 8 entries, so at most 7
     * remain after each add.
     */
    private static int RECENT_APPS_LIST_SIZE = 8;

    private Context mContext;
    private int mMaxRecentApps = RECENT_APPS_LIST_SIZE;
    private String mRunningApp;
    private ArrayList<String> mRecentApps;

    public RecentAppsManager() {
        mRecentApps = new ArrayList<>();
        loadDefault();
    }

    public static RecentAppsManager i() {
        return Loader.INSTANCE;
    }

    public void loadDefault() {
        mRunningApp = "";
    }

    public void start(Context context) {
        mContext = context;
        mRecentApps.clear();
        RunningAppsManager.i().addListener(this);
    }

    public void stop() {
        RunningAppsManager.i().removeListener(this);
    }

    public void clear() {
        mRecentApps.clear();
    }

    public String moveToPreviousApp() {
        String pkg = getPreviousApp();
        mRunningApp = pkg;
        return pkg;
    }

    public String getPreviousApp() {
        int pos;

        String pkg = mRunningApp;
        if (mRecentApps.size() > 0) {
            // If the current app is not in the list, indexOf gives -1 and pos becomes -2, which
            // wraps to the last entry.
            int lastAppPos = mRecentApps.indexOf(mRunningApp);
            pos = lastAppPos - 1;

            if (pos < 0) {
                pos = mRecentApps.size() - 1;
            }

            pkg = mRecentApps.get(pos);

            // avoid running launcher
            if (PackageHelper.isLauncher(mContext, pkg)) {
                if (mRecentApps.size() > 1) {
                    pos--;
                    if (pos < 0)
                        pos = mRecentApps.size() - 1;

                    pkg = mRecentApps.get(pos);
                }
            }
        }

        return pkg;
    }

    public String moveToNextApp() {
        String pkg = getNextApp();
        mRunningApp = pkg;
        return pkg;
    }

    public String getNextApp() {
        int pos;

        String pkg = mRunningApp;
        if (mRecentApps.size() > 0) {
            // An unknown current app gives -1, so pos becomes 0 and the first entry is chosen.
            int lastAppPos = mRecentApps.indexOf(mRunningApp);
            pos = lastAppPos + 1;

            if (pos >= mRecentApps.size()) {
                pos = 0;
            }

            pkg = mRecentApps.get(pos);

            // avoid running launcher
            if (PackageHelper.isLauncher(mContext, pkg)) {
                if (mRecentApps.size() > 1) {
                    pos++;
                    if (pos >= mRecentApps.size())
                        pos = 0;

                    pkg = mRecentApps.get(pos);
                }
            }
        }

        return pkg;
    }

    @Override
    public void onRunningAppChanged(String pkg) {
        addApp(pkg);
    }

    private void addApp(String pkg) {
        // Packages that are neither launchable nor a launcher are ignored entirely, and
        // mRunningApp stays unchanged.
        if (!PackageHelper.isLaunchable(mContext, pkg)
            && !PackageHelper.isLauncher(mContext, pkg)) {
            return;
        }

        if (!mRecentApps.contains(pkg)) {
            int runningAppPos;
            // pkg not been added yet
            if (PackageHelper.isLauncher(mContext, mRunningApp)) {
                runningAppPos = mRecentApps.indexOf(getPreviousApp());
            } else {
                runningAppPos = mRecentApps.indexOf(mRunningApp);
            }
            // An indexOf result of -1 becomes 0 here, so a package added with no known current app
            // goes to the front.
            runningAppPos++;
            mRecentApps.add(runningAppPos, pkg);
        }
        if (mRecentApps.size() == mMaxRecentApps) {
            mRecentApps.remove(0);
        }
        mRunningApp = pkg;
    }

    private static class Loader {
        private static final RecentAppsManager INSTANCE = new RecentAppsManager();
    }
}
