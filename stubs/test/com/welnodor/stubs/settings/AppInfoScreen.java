/*
 * Stand-in for the Settings app's App-info screen, used under Robolectric (see the class comment).
 */
package com.welnodor.stubs.settings;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Settings app's App-info screen and its force-stop confirm dialog, used under
 * Robolectric, where the Settings app can't run. Once made for a connected AccessibilityService,
 * it answers each started ACTION_APPLICATION_DETAILS_SETTINGS for an installed package with that
 * screen: a "Force stop" button, disabled when the package is already stopped (FLAG_STOPPED). Its
 * click opens the dialog, whose OK (android:id/button1) stops the package. Each window is set as
 * the service's active window and announced to it by an event, posted on the main looper as the
 * system would. stubs/test is a test source root because this is built on Robolectric's shadows.
 */
public class AppInfoScreen {

    static final String SETTINGS_PACKAGE = "com.android.settings";
    static final long POLL_MS = 50;

    private final AccessibilityService mService;
    private final PackageManager mPm = RuntimeEnvironment.getApplication().getPackageManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOkLabel = "OK";

    private final Runnable mWatch = new Runnable() {
        @Override
        public void run() {
            // One started intent is taken per POLL_MS tick, whereas the real system opens each
            // screen as it starts.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())) {
                String pkg = intent.getData().getSchemeSpecificPart();
                if (isInstalled(pkg)) {
                    showAppInfo(pkg, AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                }
            }
            mHandler.postDelayed(this, POLL_MS);
        }
    };

    public AppInfoScreen(AccessibilityService service) {
        mService = service;
        mHandler.post(mWatch);
    }

    /**
     * The label of the dialog's OK button, which builds in other languages or by other makers change.
     */
    public void setOkLabel(String label) {
        mOkLabel = label;
    }

    private void showAppInfo(String pkg, int eventType) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        shadowOf(root).addChild(node("android.widget.TextView", pkg, null));
        AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop", null);
        forceStop.setEnabled(!isStopped(pkg));
        shadowOf(forceStop).setOnPerformActionListener((action, args) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                showConfirmDialog(pkg);
            }
            return true;
        });
        shadowOf(root).addChild(forceStop);
        show(root, "com.android.settings.applications.InstalledAppDetailsTop", eventType);
    }

    private void showConfirmDialog(String pkg) {
        AccessibilityNodeInfo root = node("android.widget.FrameLayout", null, null);
        shadowOf(root).addChild(node("android.widget.TextView", "Force stop?", "android:id/alertTitle"));
        // Cancel gets no action listener, so clicking it does nothing in this stub, unlike the
        // real dialog, which closes.
        shadowOf(root).addChild(node("android.widget.Button", "Cancel", "android:id/button2"));
        AccessibilityNodeInfo ok = node("android.widget.Button", mOkLabel, "android:id/button1");
        shadowOf(ok).setOnPerformActionListener((action, args) -> {
            if (action == AccessibilityNodeInfo.ACTION_CLICK) {
                // Only FLAG_STOPPED is set here; unlike a real force stop, no process of the
                // package is killed.
                shadowOf(mPm).getInternalMutablePackageInfo(pkg).applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
                // The dialog closes and the screen below shows its button disabled.
                showAppInfo(pkg, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
            }
            return true;
        });
        shadowOf(root).addChild(ok);
        show(root, "android.app.AlertDialog", AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private void show(AccessibilityNodeInfo root, String windowClass, int eventType) {
        mHandler.post(() -> {
            shadowOf(mService).setRootInActiveWindow(root);
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            event.setPackageName(SETTINGS_PACKAGE);
            event.setClassName(windowClass);
            mService.onAccessibilityEvent(event);
        });
    }

    private static AccessibilityNodeInfo node(String className, String text, String viewId) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(className);
        node.setText(text);
        node.setViewIdResourceName(viewId);
        node.setClickable(className.endsWith("Button"));
        node.setEnabled(true);
        return node;
    }

    private boolean isInstalled(String pkg) {
        try {
            mPm.getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isStopped(String pkg) {
        return (shadowOf(mPm).getInternalMutablePackageInfo(pkg).applicationInfo.flags & ApplicationInfo.FLAG_STOPPED) != 0;
    }
}
