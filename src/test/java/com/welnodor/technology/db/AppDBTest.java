package com.welnodor.technology.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class AppDBTest {

    /**
     * Counts close-guard reports that mention a cursor. String.valueOf keeps a report with a null
     * message from failing the filter.
     */
    static long openCursors() {
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("Cursor")).count();
    }

    @Test
    public void lookupsCloseTheirCursors() {
        // Starts each run from a fresh database instance.
        DbHelper.reloadInstance();
        AppEntity custom = new AppEntity("com.custom");
        CustomAppDB.add(custom);
        PersistentAppDB.add(new AppEntity("com.persistent"));
        ExceptionAppDB.add(new AppEntity("com.exception"));

        assertEquals("com.custom", CustomAppDB.getOne(custom.getId()).getPackage());
        assertNull(CustomAppDB.getOneByPackage("com.none"));
        assertEquals(1, CustomAppDB.getAll().size());
        // The results of these lookups are not checked; they run so that any cursor they leave
        // open gets counted.
        PersistentAppDB.getOne(PersistentAppDB.getOneByPackage("com.persistent").getId());
        ExceptionAppDB.getOne(ExceptionAppDB.getOneByPackage("com.exception").getId());
        // Both sizes are non-negative, so the product is 1 only when each table holds exactly one
        // entry.
        assertEquals(1, PersistentAppDB.getAll().size() * ExceptionAppDB.getAll().size());
        PersistentAppDB.delete("com.persistent");
        ExceptionAppDB.delete("com.exception");

        assertEquals(0, PersistentAppDB.getCount() + ExceptionAppDB.getCount());
        // Every lookup above must have closed its cursor.
        assertEquals(0, openCursors());
    }
}
