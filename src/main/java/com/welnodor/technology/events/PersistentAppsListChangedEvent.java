/*
 * Carries an optional package name: the no-argument constructor leaves it empty, and the other
 * constructor sets it once.
 */
package com.welnodor.technology.events;

public class PersistentAppsListChangedEvent {

    private String mPackage = "";

    public PersistentAppsListChangedEvent() {
    }

    public PersistentAppsListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
