/*
 * Keeps a set of package names in the SQLite table PersistantApp, one row per package keyed by an
 * integer id. Its static methods each lock on the class, so calls from different threads run one
 * after another. Each data method obtains its database from DbHelper.i() when called. Errors are
 * logged via LogHelper and show up as null, false, 0, an empty list or an unchanged table. add
 * inserts only after exists finds no row for the package, readCursor turns rows back into
 * AppEntity objects for the getters, and onUpgrade creates the table for databases below version
 * 2.
 */
package com.welnodor.technology.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class PersistentAppDB {
    public static String TAG = "PersistentAppDB";
    private SQLiteDatabase mDB;
    private Context mContext;
    /**
     * Table name used by every query and by getCreateQuery; changing this string points all
     * methods at a different table.
     */
    public static final String TABLE_NAME = "PersistantApp";
    private static final String COL_ID = "id";
    private static final String COL_PACKAGE = "package";

    /**
     * Lazy holder: INSTANCE is created once, on the first call to i(), with class initialisation
     * making that creation thread-safe.
     */
    private static class Loader {
        private static final PersistentAppDB INSTANCE = new PersistentAppDB();
    }

    /**
     * Stores context on the single instance each time, replacing the previous one; the static
     * methods do not use it.
     */
    public static PersistentAppDB i(Context context) {
        PersistentAppDB persistentAppDB = Loader.INSTANCE;
        persistentAppDB.setContext(context);
        return persistentAppDB;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Runs CREATE TABLE only when the old version is below 2. For example, upgrading from 1 to 3
     * creates the table, while upgrading from 2 to 3 runs nothing. The statement has no IF NOT
     * EXISTS, so SQLite rejects it when the table is already present.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        if(oldV < 2){
            db.execSQL(PersistentAppDB.getCreateQuery());
        }
    }

    /**
     * The existence check and the insert share the class lock, so a package is not inserted twice
     * through this class. The row id from insert, or -1 when insert fails, is copied back into
     * appEntity.
     */
    public static void add(AppEntity appEntity){
        synchronized (PersistentAppDB.class) {
            try {
                if (!exists(appEntity.getPackage())) {


                    SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                        ContentValues values = getContentValues(appEntity);

                        // Inserting Row
                        long id = db.insert(TABLE_NAME, null, values);

                        appEntity.setId((int) id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Finds a row by id passed as a string argument; returns null for no match or a failed query,
     * and logs but still returns the entity if readCursor fails.
     */
    public static AppEntity getOne(int id) {
        synchronized (PersistentAppDB.class) {
            AppEntity appEntity = null;
            Cursor cursor;
            try {
                String[] params = {id + ""};
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();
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
     * Null names short-circuit to null; reentering the already held class monitor in the inner
     * block does not block.
     */
    public static AppEntity getOneByPackage(String packageName) {
        synchronized (PersistentAppDB.class) {
            if (packageName != null) {
                synchronized (PersistentAppDB.class) {
                    return getOne(COL_PACKAGE, packageName);
                }
            }
        }
        return null;
    }

    /**
     * col goes into the WHERE text and value is bound as the single parameter; only the first
     * matching row is read, and readCursor errors are dropped silently.
     */
    public static AppEntity getOne(String col, String value) {
        synchronized (PersistentAppDB.class) {
            AppEntity appEntity = null;
            Cursor cursor;
            try {
                String[] params = {value};
                SQLiteDatabase db = DbHelper.i().getReadableDatabase();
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
     * Walks the cursor from the first row with a do-while so every row, including the first,
     * becomes one AppEntity; an empty table yields an empty list.
     */
    public static List<AppEntity> getAll() {
        synchronized (PersistentAppDB.class) {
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
     * The row count comes from the cursor of a full select; any failure is logged and returns 0.
     */
    public static int getCount() {
        synchronized (PersistentAppDB.class) {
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
     * Matches on the entity's id and rewrites only the package; an unmatched id changes no rows.
     */
    public static void update(AppEntity appEntity) {
        synchronized (PersistentAppDB.class) {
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
     * Looks the package up, then looks it up again to get the id to delete; only the first row
     * found is removed, and a null or absent name does nothing.
     */
    public static void delete(String packageName) {
        synchronized (PersistentAppDB.class) {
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
     * Deletes by the entity's id; a null entity throws inside the try and is only logged.
     */
    public static void delete(AppEntity appEntity) {
        synchronized (PersistentAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                    db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(appEntity.getId())});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * Deletes the row with this id, or nothing when no row has it.
     */
    public static void delete(int id) {
        synchronized (PersistentAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                    db.delete(TABLE_NAME, COL_ID + " = ?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    /**
     * A null where clause clears every row but keeps the table.
     */
    public static void deleteAll(){
        synchronized (PersistentAppDB.class) {
            try {
                SQLiteDatabase db = DbHelper.i().getWritableDatabase();

                    db.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                LogHelper.logx(e);
            }
        }
    }

    public static boolean exists(String packageName) {
        synchronized (PersistentAppDB.class) {
            return colExists(COL_PACKAGE, packageName);
        }
    }

    /**
     * Reports whether any row has value in col by checking the cursor's count; on a query error it
     * logs and returns false.
     */
    public static boolean colExists(String col, String value) {
        synchronized (PersistentAppDB.class) {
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
     * Fills id and package from the cursor's current row, which the caller must already have moved
     * to.
     */
    private static void readCursor(Cursor cursor, AppEntity appEntity) {
        appEntity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        appEntity.setPackage(cursor.getString(cursor.getColumnIndex(COL_PACKAGE)));

    }

    /**
     * Omits id so SQLite assigns it on insert and update leaves it alone.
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
     * Gives CREATE TABLE PersistantApp(id INTEGER PRIMARY KEY,package TEXT); SQLite makes such an
     * id column the row id, so it is filled in automatically when an insert omits it.
     */
    public static String getCreateQuery(){
        return "CREATE TABLE "+ TABLE_NAME +"("
                +COL_ID + " INTEGER PRIMARY KEY,"
                +COL_PACKAGE + " TEXT"
                +")";
    }

    public static String getTableName(){return TABLE_NAME;}

}
