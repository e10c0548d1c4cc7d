/*
 * Shared constants: the system UI package name and distinct request codes, 55000 to 55003, that
 * tell apart the results of overlay, device-admin, settings-permission and storage requests.
 */
package com.welnodor.technology;

public interface Constants {

    public static final String PACKAGE_ANDROID_SYSTEM_UI = "com.android.systemui";

    public interface RequestCodes {
        public static final int OVERLAY_PERMISSION = 55000;
        public static final int ENABLE_DEVICE_ADMIN = 55001;
        public static final int SETTINGS_PERMISSIONS = 55002;
        public static final int STORAGE_PERMISSION = 55003;
    }
}
