package com.welnodor.Androtech;

import android.accessibilityservice.AccessibilityService;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs UiTasks one after the other on the Settings app's screens. Each stage's screen is shown,
 * and the accessibility events that the service hands on (onAccessibilityEvent) make the stage's
 * actions work on the window. Everything runs on the main looper.
 */
public class UiTaskManager {

    public static String TAG = "UiTaskManager";

    /**
     * A stage that has not done its job this long after its screen was shown gets it shown again.
     */
    static final long STAGE_TIMEOUT = 5000;
    /**
     * A task whose screens were shown again this many times and still time out fails.
     */
    static final int MAX_RESHOWS = 2;
    static String SETTINGS_PACKAGE = "com.android.settings";

    public interface TaskListener {
        void onTasksCompleted(boolean success, List<UiTask> tasks);

        /**
         * progress is the share of the tasks done, from 0 to 1.
         */
        void onTaskCompleted(String taskId, float progress, boolean success);

        /**
         * Another app's window (an app lock) came up in place of the expected screen.
         */
        void onAppLockDetected(String appLockPackage);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Set<String> mIgnoredApps = new HashSet<>();
    private List<UiTask> mTasks = new ArrayList<>();
    private AccessibilityService mService;
    private TaskListener mListener;
    private boolean mContinueTaskChainOnError = false;
    private boolean mRunning = false;
    private boolean mSuccess;
    private int mTaskIndex;
    /**
     * Set once the current stage's window has come up. Until then, content changes come from the
     * screen before it and are not acted on.
     */
    private boolean mStageShown;
    private int mReshows;
    private boolean mAppLockReported;

    private Runnable mStageTimeout = new Runnable() {
        @Override
        public void run() {
            onStageTimeout();
        }
    };

    public synchronized boolean isRunning() {
        return mRunning;
    }

    /**
     * With true, a failed task is reported and the next one runs; with false, the chain ends there.
     */
    public synchronized void setContinueTaskChainOnError(boolean continueTaskChainOnError) {
        mContinueTaskChainOnError = continueTaskChainOnError;
    }

    /**
     * A task for this package is never run, and its windows are not taken for an app lock.
     */
    public synchronized void addIgnoredApp(String pkg) {
        mIgnoredApps.add(pkg);
    }

    public synchronized void execute(List<UiTask> tasks, AccessibilityService service, TaskListener listener) {
        LogHelper.log(TAG, "execute " + tasks.size());
        stop();
        mTasks = new ArrayList<>();
        for (UiTask task : tasks) {
            if (!mIgnoredApps.contains(task.getId())) {
                mTasks.add(task);
            }
        }
        mService = service;
        mListener = listener;
        mSuccess = true;
        mTaskIndex = -1;
        mRunning = true;
        startNextTask();
    }

    /**
     * Ends the run without telling the listener.
     */
    public synchronized void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mStageTimeout);
    }

    public synchronized void release() {
        stop();
        mTasks = new ArrayList<>();
        mService = null;
        mListener = null;
    }

    /**
     * Called by the accessibility service with each event while UI tasking is on.
     */
    public synchronized void onAccessibilityEvent(AccessibilityEvent event) {
        if (!mRunning) {
            return;
        }
        int type = event.getEventType();
        if (type != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && type != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return;
        }
        String pkg = String.valueOf(event.getPackageName());
        if (!SETTINGS_PACKAGE.equals(pkg)) {
            // The window of an ignored app is the app's own overlay; any other one stands in front
            // of the screen. It is reported once per task, and the stage keeps waiting.
            if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && !mIgnoredApps.contains(pkg) && !mAppLockReported) {
                LogHelper.log(TAG, "onAppLockDetected " + pkg);
                mAppLockReported = true;
                mListener.onAppLockDetected(pkg);
            }
            return;
        }
        if (type == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            mStageShown = true;
        }
        if (!mStageShown) {
            return;
        }

        UiTask task = mTasks.get(mTaskIndex);
        TResult result = task.getCurrentStage().execute();
        if (result.mCode == TResult.SUCCESS) {
            if (task.moveToNextStage()) {
                showStage(task);
            } else {
                completeTask(true);
            }
        } else if (result.mCode == TResult.SKIP_TASK) {
            completeTask(false);
        }
    }

    private void startNextTask() {
        mTaskIndex++;
        if (mTaskIndex >= mTasks.size()) {
            finish();
            return;
        }
        UiTask task = mTasks.get(mTaskIndex);
        LogHelper.log(TAG, "startTask " + task.getId());
        task.start(mService);
        mReshows = 0;
        mAppLockReported = false;
        showStage(task);
    }

    private void showStage(UiTask task) {
        mStageShown = false;
        task.getCurrentStage().showUi();
        mHandler.postDelayed(mStageTimeout, STAGE_TIMEOUT);
    }

    private synchronized void onStageTimeout() {
        if (!mRunning) {
            return;
        }
        if (mReshows >= MAX_RESHOWS) {
            completeTask(false);
            return;
        }
        mReshows++;
        UiTask task = mTasks.get(mTaskIndex);
        LogHelper.log(TAG, "reshowUi " + task.getId());
        mStageShown = false;
        task.getCurrentStage().reshowUi();
        mHandler.postDelayed(mStageTimeout, STAGE_TIMEOUT);
    }

    private void completeTask(boolean success) {
        mHandler.removeCallbacks(mStageTimeout);
        UiTask task = mTasks.get(mTaskIndex);
        if (!success) {
            mSuccess = false;
        }
        float progress = (float) (mTaskIndex + 1) / mTasks.size();
        LogHelper.log(TAG, "onTaskCompleted " + task.getId() + " " + progress + " " + success);
        mListener.onTaskCompleted(task.getId(), progress, success);
        // The listener may have stopped the run.
        if (!mRunning) {
            return;
        }
        if (success || mContinueTaskChainOnError) {
            startNextTask();
        } else {
            finish();
        }
    }

    private void finish() {
        stop();
        LogHelper.log(TAG, "onTasksCompleted " + mSuccess);
        mListener.onTasksCompleted(mSuccess, mTasks);
    }
}
