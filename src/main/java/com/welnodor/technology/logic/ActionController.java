/*
 * Runs one close-apps pass at a time through ActionManager and reports its end to ServerManager.
 * start checks the running flag, the screen lock and the start conditions, then asks ActionManager
 * for a CloseAppsAction. It hands that action to a background thread, which waits for completion,
 * clears the flag and releases the manager. mRunning and mCloseAction are shared with that thread:
 * start and the thread's cleanup both lock on the controller, while cancel and stop only clear the
 * flag and forward to the manager.
 */
package com.welnodor.technology.logic;

import android.content.Context;
import android.os.HandlerThread;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.logic.actions.ActionManager;
import com.welnodor.technology.logic.actions.CloseAppsAction;
import com.welnodor.technology.utils.Util;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActionController {

    public static String TAG = "ActionController";
    ActionManager mActionManager;
    CloseAppsAction mCloseAction;

    private Context mContext = App.getContext();
    private HandlerThread mThread;
    /**
     * True from the moment start accepts a pass until its watcher thread, cancel or stop clears
     * it.
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);

    public ActionController() {
        LogHelper.log(TAG, "onCreate");
        mActionManager = new ActionManager();
    }

    public void dimScreen() {
        // Does nothing when no pass is active, since mCloseAction is null before the first start
        // and after each cleanup.
        if (mCloseAction != null) {
            mCloseAction.getWaitScreen().dim();
            mCloseAction.getWaitScreen().updateOverlayOnUi();
        }
    }

    public void undimScreen() {
        if (mCloseAction != null) {
            mCloseAction.getWaitScreen().undim();
            mCloseAction.getWaitScreen().updateOverlayOnUi();
        }
    }

    public boolean isRunning() {
        return mRunning.get();
    }

    public void cancel() {
        LogHelper.log(TAG, "cancel");
        mRunning.set(false);
        mActionManager.cancel();
    }

    public void stop() {
        LogHelper.log(TAG, "stop");
        mRunning.set(false);
        mActionManager.stopActions();
    }

    public boolean start(boolean deep, boolean then_sleep) {
        return start(null, deep, then_sleep);
    }

    public boolean start(List<String> packages, boolean deep) {
        return start(packages, deep, false);
    }

    public boolean start(boolean deep) {
        return start(null, deep, false);
    }

    /**
     * Returns false only when the screen is locked. It returns true both when a pass is already
     * running and when start conditions fail, so true does not mean a new pass began.
     */
    public synchronized boolean start(List<String> packages, boolean deep, final boolean then_sleep) {
        LogHelper.log(TAG, "start " + mRunning.get());

        if (mRunning.get()) {
            // close already running
            return true;
        }

        if (Util.isScreenLocked()) {
            LogHelper.log(TAG, "Screen locked ! ");
            return false;
        }

        if (!ServerManager.hasStartConditions()) {
            return true;
        }

        mRunning.set(true);

        try {
            // If closeApps throws, the error is logged and mCloseAction keeps its previous value.
            // When that value is null, the watcher skips the wait, clears the flag at once and
            // calls stopActions or stopThenSleep.
            mCloseAction = mActionManager.closeApps(packages, then_sleep, deep);
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        // Waits off the calling thread so start returns at once. The watcher keeps its own pass,
        // and leaves the state alone once a pass started after a stop or cancel has replaced it.
        final CloseAppsAction closeAction = mCloseAction;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // wait while running and not cancelled
                if (mRunning.get() && closeAction != null) {
                    closeAction.waitForCompletion();
                }
                synchronized (ActionController.this) {
                    if (mCloseAction != closeAction) return;
                    mRunning.set(false);
                    mActionManager.release();

                    // A cancelled action routes to cancelActions; otherwise then_sleep picks
                    // stopThenSleep over stopActions.
                    if (mCloseAction != null && mCloseAction.isCancelled()) {
                        ServerManager.cancelActions();
                    } else {
                        if (then_sleep) {
                            ServerManager.stopThenSleep();
                        } else {
                            ServerManager.stopActions();
                        }
                    }

                    mCloseAction = null;
                }
                // Runs after the lock is released, so a new start is not held up by it.
                System.gc();
            }
        }).start();

        return true;
    }

}
