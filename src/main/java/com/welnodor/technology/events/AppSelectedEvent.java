/*
 * Carries one package name, set by the constructor and read back through getPackage.
 */
package com.welnodor.technology.events;

public class AppSelectedEvent {

    private String mPackage = "";

    public AppSelectedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
