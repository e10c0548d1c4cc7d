/*
 * Backs up and restores the app's SQLite database and its settings preferences in a backup folder
 * under the app's storage directory. Each job runs as a Task on a WorkerFragment with its progress
 * UI turned on. The Task closes the shared DbHelper, copies data through BackupHelper, and puts
 * one success flag into a Bundle under KEY_RET. A Callback then reads that flag and shows a toast.
 * checkBackupAvailable and getBackupPath let callers test for, and display, the same folder that
 * both jobs use.
 */
package com.welnodor.technology.backup;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.welnodor.taflib.helpers.AppHelper;
import com.welnodor.taflib.helpers.BackupHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.MsgHelper;
import com.welnodor.taflib.helpers.StorageHelper;
import com.welnodor.taflib.utils.WorkerFragment;
import com.welnodor.technology.App;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.logic.ServerManager;
import com.welnodor.technology.prefs.SettingsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

public class BackupUtil {

    private static String TAG_BACKUP = "tagBackup";
    private static String TAG_RESTORE = "tagRestore";
    private static String BACKUP_FOLDER = "backup";
    /**
     * Bundle key that carries the boolean outcome from each Task's run to its Callback's
     * onTaskFinished.
     */
    private static String KEY_RET = "keyRet";

    /**
     * Reports a backup as available only when both the exported database file and the exported
     * preferences exist in the backup folder; any exception yields false.
     */
    public static boolean checkBackupAvailable(Context context) {
        try {
            return BackupHelper.checkImportDbExists(context, BACKUP_FOLDER, DbHelper.DATABASE_NAME)
                && BackupHelper.checkImportPrefsExist(context, BACKUP_FOLDER, SettingsHelper.i().getName());
        } catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
    }

    /**
     * Resolves the backup subfolder inside the storage directory named after the app; if that
     * lookup throws, it logs the error and returns an empty string.
     */
    public static String getBackupPath(Context context) {
        try {
            File storageDir  = new File(StorageHelper.getStorageDir(AppHelper.getAppName(context)), BACKUP_FOLDER);
            return storageDir.getPath();
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        return "";
    }

    public static WorkerFragment backup(final Context context, FragmentManager fm) {
        WorkerFragment.Task task = new WorkerFragment.Task() {
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle task) {
                LogHelper.log("AsyncTaskFragment : run ");
                boolean ret = false;
                try {
                    // The shared helper is closed before the export, so the database file is
                    // copied without this app's DbHelper holding a connection to it.
                    App.getDbHelper().close();
                    // Both exports must succeed for ret to be true; because && short-circuits, a
                    // failed database export skips the preference export, and an exception leaves
                    // ret false.
                    ret = BackupHelper.exportDatabase(context, BACKUP_FOLDER, DbHelper.DATABASE_NAME)
                            && BackupHelper.exportSharedPreferences(context, BACKUP_FOLDER, SettingsHelper.i());
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
                Bundle resultBundle = new Bundle();
                resultBundle.putBoolean(KEY_RET, ret);
                return resultBundle;
            }
        };

        WorkerFragment.Callback callback = new WorkerFragment.Callback() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTaskFinished(Bundle result) {
                // getBoolean returns false when the key is absent, so a missing flag reads as a
                // failed backup.
                boolean ret = result.getBoolean(KEY_RET);
                String msg = context.getResources().getString(R.string.msg_success_backupCompleted, getBackupPath(context));
                if (ret) {
                    MsgHelper.toastSlow(context, msg);
                } else {
                    MsgHelper.toastSlow(context, R.string.msg_error_backupFailed);
                }
            }
        };
        WorkerFragment f = new WorkerFragment();
        f.enableProgressUi(true);
        f.setTask(task);
        f.setCallback(callback);
        try {
            // If starting the fragment throws, it is stopped, the error is logged and a failure
            // toast is shown; the fragment is returned in every case.
            f.start(fm, TAG_BACKUP, null);
        } catch (Exception e) {
            f.stop();
            LogHelper.logx(e);
            MsgHelper.toastSlow(context, R.string.msg_error_backupFailed);
        }
        return f;
    }

