package com.welnodor.technology.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.StorageHelper;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.events.RestartAppEvent;
import com.welnodor.technology.prefs.SettingsFragment;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import de.greenrobot.event.EventBus;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class BackupUtilTest {

    @Test
    public void backupThenRestoreFromTheSettingsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
        // Backup and restore read and write shared storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WorkerFragment's task runs in place; its result still comes through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The state to be backed up: one custom app, one exception, theme "dark2" and version code
        // 5.
        CustomAppDB.add(new AppEntity("com.custom"));
        ExceptionAppDB.add(new AppEntity("com.exception"));
        SettingsHelper.i().setTheme("dark2");
        SettingsHelper.i().setVersionCode(5);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsFragment fragment = (SettingsFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.content);

        // Restore before any backup has been made must report that no data was found.
        fragment.findPreference(SettingsHelper.KEY_PREF_RESTORE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.msg_error_backupDataNotFound), ShadowToast.getTextOfLatestToast());

        fragment.findPreference(SettingsHelper.KEY_PREF_BACKUP).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String path = BackupUtil.getBackupPath(app);
        // The backup goes into a "backup" directory under the storage directory named after the
        // app.
        assertEquals(new File(StorageHelper.getStorageDir(AppHelper.getAppName(app)), "backup").getPath(), path);
        assertTrue(new File(path, DbHelper.DATABASE_NAME).exists() && new File(path, SettingsHelper.SHARED_PREFERENCES_NAME).exists());
        assertEquals(app.getString(R.string.msg_success_backupCompleted, path), ShadowToast.getTextOfLatestToast());

        // Changes made after the backup, which the restore must undo.
        CustomAppDB.deleteAll();
        ExceptionAppDB.add(new AppEntity("com.later"));
        PersistentAppDB.add(new AppEntity("com.failed"));
        SettingsHelper.i().setTheme("light");
        SettingsHelper.i().setVersionCode(7);
        // Kept so the test can check later that the screen was recreated.
        SettingsActivity activity = controller.get();
        fragment.findPreference(SettingsHelper.KEY_PREF_RESTORE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.msg_success_restoreCompleted), ShadowToast.getTextOfLatestToast());
        // Tables are restored whole: entries added since the backup are gone, and entries removed
        // since then are back.
        assertEquals("com.custom", CustomAppDB.getAll().get(0).getPackage());
        assertEquals(1, CustomAppDB.getCount());
        assertEquals("com.exception", ExceptionAppDB.getAll().get(0).getPackage());
        assertEquals(1, ExceptionAppDB.getCount());
        assertEquals(0, PersistentAppDB.getCount());
        // The theme returns to "dark2", but the version code keeps 7, so it is not taken from the
        // backup.
        assertEquals("dark2", SettingsHelper.i().getTheme());
        assertEquals(7, SettingsHelper.i().getVersionCode());
        // the screen restarts with the restored settings; its sticky restart event is not left to later tests
        assertNotSame(activity, controller.get());
        EventBus.getDefault().removeStickyEvent(RestartAppEvent.class);
    }
}
