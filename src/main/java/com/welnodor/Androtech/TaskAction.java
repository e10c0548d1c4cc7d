package com.welnodor.Androtech;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welnodor.taflib.helpers.LogHelper;

/**
 * One step done on the window that is currently shown, e.g. pressing a button.
 */
public abstract class TaskAction {

    public static String TAG = "TaskAction";

    private TaskStage mStage;

    public TaskAction(TaskStage stage) {
        mStage = stage;
    }

    public abstract TResult onExecute();

    /**
     * A string of this app.
     */
    protected String getString(int appResId) {
        return mStage.mContext.getString(appResId);
    }

    /**
     * A string of the framework, in the system's language.
     */
    protected String getSystemString(int androidResId) {
        return Resources.getSystem().getString(androidResId);
    }

    /**
     * A string of the Settings app, looked up by name; null when it can't be had.
     */
    protected String getSettingsString(String resName) {
        try {
            Resources res = mStage.mContext.getPackageManager().getResourcesForApplication(UiTaskManager.SETTINGS_PACKAGE);
            int id = res.getIdentifier(resName, "string", UiTaskManager.SETTINGS_PACKAGE);
            if (id != 0) {
                return res.getString(id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.log(TAG, "getSettingsString " + e.getMessage());
        }
        return null;
    }

    /**
     * A clickable node of the active window whose text is the given one, case aside; null when
     * there is none. The caller recycles it.
     */
    protected AccessibilityNodeInfo findButtonByText(String text) {
        if (text == null) {
            return null;
        }
        return findButton(getRoot(), text, null);
    }

    /**
     * The node of the active window with the given view id, e.g. "android:id/button1"; null when
     * there is none. The caller recycles it.
     */
    protected AccessibilityNodeInfo findButtonById(String viewId) {
        return findButton(getRoot(), null, viewId);
    }

    /**
     * Clicks the button; a disabled one is left alone.
     */
    protected boolean performClick(AccessibilityNodeInfo btn) {
        if (!btn.isEnabled()) {
            return false;
        }
        return btn.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    private AccessibilityNodeInfo getRoot() {
        return mStage.getTask().mService.getRootInActiveWindow();
    }

    /**
     * Walks the tree below node, which it recycles unless it is the one returned.
     */
    private AccessibilityNodeInfo findButton(AccessibilityNodeInfo node, String text, String viewId) {
        if (node == null) {
            return null;
        }
        if (text != null && node.isClickable() && node.getText() != null && text.equalsIgnoreCase(node.getText().toString())) {
            return node;
        }
        if (viewId != null && viewId.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo found = findButton(node.getChild(i), text, viewId);
            if (found != null) {
                node.recycle();
                return found;
            }
        }
        node.recycle();
        return null;
    }
}
