/*
 * Shows the settings screen backed by one named SharedPreferences file and reacts to each edit by
 * validating it, copying it into SettingsHelper and showing or hiding dependent preferences.
 * onCreatePreferences builds the screen, creates the permission dialogs and starts a background
 * handler thread, and onDestroy dismisses those dialogs and stops the thread. onResume and onPause
 * register and unregister the change listener, so onSharedPreferenceChanged runs only while the
 * fragment is resumed. That method may roll back a toggle or request server activation, then,
 * unless it returned early, imports the value and finishes in onPrefChanged to refresh summaries.
 * Backup and restore wait on storage permission and resume through a tagged PermissionCallbacks.
 */
package com.welnodor.technology.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import com.welnodor.taflib.helpers.ActivityHelper;
import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.helpers.MsgHelper;
import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.App;
import com.welnodor.technology.Constants;
import com.welnodor.technology.backup.BackupUtil;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.events.RestartAppEvent;
import com.welnodor.technology.logic.ServerManager;
import com.welnodor.technology.permission.EasyPermissions;
import com.welnodor.technology.permission.OverlayPermission;
import com.welnodor.technology.permission.PermissionCallbacks;
import com.welnodor.technology.permission.PermissionManager;
import com.welnodor.technology.permission.PermissionUtil;
import com.welnodor.technology.utils.FeatureUtil;
import com.welnodor.technology.utils.Util;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

