/*
 * Carries a package name for a target-list change, left empty when built with no argument.
 */
package com.welnodor.technology.events;

public class TargetAppListChangedEvent {

    private String mPackage = "";

    public TargetAppListChangedEvent() {
    }

    public TargetAppListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
