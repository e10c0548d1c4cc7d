package com.welnodor.technology.tasker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void opensInstalledHost() {
        // A launcher activity registered for this host package makes the package manager report
        // the host as installed.
        ComponentName host = new ComponentName("net.dinglisch.android.taskerm", "net.dinglisch.android.taskerm.Tasker");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(host);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(host, launcher);

        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(host, started.getComponent());
        // Either way, the activity finishes right after starting its target.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensStorePageWithoutHost() {
        // No host is registered here, so none is found installed.
        InfoActivity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Only the prefix is checked, since more query parameters follow the &.
        assertTrue(started.getDataString().startsWith("market://details?id=com.twofortyfouram.locale&"));
        assertTrue(activity.isFinishing());
    }
}
