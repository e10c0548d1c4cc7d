package com.welnodor.taflib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupHelperTest {

    /**
     * The same schema is created before the export and again after the delete, so the import lands
     * in an empty table of the same shape.
     */
    static final String CREATE = "CREATE TABLE apps(_id INTEGER PRIMARY KEY, package TEXT, note TEXT)";

    static class Prefs extends BasePrefsHelperMultiProcess {
        Prefs(Context context) {
            super(context);
            // Each key gets a type so export and import can carry its value as that type.
            setPrefType("theme", TYPE_STRING);
            setPrefType("firstTime", TYPE_BOOLEAN);
        }

        @Override
        public String getSharedPreferencesName() {
            return "settings";
        }
    }

    @Test
    public void exportsAndImportsIntoFreshState() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase("apps", Context.MODE_PRIVATE, null);
        db.execSQL(CREATE);
        // The note is stored but left out of the import schema below, so it must come back null.
        db.execSQL("INSERT INTO apps(package, note) VALUES (?, ?)", new Object[]{"com.a", "not in schema"});
        db.close();
        Prefs prefs = new Prefs(context);
        prefs.put("theme", "dark");
        prefs.put("firstTime", false);
        assertTrue(BackupHelper.exportDatabase(context, "backup", "apps")
                && BackupHelper.exportSharedPreferences(context, "backup", prefs));

        // Dropping the database and overwriting both prefs means every value asserted later can
        // only have come from the backup.
        context.deleteDatabase("apps");
        db = context.openOrCreateDatabase("apps", Context.MODE_PRIVATE, null);
        db.execSQL(CREATE);
        db.close();
        prefs.put("theme", "light");
        prefs.put("firstTime", true);

        assertTrue(BackupHelper.checkImportDbExists(context, "backup", "apps")
                && BackupHelper.checkImportPrefsExist(context, "backup", prefs.getName()));
        // Only _id and package are listed, and columns missing from the schema are not restored.
        BackupHelper.TableSchema[] schemas = {new BackupHelper.TableSchema("apps", new String[]{"_id", "package"})};
        // The list names keys kept out of the import: theme returns to dark, while firstTime keeps
        // its current true, not the exported false.
        assertTrue(BackupHelper.importDatabase(context, "backup", "apps", schemas)
                && BackupHelper.importSharedPreferences(context, "backup", prefs, List.of("firstTime")));

        db = context.openOrCreateDatabase("apps", Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT package, note FROM apps", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("com.a", cursor.getString(0));
        assertTrue(cursor.isNull(1));
        // One row shows the backed-up row was inserted exactly once.
        assertEquals(1, cursor.getCount());
        cursor.close();
        db.close();
        assertEquals("dark", prefs.getString("theme", ""));
        assertTrue(prefs.getBoolean("firstTime", false));
    }
}
