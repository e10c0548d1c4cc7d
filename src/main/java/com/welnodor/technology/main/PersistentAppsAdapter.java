package com.welnodor.technology.main;

import android.content.Context;

/**
 * The apps still running after a run closed them; rows only show them.
 */
public class PersistentAppsAdapter extends PackageListAdapter {

    /**
     * Adds nothing to PackageListAdapter, so its rows have no click handler.
     */
    public PersistentAppsAdapter(Context context) {
        super(context);
    }
}
