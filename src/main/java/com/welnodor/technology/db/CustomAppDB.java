/*
 * Stores app package names in the TargetApp SQLite table and exposes static, synchronized
 * operations to add, query, update and delete them. Each operation takes its database from the
 * shared DbHelper singleton, so it uses whichever connection DbHelper.reloadInstance has
 * installed. Each one also catches and logs its own exceptions, returning null, an empty list,
 * zero or false instead of throwing. Rows map to AppEntity through readCursor and
 * getContentValues. getCreateQuery, getColumns and getTableName describe the table to
 * DbHelper.onCreate and to the restore schema in BackupUtil.
 */
package com.welnodor.technology.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class CustomAppDB {
    public static String TAG = "CustomAppDB";

    public static final String TABLE_NAME = "TargetApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";
    //------------------

    private Context mContext;
    private SQLiteDatabase mDB;

    /**
     * Returns the single instance held by Loader and overwrites its stored context on each call;
     * the static data methods below do not use this instance.
     */
    public static CustomAppDB i(Context context) {
        CustomAppDB ret = Loader.INSTANCE;
        ret.setContext(context);
        return ret;
    }

    public void setContext(Context context) {
        mContext = context;
    }
    //------------------

    public synchronized static void add(List<AppEntity> apps) {
        // Adds each entity through add(app, false), so packages already stored are skipped one by
        // one and each new entity receives its row id.
        for (AppEntity app : apps) {
            add(app, false);
        }
    }

    public synchronized static void add(AppEntity data) {
        add(data, true);
    }

    public synchronized static void add(AppEntity data, boolean addRow) {
        try {
            // The package name is the uniqueness key: a package already present is not inserted
            // again, and the passed entity keeps whatever id it had.
            if (!exists(data.getPackage())) {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                // Only the package column is written, so SQLite assigns the INTEGER PRIMARY KEY;
                // insert returns the new row id, or -1 on failure, which is narrowed to int and
                // stored on the entity.
                int id = (int) db.insert(TABLE_NAME, null, getContentValues(data));
                data.setId(id);
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    //GETTERS============================

    public synchronized static AppEntity getOne(int id) {
        AppEntity ret = null;
        try {
            String table = TABLE_NAME;
            String sel = COL_ID + "=?";
            // The id is bound as a string argument, so id 5 becomes the selection id=? with the
            // argument 5.
            String[] selArg = new String[]{""+id};
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.query(table, null, sel, selArg, null, null, null, null);
            // When no row matches, the cursor is closed and null is returned.
            if (!cursor.moveToFirst()) { cursor.close(); return ret; }
            ret = new AppEntity();
            readCursor(cursor, ret);
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    public synchronized static AppEntity getOneByPackage(String packageName){
        // A null package returns null without running a query.
        if (packageName == null) return null;
        return CustomAppDB.getOne(COL_PACKAGE, packageName);
    }

    public synchronized static AppEntity getOne(String colName, String colVal) {
        AppEntity ret = null;
        try {
            String table = TABLE_NAME;
            // Only the value is bound as an argument; colName is concatenated into the SQL, so it
            // must be one of this table's column names.
            String sel = colName + "=?";
            String[] selArg = new String[]{colVal};
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.query(table, null, sel, selArg, null, null, null, null);
            if (!cursor.moveToFirst()) { cursor.close(); return ret; }
            ret = new AppEntity();
            // Errors while reading the row are swallowed, so the caller can receive an entity that
            // is only partly filled, with defaults of id 0 and an empty package.
            try {
                readCursor(cursor, ret);
            } catch (Exception e) {
            }
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    public synchronized static List<AppEntity> getAll() {
        List<AppEntity> ret = new ArrayList<AppEntity>();
        try {
            String selectQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // An empty table returns the empty list; otherwise every row becomes a new AppEntity,
            // in cursor order.
            if (!cursor.moveToFirst()) { cursor.close(); return ret; }
            do {
                AppEntity data = new AppEntity();
                readCursor(cursor, data);
                ret.add(data);
            } while (cursor.moveToNext());
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    public synchronized static int getCount() {
        int ret = 0;
        try {
            // Counts by loading every row and reading the cursor's row count; an error returns 0.
            String countQuery = "SELECT  * FROM " + TABLE_NAME;
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            ret = cursor.getCount();
            try { cursor.close(); } catch (Exception e) {}
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    //=================================

    public synchronized static void update(AppEntity data) {
        try {
            String table = TABLE_NAME;
            // Matches on the entity's id and rewrites only the package column, so the id must come
            // from an earlier insert or read.
            ContentValues cv = getContentValues(data);
            String sel = COL_ID + " = ?";
            String[] selArg = new String[]{String.valueOf(data.getId())};
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.update(table, cv, sel, selArg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public synchronized static void delete(String packageName) {
        delete(packageName, true);
    }

    public synchronized static void delete(String packageName, boolean deleteRow) {
        // Looks the package up twice, once to test that it is present and once to fetch its id,
        // then deletes by that id; an unknown package deletes nothing.
        if (getOneByPackage(packageName) != null) {
            try {
                String table = TABLE_NAME;
                String sel = COL_ID + " = ?";
                String[] selArg = new String[]{String.valueOf(getOneByPackage(packageName).getId())};
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();
                db.delete(table, sel, selArg);
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public synchronized static void delete(AppEntity data) {
        delete(data, true);
    }

    public synchronized static void delete(AppEntity data, boolean deleteRow) {
        try {
            String table = TABLE_NAME;
            String sel = COL_ID + " = ?";
            String[] selArg = new String[]{String.valueOf(data.getId())};
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(table, sel, selArg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public synchronized static void delete(int id) {
        try {
            String table = TABLE_NAME;
            String sel = COL_ID + " = ?";
            String[] selArg = new String[]{String.valueOf(id)};
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(table, sel, selArg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * A null selection deletes every row in the table.
     */
    public synchronized static void deleteAll() {
        try {
            String table = TABLE_NAME;
            String sel = null;
            String[] selArg = null;
            SQLiteDatabase db = DbHelper.i().getWritableDatabase();
            db.delete(table, sel, selArg);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public synchronized static boolean exists(String packageName) {
        return colExists(COL_PACKAGE, packageName);
    }

    public synchronized static boolean colExists(String colName, String colVal) {
        boolean ret = false;
        try {
            String table = TABLE_NAME;
            String sel = colName + "=?";
            String[] selArg = new String[]{colVal};
            SQLiteDatabase db = DbHelper.i().getReadableDatabase();
            Cursor cursor = db.query(table, null, sel, selArg, null, null, null);
            // Any matching row makes the result true; the cursor is closed before the method
            // returns.
            if (cursor.getCount() > 0) ret = true;
            cursor.close();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return ret;
    }

    /**
     * Reads columns by name, so it works with both the SELECT * queries and the query calls with a
     * null projection, whatever the column order.
     */
    private static void readCursor(Cursor cursor, AppEntity data) {
        data.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        data.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    private static ContentValues getContentValues(AppEntity data) {
        ContentValues cv = new ContentValues();
        cv.put(COL_PACKAGE, data.getPackage());
        return cv;
    }

    /**
     * Column list handed to the restore schema in BackupUtil, in the same order as in
     * getCreateQuery.
     */
    public static String[] getColumns() {
        return new String[] {
                COL_ID,
                COL_PACKAGE,
        };
    }

    public static String getCreateQuery() {
        return "" +
                "CREATE TABLE " + TABLE_NAME + "(" +
                COL_ID + " INTEGER PRIMARY KEY," +
                COL_PACKAGE + " TEXT" +
                ")";
    }

    public static String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Called by DbHelper.onUpgrade for each version increase; it makes no changes to this table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //CLASS Loader ==============================================

    private static class Loader {
        /**
         * Holder class: the JVM creates INSTANCE once, the first time Loader is accessed.
         */
        private static final CustomAppDB INSTANCE = new CustomAppDB();
    }
}
