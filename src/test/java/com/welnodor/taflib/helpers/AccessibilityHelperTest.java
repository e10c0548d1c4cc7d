package com.welnodor.taflib.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import com.welnodor.technology.logic.AppAccessibilityService340;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityHelperTest {

    /**
     * AccessibilityServiceInfo keeps its ResolveInfo in a private field, so the test sets that
     * field directly to name the service.
     */
    private static AccessibilityServiceInfo service(String packageName, String className) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = packageName;
        resolveInfo.serviceInfo.name = className;
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        return info;
    }

    @Test
    public void tellsWhetherTheServiceIsEnabledAndOpensTheSettingsWithAHint() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAccessibilityManager manager = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        AccessibilityServiceInfo other = service("com.other.reader", "com.other.reader.ScreenReader");
        manager.setEnabledAccessibilityServiceList(List.of(other));
        // Another package's service in the enabled list does not count. A match needs this app's
        // package and this service's class name.
        assertFalse(AccessibilityHelper.isAccessibilityServiceEnabled(app, AppAccessibilityService340.class));

        manager.setEnabledAccessibilityServiceList(List.of(other, service(app.getPackageName(), AppAccessibilityService340.class.getName())));
        assertTrue(AccessibilityHelper.isAccessibilityServiceEnabled(app, AppAccessibilityService340.class));

        AccessibilityHelper.openAccessibilitySettingsForEnable(app);
        // Lets anything the helper posted to the main thread run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        // The hint toast names the app by its label.
        assertEquals("Turn on " + PackageHelper.getAppLabel(app) + " here", ShadowToast.getTextOfLatestToast());
    }
}
