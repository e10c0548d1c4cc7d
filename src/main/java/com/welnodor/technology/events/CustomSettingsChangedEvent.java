/*
 * Holds the package name whose custom settings changed. The constructor fixes it, and there is no
 * setter.
 */
package com.welnodor.technology.events;

public class CustomSettingsChangedEvent {

    private String mPackage = "";

    public CustomSettingsChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
