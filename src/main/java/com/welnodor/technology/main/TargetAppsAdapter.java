package com.welnodor.technology.main;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.technology.db.CustomAppDB;
import com.welnodor.technology.db.ExceptionAppDB;
import com.welnodor.technology.events.ExceptionListChangedEvent;
import com.welnodor.technology.events.TargetAppListChangedEvent;
import com.welnodor.technology.model.TargetAppEntry;
import com.welnodor.technology.prefs.SettingsHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * The selection list: exceptions in close-all mode, the custom list otherwise. Clicking a row takes
 * that app out of the active list.
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<PackageListAdapter.ViewHolder> {

    public static String TAG = "TargetAppsAdapter";

    Context mContext;
    List<TargetAppEntry> mData = new ArrayList<>();

    public TargetAppsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<TargetAppEntry> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public PackageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses PackageListAdapter's holder and the same row layout.
        return new PackageListAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(PackageListAdapter.ViewHolder holder, int position) {
        final TargetAppEntry app = mData.get(position);
        // Icon and label come from the entry, not from a package-manager lookup for each row.
        holder.mIcon.setImageDrawable(app.getIcon());
        holder.mLabel.setText(app.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the package name is captured. The row disappears when the lists reload
                // after the event, not here.
                removeApp(app.getPackage());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The mirror of MainFragment's ItemSelectionListenerImp: the database write runs off the UI
     * thread, and the event matching the close-all setting makes the lists reload.
     */
    private void removeApp(final String packageName) {
        LogHelper.log(TAG, "removeApp " + packageName);
        // AsyncTask.execute uses the shared serial executor, so removals run one at a time, in
        // click order.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread when the click is handled, so the current close-all
                // setting chooses the table.
                if (SettingsHelper.i().getCloseAll()) {
                    ExceptionAppDB.delete(packageName);
                    // Posted only after the delete returns, so a reload triggered by the event
                    // already sees the removal.
                    EventBus.getDefault().post(new ExceptionListChangedEvent());
                } else {
                    CustomAppDB.delete(packageName);
                    EventBus.getDefault().post(new TargetAppListChangedEvent());
                }
            }
        });
    }
}
