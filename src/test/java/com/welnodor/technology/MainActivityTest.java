package com.welnodor.technology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.main.MainFragment;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.shortcuts.ShortcutsActivity;
import com.welnodor.technology.ui.AboutFragment;
import com.welnodor.technology.ui.HelpDialog;
import com.welnodor.technology.ui.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stylistapp.killapps.appclosestopper.R;
import stylistapp.killapps.appclosestopper.Splashexit5.Activity.Splash2Activity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    @Before
    public void setUp() {
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
    }

    // Paused and destroyed so that it leaves the EventBus for the tests after it
    @After
    public void tearDown() {
        // Also called between runs in the theme test, where each run starts a fresh activity.
        mController.pause().stop().destroy();
    }

    void start() {
        // setup runs the activity through create, start and resume.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void menu(int itemId) {
        ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String nextStartedActivity() {
        // Takes the intent off the queue, so each call sees the next started activity.
        return shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuAndBackOpenTheirScreens() {
        start();
        menu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), nextStartedActivity());
        menu(R.id.action_create_shortcut);
        assertEquals(ShortcutsActivity.class.getName(), nextStartedActivity());
        menu(R.id.action_help);
        boolean helpShown = false;
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            // The help dialog must be among the fragments and actually showing.
            helpShown |= fragment instanceof HelpDialog && ((HelpDialog) fragment).getDialog().isShowing();
        }
        assertTrue(helpShown);
        menu(R.id.action_aboutUs);
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);

        // The first back press only returns to the main fragment, without starting anything or
        // finishing. The second one starts the splash screen.
        mActivity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainFragment);
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertEquals(Splash2Activity.class.getName(), nextStartedActivity());
    }

    @Test
    public void aboutContributionsAndLegalNoticesShowTheirTexts() {
        start();
        menu(R.id.action_aboutUs);
        // Pairs each button with the message its dialog must show.
        int[][] buttonsAndTexts = {{R.id.show_contributions, R.string.uiAbout_contributionsText},
                {R.id.show_legal_notices, R.string.uiAbout_legalNoticesText}};
        for (int[] buttonAndText : buttonsAndTexts) {
            mActivity.findViewById(buttonAndText[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(mActivity.getString(buttonAndText[1]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            dialog.dismiss();
        }
    }

    @Test
    public void themeSettingChoosesTheTheme() {
        String[] values = {"dark", "dark2", "light", "light2"};
        int[] themes = {R.style.AppTheme_Dark, R.style.AppTheme_Dark2, R.style.AppTheme_Light, R.style.AppTheme_Light2};
        for (int i = 0; i < values.length; i++) {
            // The previous run's activity is torn down first, because start replaces mController.
            // The last one is left to @After.
            if (i > 0) tearDown();
            // Set before start, since the theme is read when the activity is created.
            SettingsHelper.i().setTheme(values[i]);
            start();
            // Called by name through reflection. The message names the value that failed.
            assertEquals(values[i], themes[i], (int) ReflectionHelpers.callInstanceMethod(mActivity, "getThemeResId"));
        }
    }
}