public class SettingsFragment
        extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener
{
    public static String TAG = "SettingsFragment";

    /**
     * These dialogs are built once in onCreatePreferences and only shown on demand; onDestroy
     * dismisses them so none stays open after the fragment is destroyed.
     */
    protected AppCompatDialog mRequestPowerButtonInstantlyLocks;
    protected AppCompatDialog mRequestLockAfterScreenOffTimeout;
    /**
     * Created only in checkAutoActionConstraintsPostDeviceAdmin when lock changes are needed, so
     * it is null until then and onDestroy checks it first.
     */
    protected AppCompatDialog mRequestLockChanges;
    protected AppCompatDialog mRequestWriteSettingsPermissionDialog;
    AppCompatDialog mRequestOverlayPermissionDialog;
    protected AppCompatDialog mRequestAccessibilityPermissionDialog;

    /**
     * Keys whose summary onPrefChanged rebuilds through SettingsHelper.updatePreferenceSummary; it
     * is filled in onCreatePreferences, and onPrefChanged reads it unguarded, so that method must
     * not run before this list exists.
     */
    private ArrayList<String> mAutoSummaryPrefs;

    private SharedPreferences mSharedPrefs;
    private Context mContext;
    /**
     * Resumes backup or restore once storage permission is granted; the tag, TAG_BACKUP or
     * TAG_RESTORE, decides which of the two runs.
     */
    PermissionCallbacks mStoragePermissionCallbacks;
    String TAG_BACKUP = "backup";
    String TAG_RESTORE = "restore";

    /**
     * Set once the lock-changes dialog has been shown, so repeated enable attempts do not reopen
     * it; cleared when automatic action is turned off and on every onCreatePreferences.
     */
    boolean mLockChangesRequested;

    /**
     * Looper used for work off the main thread, such as clearing PersistentAppDB; started in
     * onCreatePreferences and quit in onDestroy.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    /**
     * Both are kept after being removed from the screen, because findPreference can no longer
     * reach them then and they must be added back when the controlling setting flips.
     */
    Preference mNotificationPref;
    PreferenceCategory mAutoCategory;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        mContext = getActivity();
        mLockChangesRequested = false;

        startBackgroundThread();

        mSharedPrefs =
                mContext.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        SettingsHelper.i().exportPrefs(mSharedPrefs);

        // The widgets are bound to the same named file as mSharedPrefs, so the listener registered
        // in onResume sees their edits; this must come before addPreferencesFromResource so the
        // inflated preferences use that file.
        getPreferenceManager().setSharedPreferencesName(SettingsHelper.SHARED_PREFERENCES_NAME);

        addPreferencesFromResource(R.xml.settings);

        mRequestPowerButtonInstantlyLocks =
                PermissionManager.createRequestPowerButtonInstantlyLocks(getActivity());
        mRequestLockAfterScreenOffTimeout =
                PermissionManager.createRequestLockAfterScreenOffTimeout(getActivity());
        mRequestWriteSettingsPermissionDialog =
                PermissionManager.createRequestWriteSettingsPermissionDialog(getActivity());
        mRequestOverlayPermissionDialog =
                PermissionManager.createRequestOverlayPermissionDialog(getActivity());
        mRequestAccessibilityPermissionDialog =
                PermissionManager.createRequestAccessibilityPermissionDialog(getActivity());

        if (FeatureUtil.isAndroidGo())
            getPreferenceScreen().removePreference(
                    findPreference(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW));

        // Theme entries are built at runtime from localized names
        ListPreference themePref = (ListPreference) findPreference(SettingsHelper.KEY_PREF_THEME);
        // Entries are matched to values by index: the labels are dark 1, dark 2, light 1, light 2
        // in that order, so R.array.prefThemeValues must hold four values in the same order.
        ArrayList<String> themeStrings = new ArrayList<>();
        List<String> themeValues =
                Arrays.asList(mContext.getResources().getStringArray(R.array.prefThemeValues));

        themeStrings.add(mContext.getString(R.string.uiSettings_general_theme_dark) + " 1");
        themeStrings.add(mContext.getString(R.string.uiSettings_general_theme_dark) + " 2");
        themeStrings.add(mContext.getString(R.string.uiSettings_general_theme_light) + " 1");
        themeStrings.add(mContext.getString(R.string.uiSettings_general_theme_light) + " 2");
        themePref.setEntries(themeStrings.toArray(new String[1]));
        themePref.setEntryValues(themeValues.toArray(new String[1]));

        findPreference(SettingsHelper.KEY_PREF_BACKUP).setOnPreferenceClickListener(this);
        findPreference(SettingsHelper.KEY_PREF_RESTORE).setOnPreferenceClickListener(this);

        // The Runnable runs after the permission is granted and replays whichever action backup()
        // or restore() recorded with setTag.
        mStoragePermissionCallbacks =
                new PermissionCallbacks(this, PermissionUtil.STORAGE_PERMISSIONS,
                        Constants.RequestCodes.STORAGE_PERMISSION, mContext.getResources()
                        .getString(R.string.permission_storage_request), new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A tag matching neither constant does nothing.
                        if (mStoragePermissionCallbacks.getTag().equals(TAG_BACKUP))
                            backup();
                        else if (mStoragePermissionCallbacks.getTag().equals(TAG_RESTORE))
                            restore();
                    }
                });

        mAutoSummaryPrefs = new ArrayList<String>();
        // Add preferences which does not have default summary
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_LANGUAGE);
        mAutoSummaryPrefs.add(SettingsHelper.KEY_PREF_THEME);

        // Initial summary pass: onPrefChanged is called directly because no change event fires
        // while the screen is being built.
        for (String key : mAutoSummaryPrefs)
            onPrefChanged(key);

        // These keys also go through onPrefChanged, which acts only on keys that match one of its
        // branches; the throttle key gets its entry label plus a notice.
        onPrefChanged(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);
        onPrefChanged(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION);
        onPrefChanged(SettingsHelper.KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST);
        onPrefChanged(SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE);
        // Looked up before it can be removed below, so onSharedPreferenceChanged can add it back
        // later.
        mNotificationPref = findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION);

        // While automatic action is on, the show-notification option is hidden;
        // onSharedPreferenceChanged shows it again when automatic action goes off.
        if (SettingsHelper.i().getAutomaticAction() && mNotificationPref != null)
		{
			getPreferenceScreen().removePreference(mNotificationPref);
		}

		mAutoCategory = (PreferenceCategory) findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY);

		// The automatic-action category appears only while the progress window is enabled.
		if (!SettingsHelper.i().getShowProgressWindow()) getPreferenceScreen().removePreference(mAutoCategory);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Edits made while the fragment is paused are not seen here, because the listener is
        // removed in onPause.
        mSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        LogHelper.log(TAG, "onPause");

        super.onPause();

        mSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop()
    {
        LogHelper.log(TAG, "onStop");

        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");

        ActivityHelper.dismissDialog(mRequestPowerButtonInstantlyLocks);
        ActivityHelper.dismissDialog(mRequestLockAfterScreenOffTimeout);
        ActivityHelper.dismissDialog(mRequestAccessibilityPermissionDialog);

        // Null until the lock-changes dialog has been created once.
        if (mRequestLockChanges != null)
            ActivityHelper.dismissDialog(mRequestLockChanges);

        ActivityHelper.dismissDialog(mRequestWriteSettingsPermissionDialog);
        ActivityHelper.dismissDialog(mRequestOverlayPermissionDialog);

        stopBackgroundThread();
    }

    /**
     * Refreshes display-side state for one key: auto-summary keys get their summary from
     * SettingsHelper, the throttle key shows its selected entry followed by a notice line, and
     * turning the closing-failure list off clears PersistentAppDB on the background thread.
     */
    public void onPrefChanged(String key)
    {
        LogHelper.log("onPrefChanged : " + key);

        Preference pref = findPreference(key);

        if (mAutoSummaryPrefs.contains(key))
        {
            SettingsHelper.i().updatePreferenceSummary(mContext, pref, key);
        }
        else
            if (key.equals(SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE))
            {
                String notice =
                        mContext.getResources().getString(R.string.uiSettings_autoHibernation_throttle_notice);
                // When no entry is selected the summary becomes an empty string, so the final text
                // is a newline followed by the notice.
                String summary =
                        pref != null
                                && ((ListPreference) pref).getEntry() != null ? ((ListPreference) pref).getEntry()
                                .toString() : "";
                summary += "\n" + notice;
                pref.setSummary(summary);
            }
            else
                if (key.equals(SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST))
                {
                    // Reads App.settings(), so the new value must already be imported;
                    // onSharedPreferenceChanged calls importPref before calling this method.
                    if (App.settings().getShowClosingFailureList() == false)
                    {
                        // Posting needs startBackgroundThread to have run and stopBackgroundThread
                        // not yet to have cleared the handler.
                        mAsyncHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                PersistentAppDB.deleteAll();
                            }
                        });
                    }
                }
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String key = preference.getKey();

        if (key.equals(SettingsHelper.KEY_PREF_BACKUP))
            backup();
        else if (key.equals(SettingsHelper.KEY_PREF_RESTORE)) restore();

        // Returning false lets the default click handling continue.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Nothing in this class attaches this listener to a preference; if it were attached,
        // returning false would stop every change from being saved.
        return false;
    }

    /**
     * Runs after the new value is already written to the file; rejected enables are undone by
     * writing false back, and that write calls this method again with false.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        LogHelper.log("onSharedPreferenceChanged : " + key);

        if (key.equals(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW))
        {
            boolean value = sharedPreferences.getBoolean(key, false);

            // Enabling the progress window without overlay permission is undone: the dialog asks
            // for permission, the checkbox and stored value return to false, and the early return
            // skips importPref, so SettingsHelper keeps its old value until the re-entered call
            // with false imports it.
            if (value && !OverlayPermission.hasOverlayPermissionGranted())
            {
                mRequestOverlayPermissionDialog.show();

                ((CheckBoxPreference) findPreference(key)).setChecked(false);

                sharedPreferences.edit().putBoolean(key, false).commit();

                return;
            }
			else if (!value
					&& getPreferenceScreen().findPreference(
							SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY) != null)
			{
				if (mAutoCategory != null) getPreferenceScreen().removePreference(mAutoCategory);
			}
			else if (value
					&& getPreferenceScreen().findPreference(
							SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY) == null)
			{
				((CheckBoxPreference) mAutoCategory
						.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(false);
				SettingsHelper.i().setAutomaticAction(false);

				if (mAutoCategory != null) getPreferenceScreen().addPreference(mAutoCategory);
			}
        }

        if (key.equals(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION))
        {
            boolean value =
                    sharedPreferences.getBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, false);

            // Compares with SettingsHelper, not the old file value; for example, the false written
            // back by the rollback below re-enters here, matches SettingsHelper's false and stops,
            // so no deactivation is requested.
            if (value == SettingsHelper.i().getAutomaticAction())
                return;

            if (value)
            {
                // A failed check has already shown the dialog for the missing requirement, so this
                // only resets the stored value and checkbox and skips importPref.
                if (!checkAutoActionConstraints())
                {
                    sharedPreferences.edit()
                            .putBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, false).commit();

                    ((CheckBoxPreference) getPreferenceScreen().findPreference(
                            SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(false);

                    return;
                }
                else
                {
                    // checkAutoActionConstraints sets this on success as well; the activation
                    // request follows it.
                    SettingsHelper.i().setAutomaticAction(true);
                    ServerManager.requestActivation();
                }
            }
            else
            {
                // After the equality return above, SettingsHelper holds true here; clearing
                // mLockChangesRequested lets the lock dialog appear again on the next enable.
                if (SettingsHelper.i().getAutomaticAction())
                {
                    SettingsHelper.i().setAutomaticAction(false);
                    ServerManager.requestDeactivation();

                    mLockChangesRequested = false;
                }
            }

            // Mirrors onCreatePreferences: the notification option is hidden while automatic
            // action is on and added back when it goes off.
            if (value
					&& getPreferenceScreen().findPreference(
							SettingsHelper.KEY_PREF_SHOW_NOTIFICATION) != null)
			{
				if (mNotificationPref != null) getPreferenceScreen().removePreference(mNotificationPref);
			}
			else if (!value
					&& getPreferenceScreen().findPreference(
							SettingsHelper.KEY_PREF_SHOW_NOTIFICATION) == null
							&& mNotificationPref != null)
			{
				getPreferenceScreen().addPreference(mNotificationPref);
			}
        }

        // Copies the changed key from the file into SettingsHelper before the branches below,
        // which read the imported value.
        SettingsHelper.i().importPref(key, sharedPreferences);

        // Language and theme changes need the activity rebuilt; the sticky RestartAppEvent stays
        // on the EventBus for subscribers that register after the recreation.
        if (key.equals(SettingsHelper.KEY_PREF_LANGUAGE))
        {
            EventBus.getDefault().postSticky(new RestartAppEvent());
            getActivity().recreate();
        }
        else if (key.equals(SettingsHelper.KEY_PREF_THEME))
        {
            EventBus.getDefault().postSticky(new RestartAppEvent());
            getActivity().recreate();
        }
        else
            if (key.equals(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION))
            {
                // Reads the value just imported to decide between activation and deactivation.
                if (SettingsHelper.i().getShowNotification())
                    ServerManager.requestActivation();
                else
                    ServerManager.requestDeactivation();
            }

        // Runs last so summaries reflect the imported value.
        onPrefChanged(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(
                getResources().getString(R.string.uiSettings_windowTitle));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Every permission result is passed to EasyPermissions together with the storage
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                mStoragePermissionCallbacks);
    }

    private void backup()
    {
        // The tag is set before the check, so a later grant replays backup through the callbacks;
        // if permission is already held, backup runs now.
        mStoragePermissionCallbacks.setTag(TAG_BACKUP);

        if (checkStoragePermissions())
            BackupUtil.backup(mContext, getFragmentManager());
    }

    private void restore()
    {
        mStoragePermissionCallbacks.setTag(TAG_RESTORE);

        // Without permission this returns and waits for the callbacks, which call restore again
        // with the tag already set.
        if (!checkStoragePermissions())
            return;

        // Restore needs confirmation; when it finishes the activity is recreated and a sticky
        // RestartAppEvent is posted, as for a theme change, and a toast is shown when no backup is
        // found.
        if (BackupUtil.checkBackupAvailable(mContext))
        {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(
                            getActivity(),
                            ThemeHelper.getResourceId(getActivity(), R.attr.customDialog));
            builder.setTitle(mContext.getString(R.string.uiSettings_restore_title));
            builder.setMessage(mContext.getString(R.string.msg_info_confirmRestore));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    BackupUtil.restore(mContext, getFragmentManager(), new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            EventBus.getDefault().postSticky(new RestartAppEvent());
                            getActivity().recreate();
                        }
                    });
                }
            });

            builder.setNegativeButton(R.string.no, null);

            builder.show();
        }
        else
            MsgHelper.toastSlow(mContext, R.string.msg_error_backupDataNotFound);
    }

    /**
     * Returns true only when permission is already granted; otherwise it starts a request and
     * returns false, and the caller resumes through the callbacks.
     */
    public boolean checkStoragePermissions()
    {
        if (PermissionUtil.hasStoragePermissionsGranted())
            return true;
        else
            PermissionUtil.requestStoragePermissions(mContext, mStoragePermissionCallbacks);

        return false;
    }

    /**
     * Checks the requirements in order: accessibility service, overlay permission (only while the
     * progress window is on), write-settings permission, then lock settings; the first one missing
     * shows its dialog and returns false, and on success this method itself writes true to the
     * file, the checkbox and SettingsHelper.
     */
    private boolean checkAutoActionConstraints()
    {
        if (FeatureUtil.isAccessibilityServiceEnabled())
        {
            LogHelper.log(TAG, "hasOverlayPermissionGranted()"
                    + OverlayPermission.hasOverlayPermissionGranted());

            if (App.settings().getShowProgressWindow()
                    && !OverlayPermission.hasOverlayPermissionGranted())
            {
                mRequestOverlayPermissionDialog.show();

                return false;
            }
            else
                if (PermissionManager.canWriteSystemSettings() == false)
                {
                    mRequestWriteSettingsPermissionDialog.show();

                    return false;
                }
                else
                    if (checkAutoActionConstraintsPostDeviceAdmin())
                    {
                        mSharedPrefs.edit()
                                .putBoolean(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION, true)
                                .commit();

                        ((CheckBoxPreference) getPreferenceScreen().findPreference(
                                SettingsHelper.KEY_PREF_AUTOMATIC_ACTION)).setChecked(true);

                        SettingsHelper.i().setAutomaticAction(true);

                        return true;
                    }

            // Reached only when the lock-settings check returns false.
            return false;
        }
        else
        {
            mRequestAccessibilityPermissionDialog.show();

            return false;
        }
    }

    /**
     * Shows the lock-settings dialog at most once per enable cycle, when a lock screen is on and
     * the instant-lock setting is still active, the screen-off timeout check fails, or lock
     * settings were never requested; the dialog only advises, so this returns true on every path.
     */
    private boolean checkAutoActionConstraintsPostDeviceAdmin()
    {
        boolean lockScreenEnabled =
                Util.isLockScreenEnabled(mContext);

        LogHelper.log(TAG, "lockScreenEnabled " + lockScreenEnabled);

        boolean lockChangesRequired =
                lockScreenEnabled
                        && !mLockChangesRequested
                        && (!PermissionManager.isPowerButtonInstantlyLocksDeactivated()
                        || !PermissionManager.isLockAfterScreenOffTimeoutEnough() || !SettingsHelper
                        .i().getLockSettingsRequested());

		if (lockChangesRequired)
		{
			// For example, with a lock screen on, instant lock already off and the timeout enough
			// but lock settings never requested, the first flag is true and the second false; the
			// Runnable, when invoked, marks lock settings as requested.
			mRequestLockChanges = PermissionManager
					.createRequestLockChanges(
							getActivity(),
							!PermissionManager.isPowerButtonInstantlyLocksDeactivated()
									|| !SettingsHelper.i().getLockSettingsRequested(),
							!PermissionManager.isLockAfterScreenOffTimeoutEnough(),
							new Runnable()
							{
								@Override
								public void run()
								{
									SettingsHelper.i().setLockSettingsRequested(true);
								}
							});

			mRequestLockChanges.show();

			mLockChangesRequested = true;
		}

        return true;
    }

    /**
     * Failures are logged rather than thrown.
     */
    private void startBackgroundThread()
    {
        try
        {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }

    private void stopBackgroundThread()
    {
        try
        {
            if (mThread != null)
            {
                // quitSafely exists from API 18 and still runs messages already due, such as a
                // queued PersistentAppDB clear, while quit discards them.
                if (Build.VERSION.SDK_INT >= 18)
                    mThread.quitSafely();
                else
                    mThread.quit();

                mThread = null;
            }

            if (mAsyncHandler != null)
                mAsyncHandler = null;
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
        }
    }
}
