package com.welnodor.technology.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.welnodor.Androtech.UiTaskManager;
import com.welnodor.taflib.helpers.LogHelper;

/**
 * The app's accessibility service. While UI tasking is on, it hands every event to the
 * UiTaskManager, whose tasks read and click the active window through it.
 */
public class AppAccessibilityService340 extends AccessibilityService {

    public static String TAG = "AppAccessibilityService340";

    private static AppAccessibilityService340 sInstance;
    private static UiTaskManager sUiTaskManager;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // Set only once the service is connected, so i() is null before that and after unbind.
        sInstance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        // Cleared in both onUnbind and onDestroy, whichever runs first.
        sInstance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        sInstance = null;
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Copied once, so the check and the call see the same manager even if tasking is disabled
        // in between.
        UiTaskManager manager = sUiTaskManager;
        if (manager != null) {
            manager.onAccessibilityEvent(event);
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * The connected instance, or null.
     */
    public static AppAccessibilityService340 i() {
        return sInstance;
    }

    public static boolean isValid() {
        return sInstance != null;
    }

    public static void enableUiTasking(UiTaskManager manager) {
        // Static, so the manager stays set across service reconnects until disableUiTasking is
        // called.
        sUiTaskManager = manager;
    }

    public static void disableUiTasking() {
        sUiTaskManager = null;
    }

    public static boolean performBackAction() {
        AppAccessibilityService340 service = sInstance;
        // False when no service is connected or the system does not perform the action.
        return service != null && service.performGlobalAction(GLOBAL_ACTION_BACK);
    }

    public static boolean performHomeAction() {
        AppAccessibilityService340 service = sInstance;
        return service != null && service.performGlobalAction(GLOBAL_ACTION_HOME);
    }
}
