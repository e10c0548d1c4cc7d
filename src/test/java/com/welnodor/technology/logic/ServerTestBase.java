package com.welnodor.technology.logic;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;

import com.welnodor.stubs.settings.AppInfoScreen;
import com.welnodor.technology.db.DbHelper;
import com.welnodor.technology.prefs.SettingsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Two installed user apps, the accessibility service enabled and connected, overlays allowed, and
 * the Server service run as the system would: each start the app asks for is delivered to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static final String ONE = "com.example.one";
    static final String TWO = "com.example.two";
    /**
     * Installed as a system app (FLAG_SYSTEM) beside the two user apps.
     */
    static final String SETTINGS = "com.android.settings";

    Application mApp;
    PackageManager mPm;
    ServiceController<AppAccessibilityService340> mAccessibilityController;
    AppAccessibilityService340 mAccessibility;
    ServiceController<Server> mServerController;
    Server mServer;

    @Before
    public void setUpServer() {
        mApp = RuntimeEnvironment.getApplication();
        mPm = mApp.getPackageManager();
        // SettingsHelper and DbHelper outlive the Application of an earlier test
        SettingsHelper.i().loadDefaultPrefs();
        DbHelper.reloadInstance();
        shadowOf(mPm).addPackage(ONE);
        shadowOf(mPm).addPackage(TWO);
        PackageInfo settings = new PackageInfo();
        settings.packageName = SETTINGS;
        settings.applicationInfo = new ApplicationInfo();
        settings.applicationInfo.packageName = SETTINGS;
        settings.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(mPm).installPackage(settings);
        // Overlays allowed, so the progress overlay can be shown.
        ShadowSettings.setCanDrawOverlays(true);

        enableAccessibilityService(mApp);
        mAccessibilityController = Robolectric.buildService(AppAccessibilityService340.class).create();
        mAccessibility = mAccessibilityController.get();
        // The system connects the service after creating it; Robolectric leaves that to the test.
        ReflectionHelpers.callInstanceMethod(mAccessibility, "onServiceConnected");
    }

    @After
    public void tearDownServer() {
        if (mServer != null) {
            // SettingsHelper outlives the test, so without this the destroyed service would keep
            // getting pref changes.
            SettingsHelper.i().removePrefsListener(mServer);
            mServerController.destroy();
        }
        mAccessibilityController.destroy();
    }

    /**
     * From now on the Settings app answers each App-info screen the app opens.
     */
    void answerAppInfo() {
        new AppInfoScreen(mAccessibility);
    }

    /**
     * Runs the main looper in small steps, hands each started Server intent to the service (made
     * anew when it stopped itself) and lets its thread work, until the condition holds.
     */
    void runUntil(String what, BooleanSupplier condition) {
        // 3000 steps of 10 ms looper time: about 30 s of simulated time before the test fails.
        for (int i = 0; i < 3000; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs everything for the given time.
     */
    void run(long ms) {
        // Rounded up to 10 ms steps: run(100) is 10 steps, run(5) is one, run(0) none.
        for (long t = 0; t < ms; t += 10) {
            step();
        }
    }

    void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // Starts of other services are taken off the queue and dropped.
            if (!Server.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // A start after stopSelf goes to a freshly created service, as the system would do it.
            if (mServer == null || shadowOf(mServer).isStoppedBySelf()) {
                if (mServer != null) {
                    mServerController.destroy();
                }
                mServerController = Robolectric.buildService(Server.class).create();
                mServer = mServerController.get();
            }
            // Every delivery gets flags 0 and startId 1.
            mServer.onStartCommand(intent, 0, 1);
        }
        // mThread is the service's own handler thread; its queue is run to idle after the main
        // looper's.
        if (mServer != null && mServer.mThread != null) {
            shadowOf(mServer.mThread.getLooper()).idle();
        }
        try {
            // Gives the threads that do not run on a looper (the run's watcher) their turn.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The app's accessibility service counts as turned on in the system's settings.
     */
    public static void enableAccessibilityService(Context app) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        resolveInfo.serviceInfo.name = AppAccessibilityService340.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        // Only this app's service is listed as enabled.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    public static void setCanWrite(Context app, boolean allowed) {
        // Settings.System.canWrite asks AppOps
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * The shown overlay window that holds the given view, or null.
     */
    View overlay(int viewId) {
        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        // The first overlay window that holds the view wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view.findViewById(viewId) != null) {
                return view;
            }
        }
        return null;
    }

    boolean isRunning() {
        // No service yet means no run.
        return mServer != null && mServer.mActionController.isRunning();
    }

    boolean isStopped(String pkg) {
        return SystemUtil.isAppStopped(pkg);
    }

    /**
     * As an app that starts itself again would be.
     */
    void restart(String pkg) {
        // Clearing FLAG_STOPPED makes isStopped false again until a pass stops the app anew.
        shadowOf(mPm).getInternalMutablePackageInfo(pkg).applicationInfo.flags &= ~ApplicationInfo.FLAG_STOPPED;
    }
}
