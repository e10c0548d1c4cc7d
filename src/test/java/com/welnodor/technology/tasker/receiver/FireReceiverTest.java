package com.welnodor.technology.tasker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.welnodor.technology.logic.Server;
import com.welnodor.technology.tasker.bundle.PluginBundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FireReceiverTest {

    @Test
    public void startsServerWithTheBundlesAction() {
        // Each bundle action must map to its own Server action, and both are checked here.
        assertEquals(Server.ACTION_HIBERNATE, fire(PluginBundleManager.ACTION_HIBERNATE).getAction());
        Intent started = fire(PluginBundleManager.ACTION_HIBERNATE_AND_SLEEP);
        assertEquals(Server.ACTION_HIBERNATE_THEN_SLEEP, started.getAction());
        // The started intent is explicit and names the Server class.
        assertEquals(Server.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void invalidBundleStartsNothing() {
        Bundle bundle = new Bundle();
        // A bundle built by hand rather than by generateBundle must be refused, so no service
        // starts.
        bundle.putInt("com.welnodor.technology.extra.INT_ACTION", 7);
        assertNull(fire(bundle));
    }

    private static Intent fire(int action) {
        Context context = RuntimeEnvironment.getApplication();
        return fire(PluginBundleManager.generateBundle(context, action));
    }

    // Sends the host's fire broadcast with the bundle EditActivity saved; returns the started service.
    private static Intent fire(Bundle bundle) {
        Intent intent = new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING")
                .putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        new FireReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        // Runs any work the receiver posted to the main looper, so a service started from there is
        // seen too.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