    public static WorkerFragment restore(final Context context, FragmentManager fm, final Runnable runOnRestored) {
        WorkerFragment.Task task = new WorkerFragment.Task() {
            @Override
            public Bundle run(WorkerFragment.Worker worker, Bundle task) {
                LogHelper.log("AsyncTaskFragment : run ");
                boolean ret = false;
                try {
                    // Only these two tables are described to importDatabase; PersistentAppDB is
                    // not listed and is instead emptied after the import.
                    BackupHelper.TableSchema[] schemas = {
                            new BackupHelper.TableSchema(CustomAppDB.getTableName(), CustomAppDB.getColumns()),
                            new BackupHelper.TableSchema(ExceptionAppDB.getTableName(), ExceptionAppDB.getColumns()),
                    };
                    // Closing before the import and rebuilding the singleton afterwards through
                    // reloadInstance means later DbHelper.i() calls open the imported file instead
                    // of reusing the old connection.
                    App.getDbHelper().close();
                    boolean retDb = BackupHelper.importDatabase(context, BACKUP_FOLDER, DbHelper.DATABASE_NAME, schemas);
                    App.getDbHelper();
                    DbHelper.reloadInstance();

                    // Runs even when retDb is false, so a failed database import still clears
                    // PersistentAppDB.
                    PersistentAppDB.deleteAll();
                    // These setting keys are passed as the ignore list for the preference import;
                    // they cover the upgrade, initialization, version, first-run and
                    // server-activation flags.
                    List<String> ignoreKeys = new ArrayList<String>();
                    ignoreKeys.add(SettingsHelper.KEY_PREF_APP_UPGRADED);
                    ignoreKeys.add(SettingsHelper.KEY_PREF_DB_INITIALIZED);
                    ignoreKeys.add(SettingsHelper.KEY_PREF_VERSION_CODE);
                    ignoreKeys.add(SettingsHelper.KEY_PREF_FIRST_TIME);
                    ignoreKeys.add(SettingsHelper.KEY_PREF_UI_FIRST_TIME);
                    ignoreKeys.add(SettingsHelper.KEY_PREF_ACTIVATE_SERVER);

                    // The preference import is skipped when the database import failed, and ret is
                    // true only when both imports succeed.
                    ret = retDb && BackupHelper.importSharedPreferences(context, BACKUP_FOLDER, SettingsHelper.i(), ignoreKeys);
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
                Bundle resultBundle = new Bundle();
                resultBundle.putBoolean(KEY_RET, ret);
                return resultBundle;
            }
        };

        WorkerFragment.Callback callback = new WorkerFragment.Callback() {

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onTaskFinished(Bundle result) {
                boolean ret = result.getBoolean(KEY_RET);
                // ServerManager reloads its database state after every restore attempt, whether or
                // not it succeeded.
                ServerManager.reloadDB();
                if (ret) {
                    MsgHelper.toastSlow(context, R.string.msg_success_restoreCompleted);
                    // runOnRestored is optional and is posted to the UI thread only after a
                    // successful restore.
                    if (runOnRestored != null) AppHelper.postOnUi(context, runOnRestored);
                } else {
                    MsgHelper.toastSlow(context, R.string.msg_error_restoreFailed);
                }
            }
        };
        WorkerFragment f = new WorkerFragment();
        f.enableProgressUi(true);
        f.setTask(task);
        f.setCallback(callback);
        try {
            f.start(fm, TAG_BACKUP, null);
        } catch (Exception e) {
            f.stop();
            LogHelper.logx(e);
            MsgHelper.toastSlow(context, R.string.msg_error_restoreFailed);
        }
        return f;
    }
}
