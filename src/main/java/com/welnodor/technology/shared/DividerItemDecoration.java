package com.welnodor.technology.shared;

import android.content.Context;

/**
 * The list divider of androidx under the name the app's lists use.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * orientation takes the androidx HORIZONTAL or VERTICAL constant.
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
