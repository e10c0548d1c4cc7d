package com.welnodor.taflib.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {

    @Test
    public void kitkatCheckStartsAtApi19() {
        // Saved so the finally block can restore it, because SDK_INT is a static field that later
        // tests in the same run also read.
        int sdk = Build.VERSION.SDK_INT;
        try {
            // 18 and 19 bracket the boundary: the check must be false just below it and true at
            // it.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
            assertFalse(ApiHelper.isFromKitkat());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            assertTrue(ApiHelper.isFromKitkat());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
