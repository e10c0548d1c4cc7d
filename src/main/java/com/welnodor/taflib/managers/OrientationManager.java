package com.welnodor.taflib.managers;

public class OrientationManager {
    public static String TAG = "OrientationManager";

    public static OrientationManager i() {
        return Loader.INSTANCE;
    }

    /**
     * A holder class: the instance is created on the first i() call, and class loading makes that
     * thread-safe.
     */
    private static class Loader {
        private static final OrientationManager INSTANCE = new OrientationManager();
    }

    private OrientationManager() {
    }
}
