package com.welnodor.taflib.managers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.welnodor.taflib.Gtaf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecentAppsManagerTest {

    @Test
    public void foregroundAppsFromUsageStatsAreSteppedThrough() {
        Application app = RuntimeEnvironment.getApplication();
        Gtaf.init(app);
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        long now = System.currentTimeMillis();
        List<String> apps = List.of("com.a", "com.b", "com.c");
        for (String pkg : apps) {
            // Each package gets recent daily usage and a launcher activity, which is what
            // getRunningApps is shown to pick up here.
            usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                    .setPackageName(pkg).setFirstTimeStamp(now - 500).setLastTimeStamp(now).build());
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }

        RunningAppsManager running = RunningAppsManager.i();
        assertEquals(Set.copyOf(apps), Set.copyOf(running.getRunningApps()));

        RecentAppsManager recent = new RecentAppsManager();
        // Both are started before the switches so that recent sees every update.
        running.start();
        recent.start(app);
        for (String pkg : apps) {
            // Visit order is a, b, c, which leaves c as the current app.
            running.updateCurrentRunningApp(pkg);
        }
        // Updates are handled on the thread of running, so its looper is drained before recent is
        // queried.
        shadowOf(running.mThread.getLooper()).idle();

        // Stepping back from c gives b, then a, then wraps to c; one forward step from c wraps to
        // a.
        assertEquals("com.b", recent.moveToPreviousApp());
        assertEquals("com.a", recent.moveToPreviousApp());
        assertEquals("com.c", recent.moveToPreviousApp());
        assertEquals("com.a", recent.moveToNextApp());
        recent.stop();
        running.stop();
    }
}
