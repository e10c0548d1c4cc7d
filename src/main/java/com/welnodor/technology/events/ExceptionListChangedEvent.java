/*
 * Carries a package name for an exception-list change; the no-argument form leaves it as an empty
 * string.
 */
package com.welnodor.technology.events;

public class ExceptionListChangedEvent {

    private String mPackage = "";

    public ExceptionListChangedEvent() {
    }

    public ExceptionListChangedEvent(String pkg) {
        mPackage = pkg;
    }

    public String getPackage() {
        return mPackage;
    }
}
