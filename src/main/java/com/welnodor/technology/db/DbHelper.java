/*
 * Manages the app's one SQLite database, named technology at version 2, as a process-wide
 * SQLiteOpenHelper singleton that creates the three tables and forwards upgrades to each table
 * class.
 */
package com.welnodor.technology.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnodor.technology.App;

public class DbHelper extends SQLiteOpenHelper {
    public static String TAG = "DbHelper";

    public static final String DATABASE_NAME = "technology";
    public static final int DATABASE_VERSION = 2;
    private Context mContext;
    private static DbHelper sInstance;

    /**
     * Creates the instance on first use from App.getContext(); the class lock stops concurrent
     * callers from building two helpers.
     */
    public static DbHelper i() {
        synchronized (DbHelper.class) {
            if (sInstance == null) sInstance = new DbHelper(App.getContext());
            return sInstance;
        }
    }

    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CustomAppDB.getCreateQuery());
        db.execSQL(ExceptionAppDB.getCreateQuery());
        db.execSQL(PersistentAppDB.getCreateQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Does nothing unless the version number increases.
        if (newVersion <= oldVersion) return;
        CustomAppDB.onUpgrade(db, oldVersion, newVersion);
        ExceptionAppDB.onUpgrade(db, oldVersion, newVersion);
        PersistentAppDB.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Acts only when an instance exists: it closes that instance and builds a fresh one, so later
     * callers open the database file anew, as the restore job in BackupUtil needs.
     */
    public static void reloadInstance() {
        synchronized (DbHelper.class) {
            if (sInstance != null) {
                sInstance.release();
                sInstance = null;
                System.gc();
                i();
            }
        }
    }

    public synchronized void release() {
        close();
    }
}
