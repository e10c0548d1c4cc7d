package com.welnodor.technology.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;

import com.welnodor.taflib.helpers.ThemeHelper;
import com.welnodor.technology.MainActivity;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.logic.Server;
import com.welnodor.technology.logic.ServerTestBase;
import com.welnodor.technology.ui.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;


import de.greenrobot.event.EventBus;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    Application mApp;
    ActivityController<SettingsActivity> mController;
    SettingsFragment mFragment;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
    }

    void start() {
        mController = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Idles until the fragment has built its preferences, before looking it up.
        idle();
        mFragment = (SettingsFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String nextServerAction() {
        idle();
        Intent intent = shadowOf(mApp).getNextStartedService();
        // Null when no service start is queued; any queued start must be for Server.
        if (intent == null) return null;
        assertEquals(Server.class.getName(), intent.getComponent().getClassName());
        return intent.getAction();
    }

    void choose(ListPreference pref, String value) {
        // What the list dialog does with the picked entry
        if (pref.callChangeListener(value)) pref.setValue(value);
        idle();
    }

    @Test
    public void showProgressWindowNeedsOverlayPermission() {
        SettingsHelper.i().setShowProgressWindow(false);
        start();
        CheckBoxPreference pref = mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_PROGRESS_WINDOW);
        // While the progress window is off, the automatic-action category is hidden.
        assertNull(mFragment.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY));

        ShadowSettings.setCanDrawOverlays(false);
        pref.performClick();
        assertTrue(mFragment.mRequestOverlayPermissionDialog.isShowing());
        // Without overlay permission the click only shows the request dialog and stores nothing.
        assertFalse(pref.isChecked());
        assertFalse(SettingsHelper.i().getShowProgressWindow());
        assertNull(mFragment.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY));

        ShadowSettings.setCanDrawOverlays(true);
        pref.performClick();
        assertTrue(pref.isChecked());
        assertTrue(SettingsHelper.i().getShowProgressWindow());
        assertNotNull(mFragment.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION_CATEGORY));
    }

    @Test
    public void automaticHibernationChecksEachConditionInTurn() {
        ShadowSettings.setCanDrawOverlays(false);
        ServerTestBase.setCanWrite(mApp, false);
        // Every condition starts unmet, with a secure device so the lock-changes dialog can be
        // shown.
        shadowOf((KeyguardManager) mApp.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        start();
        CheckBoxPreference pref = mFragment.findPreference(SettingsHelper.KEY_PREF_AUTOMATIC_ACTION);

        // Checked in turn: accessibility, overlay, write settings, then the lock-changes dialog.
        pref.performClick();
        assertTrue(mFragment.mRequestAccessibilityPermissionDialog.isShowing());
        assertFalse(mFragment.mRequestOverlayPermissionDialog.isShowing());
        assertFalse(pref.isChecked());

        ServerTestBase.enableAccessibilityService(mApp);
        pref.performClick();
        assertTrue(mFragment.mRequestOverlayPermissionDialog.isShowing());
        assertFalse(mFragment.mRequestWriteSettingsPermissionDialog.isShowing());
        assertFalse(pref.isChecked());

        ShadowSettings.setCanDrawOverlays(true);
        pref.performClick();
        assertTrue(mFragment.mRequestWriteSettingsPermissionDialog.isShowing());
        // The lock-changes dialog is not even created until write settings are allowed.
        assertNull(mFragment.mRequestLockChanges);
        assertFalse(pref.isChecked());
        assertFalse(SettingsHelper.i().getAutomaticAction());
        // Nothing is asked of the service while the box stays unchecked.
        assertNull(nextServerAction());

        ServerTestBase.setCanWrite(mApp, true);
        pref.performClick();
        assertTrue(mFragment.mRequestLockChanges.isShowing());
        assertTrue(pref.isChecked());
        assertTrue(SettingsHelper.i().getAutomaticAction());
        assertEquals(Server.ACTION_ACTIVATE, nextServerAction());
        // The notification option is hidden while automatic hibernation is on.
        assertNull(mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION));

        pref.performClick();
        assertFalse(SettingsHelper.i().getAutomaticAction());
        assertEquals(Server.ACTION_DEACTIVATE, nextServerAction());
        assertNotNull(mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION));
    }

    @Test
    public void throttleSummaryShowsChoiceWithNotice() {
        start();
        ListPreference pref = mFragment.findPreference(SettingsHelper.KEY_PREF_AUTO_HIBERNATION_THROTTLE);
        choose(pref, "5min");
        assertEquals("5min", SettingsHelper.i().getAutoHibernationThrottle());
        assertEquals(mApp.getString(R.string.throttle_5min) + "\n"
                + mApp.getString(R.string.uiSettings_autoHibernation_throttle_notice), pref.getSummary().toString());
    }

    @Test
    public void notificationCustomListAndFailureListOptions() {
        ServerTestBase.enableAccessibilityService(mApp);
        ShadowSettings.setCanDrawOverlays(true);
        PersistentAppDB.add(new AppEntity("com.failed"));
        start();

        mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION).performClick();
        assertTrue(SettingsHelper.i().getShowNotification());
        assertEquals(Server.ACTION_ACTIVATE, nextServerAction());
        mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_NOTIFICATION).performClick();
        assertFalse(SettingsHelper.i().getShowNotification());
        assertEquals(Server.ACTION_DEACTIVATE, nextServerAction());

        mFragment.findPreference(SettingsHelper.KEY_PREF_ADD_NEW_APPS_TO_CUSTOM_LIST).performClick();
        assertTrue(SettingsHelper.i().getAddNewAppsToCustomList());

        mFragment.findPreference(SettingsHelper.KEY_PREF_SHOW_CLOSING_FAILURE_LIST).performClick();
        // The failure-list change runs on the fragment's own thread, so it is idled before the
        // database is read.
        shadowOf(mFragment.mThread.getLooper()).idle();
        assertFalse(SettingsHelper.i().getShowClosingFailureList());
        // Turning the failure list off empties PersistentAppDB.
        assertEquals(0, PersistentAppDB.getCount());
    }

    @Test
    public void themeAndLanguageRecreateTheMainScreen() {
        // a fresh default EventBus: main screens that earlier tests left resumed would take the restart event
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity oldMain = main.get();
        // Stopped in the background, as it is while Settings is open above it.
        main.pause().stop();
        start();
        SettingsActivity oldSettings = mController.get();

        choose((ListPreference) mFragment.findPreference(SettingsHelper.KEY_PREF_THEME), "dark");
        assertEquals("dark", SettingsHelper.i().getTheme());
        // The theme change recreates the Settings screen, so the fragment must be looked up again.
        assertNotSame(oldSettings, mController.get());
        mFragment = (SettingsFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.content);
        choose((ListPreference) mFragment.findPreference(SettingsHelper.KEY_PREF_LANGUAGE), "fr");
        assertEquals("fr", SettingsHelper.i().getLanguage());

        mController.pause().stop().destroy();
        // Returning to the main screen recreates it with the new theme and language.
        main.restart().resume();
        idle();
        MainActivity newMain = main.get();
        assertNotSame(oldMain, newMain);
        assertEquals(mApp.getColor(R.color.darkTheme_primary),
                ThemeHelper.getColor(newMain, androidx.appcompat.R.attr.colorPrimary));
        assertEquals("fr", newMain.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Holds only while the French resources keep this translation.
        assertEquals("Toutes les applications", ((TextView) newMain.findViewById(R.id.radio_all_apps)).getText().toString());
        main.pause().stop().destroy();
    }
}
