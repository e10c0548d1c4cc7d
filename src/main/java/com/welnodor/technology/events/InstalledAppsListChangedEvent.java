/*
 * Carries the package name given at construction and returns it unchanged from getPackage.
 */
package com.welnodor.technology.events;

public class InstalledAppsListChangedEvent {

    private String mPackage = "";

    public InstalledAppsListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
