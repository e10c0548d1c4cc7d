package com.welnodor.technology.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.technology.MainActivity;
import com.welnodor.technology.db.AppEntity;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.PersistentAppDB;
import com.welnodor.technology.prefs.SettingsHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * The main screen's Start button and failure panel run the service's close-apps pass behind the
 * progress overlay.
 */
public class HibernateFromMainScreenTest extends ServerTestBase {

    ActivityController<MainActivity> mController;
    MainActivity mActivity;

    void startMainScreen() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        waitForLists();
    }

    @After
    public void tearDownMainScreen() {
        // Null when the test ended before startMainScreen ran. Destroying the activity takes it
        // out of the lifecycle for the tests after it.
        if (mController != null) mController.pause().stop().destroy();
    }

    /**
     * The shared spinner goes once every list has been read.
     */
    void waitForLists() {
        // The activity always shows action_progress while it reads, so GONE means every list has
        // been read.
        runUntil("lists", () -> mActivity.findViewById(R.id.action_progress).getVisibility() == View.GONE);
    }

    void click(int id) {
        mActivity.findViewById(id).performClick();
    }

    View overlay() {
        return overlay(R.id.progress);
    }

    @SuppressWarnings("unchecked")
    List<String> listed(int listId) {
        RecyclerView list = mActivity.findViewById(listId);
        // Reads the adapter's private field by name, so renaming mData breaks this only when the
        // test runs.
        return (List<String>) ReflectionHelpers.getField(list.getAdapter(), "mData");
    }

    /**
     * Back from the Settings screens the pass opened, the main screen reads its lists again.
     */
    void backToMainScreen() {
        // Pause then resume is what makes the main screen read its lists again.
        mController.pause().resume();
        waitForLists();
    }

    @Test
    public void startButtonStopsTheAppsBehindTheOverlay() {
        answerAppInfo();
        startMainScreen();
        click(R.id.start);
        // Waiting for the overlay first keeps the next condition from holding before the run has
        // even begun.
        runUntil("overlay", () -> overlay() != null);
        runUntil("run end", () -> !isRunning() && overlay() == null);
        assertTrue(isStopped(ONE));
        assertTrue(isStopped(TWO));
        // The service stops itself only some steps after the run ends, so this is polled rather
        // than asserted.
        runUntil("service stop", () -> shadowOf(mServer).isStoppedBySelf());
        backToMainScreen();
        assertEquals(Arrays.asList(ONE, TWO), listed(R.id.hibernated_apps_list));
        assertTrue(listed(R.id.running_apps_list).isEmpty());
        // The run's wake lock must be released once the pass is over.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nothingToCloseOnlyToasts() {
        answerAppInfo();
        startMainScreen();
        click(R.id.start);
        // The first run stops both apps, so the second press finds nothing to close.
        runUntil("run end", () -> isStopped(TWO) && !isRunning());
        click(R.id.start);
        // One second is enough for a run or an overlay to show if the press wrongly started one.
        run(1000);
        assertEquals(mApp.getString(R.string.msg_noAppsToHibernate), ShadowToast.getTextOfLatestToast());
        assertFalse(isRunning());
        assertNull(overlay());
    }

    @Test
    public void closeButtonStopsTheRemainingTasks() {
        answerAppInfo();
        startMainScreen();
        click(R.id.start);
        runUntil("first app", () -> isStopped(ONE));
        // Pressed after the first app only, so TWO is still left in the pass.
        overlay().findViewById(R.id.close).performClick();
        runUntil("run end", () -> !isRunning() && overlay() == null);
        // Two more seconds in which a pass still going would have reached TWO.
        run(2000);
        assertFalse(isStopped(TWO));
        assertTrue(shadowOf(mServer).isStoppedBySelf());
    }

    @Test
    public void appRunningAgainLandsInThePanelWhoseButtonStopsItAgain() {
        answerAppInfo();
        startMainScreen();
        click(R.id.start);
        runUntil("first app", () -> isStopped(ONE));
        // ONE counts as running again, so the pass records it in PersistentAppDB instead of the
        // hibernated list.
        restart(ONE);
        runUntil("run end", () -> !isRunning() && overlay() == null);
        assertTrue(PersistentAppDB.exists(ONE));
        backToMainScreen();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.persistent_apps_panel).getVisibility());
        assertEquals(Collections.singletonList(ONE), listed(R.id.persistent_apps_list));
        assertEquals(Collections.singletonList(TWO), listed(R.id.hibernated_apps_list));

        click(R.id.close_persistent_apps);
        runUntil("second run", () -> isStopped(ONE) && !isRunning() && overlay() == null);
        assertEquals(0, PersistentAppDB.getCount());
    }

    @Test
    public void clearButtonMovesTheFailedAppsBackToTheCustomList() {
        // Custom-list mode, the list the clear button moves failed apps into.
        SettingsHelper.i().setCloseAll(false);
        // No answerAppInfo here: this test closes nothing.
        PersistentAppDB.add(new AppEntity(ONE));
        startMainScreen();
        assertEquals(Collections.singletonList(ONE), listed(R.id.persistent_apps_list));
        click(R.id.clear_persistent_list);
        runUntil("list cleared", () -> listed(R.id.persistent_apps_list).isEmpty());
        assertEquals(0, PersistentAppDB.getCount());
        assertTrue(CustomAppDB.exists(ONE));
    }
}
