package com.welnodor.Androtech;

import android.content.Context;

/**
 * Holds the context that the stages start their screens with.
 */
public class UiTaskLib {

    private static Context sContext;

    /**
     * Called once from Application.onCreate; the application context is kept, never an Activity.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        return sContext;
    }
}
