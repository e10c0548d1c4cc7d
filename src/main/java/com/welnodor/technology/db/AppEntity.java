/*
 * Holds one stored app record, a row id and a package name, which CustomAppDB reads from and
 * writes to rows.
 */
package com.welnodor.technology.db;

import com.welnodor.taflib.helpers.LogHelper;

public class AppEntity implements Cloneable {
    public static String TAG = "AppEntity";

    /**
     * Stays 0 until CustomAppDB sets it from an insert or a read.
     */
    private int mId;
    private String mPackage;

    public AppEntity() {
        init();
    }

    public AppEntity(String packageName) {
        init();
        mPackage = packageName;
    }

    private void init() {
        mPackage = "";
    }

    public void setId(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public void setPackage(String packageName) {
        mPackage = packageName;
    }

    public String getPackage() {
        return mPackage;
    }

    /**
     * Object.clone gives a shallow copy of the int and String fields; if cloning fails, this same
     * instance is returned.
     */
    @Override public AppEntity clone() {
        try {
            return (AppEntity) super.clone();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return this;
    }
}
