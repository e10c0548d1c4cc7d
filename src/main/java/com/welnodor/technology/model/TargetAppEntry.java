package com.welnodor.technology.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.welnodor.taflib.helpers.PackageHelper;
import com.welnodor.technology.db.AppEntity;

/**
 * One row of the selection list. Label and icon are looked up once here, on the task's background
 * thread, so binding a row costs no package-manager call.
 */
public class TargetAppEntry {

    private String mPackage;
    private String mLabel;
    private Drawable mIcon;

    /**
     * Each entry costs two package-manager lookups, so build entries off the main thread. Only
     * this constructor sets the fields, so label and icon are never refreshed.
     */
    public TargetAppEntry(Context context, AppEntity entity) {
        mPackage = entity.getPackage();
        mLabel = PackageHelper.getAppLabel(context, mPackage);
        mIcon = PackageHelper.getAppIcon(context, mPackage);
    }

    public String getPackage() {
        return mPackage;
    }

    public String getLabel() {
        return mLabel;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
