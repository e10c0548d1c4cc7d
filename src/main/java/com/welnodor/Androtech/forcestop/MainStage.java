package com.welnodor.Androtech.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.welnodor.Androtech.TaskStage;
import com.welnodor.Androtech.UiTask;
import com.welnodor.Androtech.forcestop.legacy.StartActionLegacy;
import com.welnodor.taflib.Gtaf;
import com.welnodor.taflib.helpers.LogHelper;

public class MainStage extends TaskStage {

    public static String TAG = MainStage.class.getSimpleName();

    /**
     * Package name placed in the "package:" data URI of the app details intent.
     */
    private String mAppPackage;
    private static final String WINDOW_CLASS = "com.android.settings.applications.InstalledAppDetailsTop";

    public MainStage(UiTask task, String appPackage) {
        super(task);
        mAppPackage = appPackage;
        addAction(new StartActionLegacy(this));
    }

    @Override
    public void showUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "showUi");
        if (Gtaf.isDebug()) LogHelper.log(TAG, "id " + getTask().getId());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // NEW_TASK is required to start an activity from a non-activity context; CLEAR_TASK with
        // CLEAR_TOP opens a fresh details screen for this package.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void reshowUi() {
        if (Gtaf.isDebug()) LogHelper.log(TAG, "reshowUi");
        // The task is null-checked here but not in showUi, so reshowUi can be called without a
        // task.
        if (Gtaf.isDebug() && getTask() != null) LogHelper.log(TAG, "id " + getTask().getId());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mAppPackage));
        // Unlike showUi, this keeps the existing task and brings the details screen to the front
        // instead of clearing it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(intent);
    }


}
