package com.welnodor.technology.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.exported.HibernateActivity;
import com.welnodor.technology.exported.HibernateThenSleepActivity;
import com.welnodor.technology.prefs.SettingsHelper;
import com.welnodor.technology.ui.HibernateAndSleepActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stylistapp.killapps.appclosestopper.R;

/**
 * What the notification, the shortcuts, the settings and the system's broadcasts ask of the
 * service.
 */
public class ServerJobsTest extends ServerTestBase {

    void activate() {
        ServerManager.requestActivation();
        // mServer only exists once step() has delivered the activation intent and created the
        // service.
        runUntil("activation", () -> mServer != null && mServer.mActivated);
    }

    int screenOffTimeout() {
        // -1 when the setting was never written.
        return Settings.System.getInt(mApp.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    void broadcast(String action) {
        mApp.sendBroadcast(new Intent(action));
        // 100 ms lets the receivers and whatever they post run.
        run(100);
    }

    @Test
    public void notificationActionStartsARun() throws Exception {
        answerAppInfo();
        SettingsHelper.i().setShowNotification(true);
        activate();
        // The first action is the one that starts a hibernation run.
        Notification.Action action = shadowOf(mServer).getLastForegroundNotification().actions[0];
        assertEquals(mApp.getString(R.string.notif_startHibernation), action.title.toString());
        action.actionIntent.send();
        runUntil("run end", () -> isStopped(ONE) && isStopped(TWO) && !isRunning());
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        // With the notification on, the service must stay alive and in the foreground after the
        // run.
        run(500);
        assertFalse(shadowOf(mServer).isStoppedBySelf());
        assertFalse(shadowOf(mServer).isForegroundStopped());
    }

    @Test
    public void hibernateShortcutStartsARunAndFinishes() {
        answerAppInfo();
        Activity shortcut = Robolectric.buildActivity(HibernateActivity.class).setup().get();
        runUntil("run end", () -> isStopped(ONE) && isStopped(TWO) && !isRunning());
        assertTrue(shortcut.isFinishing());
    }

    @Test
    public void hibernateThenSleepShortcutDimsThenShortensTheScreenTimeoutUntilScreenOn() {
        answerAppInfo();
        setCanWrite(mApp, true);
        // A 60 s timeout that sleep shortens to 1 s and screen-on puts back.
        Settings.System.putInt(mApp.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Robolectric.buildActivity(HibernateThenSleepActivity.class).setup();
        runUntil("dimmed run", () -> overlay(R.id.progress) != null
                && overlay(R.id.progress).findViewById(R.id.dim_view).getVisibility() == View.VISIBLE);
        runUntil("sleep", () -> isStopped(ONE) && isStopped(TWO) && !isRunning() && screenOffTimeout() == 1000);
        broadcast(Intent.ACTION_SCREEN_ON);
        runUntil("restored", () -> screenOffTimeout() == 60000);
    }

    @Test
    public void aRunStartedRightAfterAStopRunsToItsEnd() {
        answerAppInfo();
        ServerManager.hibernate();
        runUntil("first app", () -> isStopped(ONE));
        // Captured before the stop, so the lock below is the first run's object whatever the
        // second run sets.
        final Object first = mServer.mActionController.mCloseAction;
        // The stopped run's watcher wakes only once the next run has started, as a busy device may let it.
        mServer.postTask(() -> {
            synchronized (first) {
                mServer.stopHibernationAction(true);
                mServer.hibernateAction(new Intent(Server.ACTION_HIBERNATE), null);
            }
        });
        // The second run has to reach TWO even though the first run's watcher wakes late.
        runUntil("second run", () -> isStopped(TWO) && !isRunning());
    }

    @Test
    public void notificationKeepsTheServiceActiveAndBootBringsItBack() {
        SettingsHelper.i().setShowNotification(true);
        activate();
        run(500);
        // With the notification shown, the service does not stop itself.
        assertFalse(shadowOf(mServer).isStoppedBySelf());

        SettingsHelper.i().setShowNotification(false);
        // Without the notification, deactivation stops the service and clears the activated flag.
        ServerManager.requestDeactivation();
        runUntil("stop", () -> shadowOf(mServer).isStoppedBySelf());
        assertFalse(SettingsHelper.i().getServerActivated());

        SettingsHelper.i().setShowNotification(true);
        // Boot brings the service back while the notification setting is on.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        runUntil("recovery", () -> mServer.mActivated && !shadowOf(mServer).isStoppedBySelf());
    }

    @Test
    public void screenOffStartsTheCycleUnlessThrottled() {
        setCanWrite(mApp, true);
        SettingsHelper.i().setAutomaticAction(true);
        // A second screen-off within 5 minutes of the last cycle must start nothing.
        SettingsHelper.i().setAutoHibernationThrottle("5min");
        activate();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Screen-off starts the cycle activity, not a run directly.
        Intent cycle = shadowOf(mApp).getNextStartedActivity();
        assertEquals(HibernateAndSleepActivity.class.getName(), cycle.getComponent().getClassName());
        Robolectric.buildActivity(HibernateAndSleepActivity.class, cycle).setup();
        answerAppInfo();
        broadcast(Intent.ACTION_SCREEN_ON);
        runUntil("cycle", () -> isStopped(ONE) && isStopped(TWO)
                && mServer.mState.get() == Server.STATE_STOPPING_HIBERNATION_SLEEPING);

        // The screen goes off as the cycle ends, and comes on and goes off again within 5 minutes.
        restart(ONE);
        broadcast(Intent.ACTION_SCREEN_OFF);
        broadcast(Intent.ACTION_SCREEN_ON);
        broadcast(Intent.ACTION_SCREEN_OFF);
        run(1000);
        // Within the throttle window no new cycle is prepared, so ONE stays running.
        assertNotEquals(Server.STATE_PREPARING_HIBERNATING_SLEEPING, mServer.mState.get());
        assertFalse(isStopped(ONE));
    }

    @Test
    public void screenOffWithNothingToCloseStartsNoCycle() {
        setCanWrite(mApp, true);
        SettingsHelper.i().setAutomaticAction(true);
        // Custom-list mode with no app added, so there is nothing to close.
        SettingsHelper.i().setCloseAll(false);
        activate();
        broadcast(Intent.ACTION_SCREEN_OFF);
        // No cycle activity started and the service stays idle.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertEquals(Server.STATE_READY, mServer.mState.get());
    }

    @Test
    public void newInstallGoesToTheCustomListButAnUpdateDoesNot() {
        SettingsHelper.i().setAddNewAppsToCustomList(true);
        // Keeps the service from stopping itself before the package broadcasts reach it.
        SettingsHelper.i().setShowNotification(true);
        activate();
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        mApp.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ONE))
                .putExtra(Intent.EXTRA_REPLACING, true));
        run(100);
        assertTrue(CustomAppDB.exists("com.example.fresh"));
        assertFalse(CustomAppDB.exists(ONE));
    }
}
