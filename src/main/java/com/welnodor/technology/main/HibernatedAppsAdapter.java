package com.welnodor.technology.main;

import android.content.Context;

/**
 * The stopped apps; rows only show them.
 */
public class HibernatedAppsAdapter extends PackageListAdapter {

    /**
     * Adds nothing to PackageListAdapter, so its rows have no click handler.
     */
    public HibernatedAppsAdapter(Context context) {
        super(context);
    }
}
