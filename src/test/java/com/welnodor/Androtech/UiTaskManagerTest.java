package com.welnodor.Androtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.welnodor.Androtech.forcestop.ForceStopTask;
import com.welnodor.stubs.settings.AppInfoScreen;
import com.welnodor.technology.logic.AppAccessibilityService340;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Force-stops packages through UiTaskManager, the app's accessibility service and a stand-in of
 * the Settings App-info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UiTaskManagerTest {

    static final String ONE = "com.example.one";
    static final String TWO = "com.example.two";

    Application mApp;
    PackageManager mPm;
    UiTaskManager mManager = new UiTaskManager();
    AppInfoScreen mScreen;
    List<String> mReports = new ArrayList<>();

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPm = mApp.getPackageManager();
        UiTaskLib.init(mApp);
        // Both packages start out not stopped. isStopped reads their FLAG_STOPPED.
        shadowOf(mPm).addPackage(ONE);
        shadowOf(mPm).addPackage(TWO);
        AppAccessibilityService340 service = Robolectric.setupService(AppAccessibilityService340.class);
        // The system connects the service after creating it; Robolectric leaves that to the test.
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        mScreen = new AppInfoScreen(service);
        // Lets the next task run after a failed one, such as stopping an already stopped package,
        // as skipsAnAlreadyStoppedPackageAndGoesOn expects.
        mManager.setContinueTaskChainOnError(true);
        AppAccessibilityService340.enableUiTasking(mManager);
    }

    @Test
    public void stopsEachPackageInTurn() {
        run(ONE, TWO);
        assertTrue(isStopped(ONE));
        assertTrue(isStopped(TWO));
        // Progress is the share of tasks done: 1 of 2 is 0.5, 2 of 2 is 1.0.
        assertEquals(Arrays.asList(ONE + " 0.5 true", TWO + " 1.0 true", "completed true"), mReports);
    }

    @Test
    public void skipsAnAlreadyStoppedPackageAndGoesOn() {
        shadowOf(mPm).getInternalMutablePackageInfo(ONE).applicationInfo.flags |= ApplicationInfo.FLAG_STOPPED;
        run(ONE, TWO);
        assertTrue(isStopped(TWO));
        // One failed task makes the overall result false, even though the chain went on.
        assertEquals(Arrays.asList(ONE + " 0.5 false", TWO + " 1.0 true", "completed false"), mReports);
    }

    @Test
    public void confirmsByTheDialogButtonIdWhenNoLabelMatches() {
        // The manager does not look for this label, so only the button id can find the confirm
        // button.
        mScreen.setOkLabel("Stop");
        run(ONE);
        assertTrue(isStopped(ONE));
    }

    @Test
    public void neverStopsAnIgnoredPackage() {
        mManager.addIgnoredApp(mApp.getPackageName());
        run(mApp.getPackageName(), ONE);
        assertFalse(isStopped(mApp.getPackageName()));
        // The ignored package gets no report and does not count toward progress, so ONE alone
        // reaches 1.0.
        assertEquals(Arrays.asList(ONE + " 1.0 true", "completed true"), mReports);
    }

    private void run(String... pkgs) {
        List<UiTask> tasks = new ArrayList<>();
        for (String pkg : pkgs) {
            tasks.add(new ForceStopTask(pkg));
        }
        mManager.execute(tasks, AppAccessibilityService340.i(), new UiTaskManager.TaskListener() {
            @Override
            public void onTasksCompleted(boolean success, List<UiTask> tasks) {
                mReports.add("completed " + success);
            }

            @Override
            public void onTaskCompleted(String taskId, float progress, boolean success) {
                mReports.add(taskId + " " + progress + " " + success);
            }

            @Override
            public void onAppLockDetected(String appLockPackage) {
                mReports.add("app lock " + appLockPackage);
            }
        });
        // Well below the stage timeout, so each screen has to come up and work at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private boolean isStopped(String pkg) {
        try {
            return (mPm.getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_STOPPED) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package unknown to the package manager fails the test, rather than reading as not
            // stopped.
            throw new AssertionError(e);
        }
    }
}
