package com.welnodor.taflib.services.deviceAdmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminManagerTest {

    @Test
    public void asksForActivationAndFansOutReceiverCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceAdminManager manager = DeviceAdminManager.i(app);
        List<String> calls = new ArrayList<>();
        DeviceAdminManager.Listener listener = new DeviceAdminManager.Listener() {
            @Override
            public void onEnabled(Context context) {
                calls.add("enabled");
            }

            @Override
            public void onEnableResult(Boolean result) {
                calls.add("result " + result);
            }
        };
        manager.addListener(listener);

        manager.enableDeviceAdmin(activity);
        // Activation goes through the system add-admin screen, started for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName admin = request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // The component asked to be activated is MyDeviceAdminReceiver.
        assertEquals(MyDeviceAdminReceiver.class.getName(), admin.getClassName());

        // The result is handed back by hand; true means the manager handled this request code.
        assertTrue(manager.onActivityResult(DeviceAdminManager.REQUEST_ENABLE, Activity.RESULT_OK, null));
        // The broadcast is sent straight to the receiver, whose callback goes out to the manager's
        // listeners.
        app.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        // Broadcasts are delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Listeners hear the result first and then the enabled callback, in the order they
        // occurred.
        assertEquals(List.of("result true", "enabled"), calls);
        // Removed so the listener does not outlive this test.
        manager.removeListener(listener);
    }
}
