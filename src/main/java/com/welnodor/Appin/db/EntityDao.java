package com.welnodor.Appin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnodor.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Implement saves/retrieve methods for all entities
 * @param <Entity> Entity class.
 */
public class EntityDao<Entity extends BaseEntity> {

    public String TAG = EntityDao.class.getSimpleName();


    public static final String COL_ID = "id";

    protected SQLiteDatabase mDB;
    protected DbHelper mDbHelper;

    protected Context mContext;

    /**
     * All DAOs share the single DbHelper and so one database.
     */
    public EntityDao(Context context){
        mContext = context;
        mDbHelper = DbHelper.i(mContext);
    }

    /**
     * Errors are logged and swallowed, leaving the id unchanged.
     */
    public synchronized void add(Entity entity) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // insert returns -1 on failure, which then becomes the entity id.
            int id = (int)db.insert(getTableName(), null, getContentValues(entity));
            entity.setId(id);
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public synchronized Entity find(int id) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Entity entity = null;
        // Only the first matching row is read; null when none match.
        Cursor cursor = db.query(getTableName(), null, "id=?",
                new String[] { "" + id }, null, null, null, null);

        if (cursor.moveToFirst()) {
            entity = createEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }

    /**
     * The key is put into the SQL text as given, so it must be a column name.
     */
    public synchronized Entity find(String key, String value) {

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Entity entity = null;
        Cursor cursor = db.query(getTableName(), null, key+"=?",
                new String[] { value }, null, null, null, null);

        if (cursor.moveToFirst()) {
            entity = createEntity();
            readCursor(cursor, entity);
        }
        cursor.close();

        return entity;
    }


    public synchronized List<Entity> getAll() {
        List<Entity> entityList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + getTableName();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entityList;
    }

    public synchronized List<Entity> getSelection(String condition, List<String> params) {
        List<Entity> entityList = new ArrayList<>();
        // The condition is appended raw and must begin with its own keyword, e.g. "WHERE x = ?";
        // params fill its placeholders in order.
        String selectQuery = "SELECT  * FROM " + getTableName() + " " + condition;

        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, params.toArray(new String[]{}));

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entityList;
    }

    public synchronized List<Entity> getWhere(String column, String operator, String value) {
        List<Entity> entityList = new ArrayList<>();

        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        // Column and operator are put in as given; only the value is bound.
        Cursor cursor = db.query(getTableName(), null, column +" "+operator+" ? ",
                new String[] { value }, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entityList;
    }

    /**
     * Each condition is {column, operator, value}, joined with "and"; e.g.
     * {"a","=","1"},{"b",">","2"} gives "a = ? and b > ?".
     */
    public synchronized List<Entity> getWhere(List<String[]> conditions) {

        List<Entity> entityList = new ArrayList<>();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String where = "";
        String[] args = new String[conditions.size()];
        for (int i = 0; i < conditions.size(); i++) {
            String[] condition = conditions.get(i);
            if(!where.isEmpty()) where += " and ";
            where += condition[0] +" "+condition[1]+" ? ";
            args[i] = condition[2];
        }
        // An empty list yields an empty where, which selects every row.
        Cursor cursor = db.query(getTableName(), null, where, args, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Entity entity = createEntity();
                readCursor(cursor, entity);
                entityList.add(entity);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return entityList;
    }


    /**
     * Counts by reading all rows into a cursor rather than with COUNT(*).
     */
    public synchronized int getCount() {
        String countQuery = "SELECT  * FROM " + getTableName();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public synchronized void update(Entity entity) {
        try {
            SQLiteDatabase db = mDbHelper.getWritableDatabase();
            // Rows are matched by id, so the entity must carry the id set by add or readCursor.
            db.update(getTableName(), getContentValues(entity), COL_ID+" = ?",
                    new String[]{String.valueOf(entity.getId())});
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    // Deleting single entity
    public synchronized void delete(Entity entity) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), COL_ID + " = ?",
                new String[] { String.valueOf(entity.getId()) });
    }

    public synchronized void delete(String column, String value) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), column + " = ?",
                new String[] { value });
    }

    public synchronized void delete(int entityId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), COL_ID + " = ?",
                new String[] { String.valueOf(entityId)});
    }

    public synchronized void deleteAll() {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(getTableName(), null, null);
    }



    public synchronized boolean exists(String key, String value) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, key+"=?",
                new String[] { value }, null, null, null);
        boolean res = cursor.getCount()>0;
        cursor.close();
        return res;
    }


    /**
     * Subclasses read their own columns; this base version sets only the id.
     */
    public void readCursor(Cursor cursor, Entity entity) {
        entity.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
    }

    /**
     * Subclasses must override this and the two methods below; the base versions return null and
     * cannot save or load.
     */
    public ContentValues getContentValues(Entity entity) {
        return null;
    }

    public String getTableName(){
        return null;
    }

    public Entity createEntity() {
        return null;
    }

}
