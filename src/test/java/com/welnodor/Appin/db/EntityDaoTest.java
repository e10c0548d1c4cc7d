package com.welnodor.Appin.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class EntityDaoTest {

    static class Note extends BaseEntity {
        String name;
        int count;

        /**
         * createEntity uses this constructor for each row read back.
         */
        Note() {}

        Note(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    /** A caller of the library hands in its own DAO and creates its table. */
    static class NoteDao extends EntityDao<Note> {
        NoteDao(Context context) {
            super(context);
            // IF NOT EXISTS lets the constructor run again without failing on an existing table.
            mDbHelper.getWritableDatabase().execSQL(
                    "CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, count INTEGER)");
        }

        @Override
        public void readCursor(Cursor cursor, Note note) {
            // super reads the base class's fields before the Note columns.
            super.readCursor(cursor, note);
            note.name = cursor.getString(cursor.getColumnIndex("name"));
            note.count = cursor.getInt(cursor.getColumnIndex("count"));
        }

        @Override
        public ContentValues getContentValues(Note note) {
            // No id is put, so the table's AUTOINCREMENT assigns it on insert.
            ContentValues values = new ContentValues();
            values.put("name", note.name);
            values.put("count", note.count);
            return values;
        }

        @Override
        public String getTableName() {
            return "notes";
        }

        @Override
        public Note createEntity() {
            return new Note();
        }
    }

    @Test
    public void storesFindsUpdatesAndDeletes() {
        NoteDao dao = new NoteDao(RuntimeEnvironment.getApplication());
        // Clears rows left from before, so the counts below hold.
        dao.deleteAll();
        Note a = new Note("a", 1);
        Note b = new Note("b", 5);
        dao.add(a);
        dao.add(b);
        // A second "b" row: find by name must still return the first one added, and the count
        // filter must pick only this one.
        dao.add(new Note("b", 9));

        assertEquals("a", dao.find(a.getId()).name);
        assertEquals(b.getId(), dao.find("name", "b").getId());
        // Each array is column, operator, value, and all conditions must hold. Of the two "b"
        // rows, only count 9 is above 6.
        List<Note> found = dao.getWhere(Arrays.asList(new String[]{"name", "=", "b"}, new String[]{"count", ">", "6"}));
        assertEquals(1, found.size());
        assertEquals(9, found.get(0).count);

        a.count = 7;
        dao.update(a);
        assertEquals(7, dao.find(a.getId()).count);

        dao.delete(b);
        assertNull(dao.find(b.getId()));
        // Three added, one deleted.
        assertEquals(2, dao.getCount());
    }

    @Test
    public void lookupsCloseTheirCursors() {
        NoteDao dao = new NoteDao(RuntimeEnvironment.getApplication());
        dao.deleteAll();
        Note a = new Note("a", 1);
        dao.add(a);

        dao.find(a.getId());
        // A lookup with no match must close its cursor too.
        dao.find("name", "none");
        dao.getAll();
        dao.getSelection("WHERE count > ?", Arrays.asList("0"));
        dao.getWhere("name", "=", "a");
        assertEquals(1, dao.getWhere(Arrays.asList(new String[][]{{"count", "<", "2"}})).size());

        // Only CloseGuard errors that mention Cursor count here.
        assertEquals(0, ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count());
    }
}
