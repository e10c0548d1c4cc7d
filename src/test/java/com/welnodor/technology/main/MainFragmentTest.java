package com.welnodor.technology.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnodor.technology.MainActivity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.logic.Server;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.ui.listDialog.DefaultListDialog;
import com.welnodor.technology.ui.listDialog.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stylistapp.killapps.appclosestopper.R;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    Application mApp;
    ActivityController<MainActivity> mController;
    MainActivity mActivity;
    MainFragment mFragment;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
        // The picker is driven by these labels, not by package names.
        install("com.example.one", "Alpha");
        install("com.example.two", "Beta");
    }

    // Paused and destroyed so that it leaves the EventBus for the tests after it
    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the picker and the list rows show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    void startMainScreen(boolean closeAll) {
        // Set before the activity is built, so the first layout already reads the mode.
        SettingsHelper.i().setCloseAll(closeAll);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mFragment = (MainFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The title is filled only once the fragment has loaded its list.
        runUntil(() -> title().length() > 0);
    }

    String title() {
        return ((TextView) mActivity.findViewById(R.id.applist_title)).getText().toString();
    }

    /** The labels of the selection list's rows on screen. */
    List<String> selection() {
        ViewGroup list = mActivity.findViewById(R.id.list);
        List<String> labels = new ArrayList<>();
        // Only laid-out child rows are counted, not the adapter's data.
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }

    /** Opens the picker with the FAB, ticks the rows with these labels and presses OK. */
    void pick(String... labels) {
        mActivity.findViewById(R.id.add).performClick();
        // A one-element array, so the lambda can hand the dialog out.
        DefaultListDialog[] dialog = new DefaultListDialog[1];
        runUntil(() -> {
            dialog[0] = (DefaultListDialog) mActivity.getSupportFragmentManager().findFragmentByTag(DefaultListDialog.TAG);
            // Waits for laid-out rows, because getChildAt below needs them.
            return dialog[0] != null && dialog[0].getDialog() != null
                    && ((ListView) dialog[0].getDialog().findViewById(R.id.lv_list)).getChildCount() > 0;
        });
        ListView rows = dialog[0].getDialog().findViewById(R.id.lv_list);
        for (int i = 0; i < rows.getCount(); i++) {
            Entry entry = (Entry) rows.getItemAtPosition(i);
            if (Arrays.asList(labels).contains(entry.getTitle())) {
                // Child index i matches position i only while the list has not scrolled.
                rows.performItemClick(rows.getChildAt(i), i, i);
            }
        }
        ((AlertDialog) dialog[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    void runUntil(BooleanSupplier condition) {
        // 500 tries of 10 ms looper time, with 2 ms of real time each for background threads.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    @Test
    public void pickerAddsToCustomListAndRowClickRemoves() {
        startMainScreen(false);
        assertEquals(mApp.getString(R.string.uiMain_customList), title());
        pick("Alpha", "Beta");
        runUntil(() -> selection().equals(Arrays.asList("Alpha", "Beta")));
        assertEquals(2, CustomAppDB.getCount());

        ((ViewGroup) mActivity.findViewById(R.id.list)).getChildAt(0).performClick();
        runUntil(() -> selection().equals(Arrays.asList("Beta")));
        assertFalse(CustomAppDB.exists("com.example.one"));
        assertTrue(CustomAppDB.exists("com.example.two"));
    }

    @Test
    public void allAppsModePicksExceptions() {
        startMainScreen(false);
        mActivity.findViewById(R.id.radio_all_apps).performClick();
        runUntil(() -> title().equals(mApp.getString(R.string.uiMain_whitelist_apps)));
        assertTrue(SettingsHelper.i().getCloseAll());

        pick("Beta");
        runUntil(() -> selection().equals(Arrays.asList("Beta")));
        assertTrue(ExceptionAppDB.exists("com.example.two"));
        // In all-apps mode the picker writes to ExceptionAppDB and leaves the custom list empty.
        assertEquals(0, CustomAppDB.getCount());
    }

    @Test
    public void startWithoutAccessibilityServiceAsksForIt() {
        // With overlays allowed, the accessibility service is the only thing lacking.
        ShadowSettings.setCanDrawOverlays(true);
        startMainScreen(false);
        mActivity.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mFragment.mRequestAccessibilityPermissionDialog.isShowing());
        Intent started;
        // Drains every queued start; none may go to Server.
        while ((started = shadowOf(mApp).getNextStartedService()) != null) {
            assertFalse(Server.class.getName().equals(started.getComponent().getClassName()));
        }
    }
}
