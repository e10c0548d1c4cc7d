/*
 * Stores package names in the SQLite table ExceptionApp, one row per package with an integer id.
 * Each data method takes the class monitor, so calls through this class run one at a time. Each
 * also fetches its database from DbHelper.i() on every call. Failures are logged through LogHelper
 * and returned as null, false, 0, an empty list or no change instead of being thrown. add checks
 * exists before inserting, the getters rebuild AppEntity objects from rows through readCursor, and
 * getCreateQuery supplies the schema while onUpgrade changes nothing.
 */
package com.welnodor.technology.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class ExceptionAppDB {
    public static String TAG = "ExceptionAppDB";
    private SQLiteDatabase mDB;
    private Context mContext;
    public static final String TABLE_NAME = "ExceptionApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";

    /**
     * Holder class: the JVM creates INSTANCE the first time i() touches Loader, and class
     * initialisation guarantees that creation happens once even when several threads call i()
     * together.
     */
    private static class Loader {
        private static final ExceptionAppDB INSTANCE = new ExceptionAppDB();
    }

    /**
     * Returns the shared instance after storing context on it, so the latest caller's context
     * replaces any earlier one; the static data methods below never read it.
     */
    public static ExceptionAppDB i(Context context) {
        ExceptionAppDB exceptionAppDB = Loader.INSTANCE;
        exceptionAppDB.setContext(context);
        return exceptionAppDB;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Inserts only when no row has the same package. exists and insert run under one class lock,
     * so two threads adding the same package cannot both pass the check. A null appEntity throws
     * inside the try and is only logged.
     */
    public static void add(AppEntity appEntity){
        synchronized (ExceptionAppDB.class) {
            try {
                if (!exists(appEntity.getPackage())) {

                    SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                    ContentValues values = getContentValues(appEntity);

                    // Inserting Row
                    long id = db.insert(TABLE_NAME, null, values);

                    // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed
                    // insert leaves the entity with id -1.
                    appEntity.setId((int) id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Looks up by primary key with id bound as text, for example 7 becomes "7". Returns null when
     * no row matches or the query fails. If readCursor throws after the entity is created, a
     * partly filled entity is returned.
     */
    public static AppEntity getOne(int id) {
        synchronized (ExceptionAppDB.class) {
            AppEntity appEntity = null;
            Cursor cursor;
            try {
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();

                String[] params = {id + ""};
                cursor = db.query(TABLE_NAME, null, COL_ID + "=?", params, null, null, null, null);

                if (cursor.moveToFirst()) {
                    appEntity = new AppEntity();
                    try {
                        readCursor(cursor, appEntity);
                    } catch (Exception e) {
                        LogHelper.logx(e);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return appEntity;
        }
    }

    /**
     * A null name returns null without touching the database; the inner block takes the monitor
     * already held, which Java allows because intrinsic locks are reentrant.
     */
    public static AppEntity getOneByPackage(String packageName) {
        synchronized (ExceptionAppDB.class) {
            if (packageName != null) {
                synchronized (ExceptionAppDB.class) {
                    return getOne(COL_PACKAGE, packageName);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first row whose column col equals value: col is joined into the WHERE text while
     * value is bound as a parameter. Unlike getOne(int), exceptions from readCursor are swallowed
     * here without logging.
     */
    public static AppEntity getOne(String col, String value) {
        synchronized (ExceptionAppDB.class) {
            AppEntity appEntity = null;
            Cursor cursor;
            try {
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();

                String[] params = {value};
                cursor = db.query(TABLE_NAME, null, col + "=?", params, null, null, null, null);
                if (cursor.moveToFirst()) {
                    appEntity = new AppEntity();
                    try {
                        readCursor(cursor, appEntity);
                    } catch (Exception ignored) {
                    }
                }
                cursor.close();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return appEntity;
        }
    }

    /**
     * Builds one AppEntity per row; an empty table leaves moveToFirst false and returns an empty
     * list, and an exception midway still returns the rows read before it.
     */
    public static List<AppEntity> getAll() {
        synchronized (ExceptionAppDB.class) {
            List<AppEntity> appEntities = new ArrayList<>();
            try {
                String selectQuery = "SELECT  * FROM " + TABLE_NAME;
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.moveToFirst()) {
                    do {
                        AppEntity app = new AppEntity();
                        readCursor(cursor, app);
                        appEntities.add(app);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return appEntities;
        }
    }

    /**
     * Counts by running a full select and asking the cursor for its size; any failure returns 0,
     * so 0 alone does not tell an empty table from an error.
     */
    public static int getCount() {
        synchronized (ExceptionAppDB.class) {
            int count;
            try {
                String selectQuery = "SELECT  * FROM " + TABLE_NAME;
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();
                Cursor cursor = db.rawQuery(selectQuery, null);
                count = cursor.getCount();
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                LogHelper.logx(e);
                return 0;
            }
            return count;
        }
    }

    /**
     * Rewrites the package of the row whose id equals appEntity.getId(); an id that matches no row
     * changes nothing and raises no error.
     */
    public static void update(AppEntity appEntity) {
        synchronized (ExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                ContentValues values = getContentValues(appEntity);

                // updating row
                db.update(TABLE_NAME, values, COL_ID + " = ?",
                        new String[]{
                                String.valueOf(appEntity.getId())
                        });
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Resolves the package to a row id, then deletes by that id; the lookup runs twice, both under
     * the held class lock, so no other call of this class can change the row in between. A null or
     * unknown name deletes nothing.
     */
    public static void delete(String packageName) {
        synchronized (ExceptionAppDB.class) {
            if (getOneByPackage(packageName) != null) {
                try {
                    SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                    db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(getOneByPackage(packageName).getId())});
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
            }
        }
    }

    /**
     * Same as the two-argument form called with true.
     */
    public static void delete(AppEntity appEntity) {
        synchronized (ExceptionAppDB.class) {
            delete(appEntity, true);
        }
    }

    /**
     * Removes the row whose id equals appEntity.getId(); a null entity throws inside the try and
     * is only logged.
     */
    public static void delete(AppEntity appEntity,boolean useIndex) {
        synchronized (ExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(appEntity.getId())});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * An id with no matching row removes nothing and reports no error.
     */
    public static void delete(int id) {
        synchronized (ExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * A null where clause makes delete remove every row while the table itself stays.
     */
    public static void deleteAll(){
        synchronized (ExceptionAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                db.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static boolean exists(String packageName) {
        synchronized (ExceptionAppDB.class) {
            return colExists(COL_PACKAGE, packageName);
        }
    }

    /**
     * True when at least one row has value in column col; a failed query is logged and reported as
     * false, so add would then go ahead and insert.
     */
    public static boolean colExists(String col, String value) {
        synchronized (ExceptionAppDB.class) {
            boolean exists = false;
            try {
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();
                String[] params = {value};
                Cursor cursor = db.query(TABLE_NAME, null, col + "=?", params, null, null, null);
                int count = cursor.getCount();
                if (count > 0) {
                    exists = true;
                }
                cursor.close();
            } catch (Exception e) {
                LogHelper.logx(e);
            }
            return exists;
        }
    }

    /**
     * Reads whichever row the cursor currently points at, so callers must position it first with
     * moveToFirst or moveToNext.
     */
    private static void readCursor(Cursor cursor, AppEntity appEntity) {
        appEntity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        appEntity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));
    }

    /**
     * Only the package is put: id is left out so insert lets SQLite assign it and update never
     * changes it.
     */
    private static ContentValues getContentValues(AppEntity appEntity) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE,appEntity.getPackage());
        return values;
    }

    public static String[] getColumns(){
        return new String[]{
                COL_ID,
                COL_PACKAGE,
        };
    }

    /**
     * Produces CREATE TABLE ExceptionApp(id INTEGER PRIMARY KEY,package TEXT); in SQLite an
     * INTEGER PRIMARY KEY column is the row id, so inserts that omit id get a fresh unique value.
     */
    public static String getCreateQuery(){
        return "CREATE TABLE "+ TABLE_NAME +"("
                +COL_ID + " INTEGER PRIMARY KEY,"
                +COL_PACKAGE + " TEXT"
                +")";
    }

    public static String getTableName(){return TABLE_NAME;}

    /**
     * Upgrades of the database version leave this table untouched.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldV, int newV) {}
}
