package com.welnodor.taflib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BasePrefsHelperMultiProcessTest {

    static class Prefs extends BasePrefsHelperMultiProcess {
        Prefs(Context context) {
            super(context);
        }

        @Override
        public String getSharedPreferencesName() {
            return "testPrefs";
        }
    }

    @Test
    public void typedSubtagValuesExportImportAndNotify() {
        Context context = RuntimeEnvironment.getApplication();
        Prefs prefs = new Prefs(context);
        // the change listener is registered on the store's own thread
        shadowOf(prefs.mThread.getLooper()).idle();
        // Listener calls come in on the store's thread while the test reads on its own, hence a
        // copy-on-write list.
        List<String> changed = new CopyOnWriteArrayList<>();
        BasePrefsHelperMultiProcess.PrefsListener listener = changed::add;
        prefs.addPrefsListener(listener);

        // A subtag value is keyed as "tag:subtag", which the export and the listener both show.
        prefs.put("app", "com.a", 3);
        prefs.put("app", "com.b", true);
        assertEquals(3, prefs.getInt("app", "com.a", 0));
        assertTrue(prefs.getBoolean("app", "com.b", false));
        assertTrue(prefs.getSubTags("app").containsAll(List.of("com.a", "com.b")));

        // The type must be set on the combined key before the export, so the value is written with
        // putInt.
        prefs.setPrefType("app:com.a", BasePrefsHelperMultiProcess.TYPE_INT);
        SharedPreferences shared = context.getSharedPreferences("exported", Context.MODE_PRIVATE);
        prefs.exportPrefs(shared);
        assertEquals(3, shared.getInt("app:com.a", 0));
        shared.edit().putInt("app:com.a", 7).commit();
        // Importing a single key changes the value and notifies, which gives the third listener
        // entry.
        prefs.importPref("app:com.a", shared);
        assertEquals(7, prefs.getInt("app", "com.a", 0));

        // Notifications are posted to the store's thread, so its looper is drained before they are
        // checked.
        shadowOf(prefs.mThread.getLooper()).idle();
        // The two puts and the import notify in that order; setPrefType and exportPrefs add
        // nothing.
        assertEquals(List.of("app:com.a", "app:com.b", "app:com.a"), changed);
        prefs.removePrefsListener(listener);
    }

    @Test
    public void subTagsAreOnlyKeysUnderTheTag() {
        Prefs prefs = new Prefs(RuntimeEnvironment.getApplication());
        // "app" itself and "apps:com.b" share the prefix, but only keys after "app:" count as
        // subtags.
        prefs.put("app", 1);
        prefs.put("app", "com.a", 2);
        prefs.put("apps", "com.b", 3);

        assertEquals(List.of("com.a"), prefs.getSubTags("app"));
    }
}
