package com.welnodor.technology.main;

import android.content.Context;
import android.view.View;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.logic.ServerManager;

/**
 * The running apps. Clicking a row force-stops that one app.
 */
public class RunningAppsAdapter extends PackageListAdapter {

    public static String TAG = "RunningAppsAdapter";

    public RunningAppsAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A new listener is set on every bind, so a recycled row never acts on the app it showed
        // before.
        final String pkg = mData.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogHelper.log(TAG, "hibernate " + pkg);
                // The row stays until the adapter is given new data.
                ServerManager.hibernate(pkg);
            }
        });
    }
}
