package com.welnodor.technology.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnodor.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * A list of packages whose rows show each app's icon and label.
 */
class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.ViewHolder> {

    Context mContext;
    /**
     * Starts empty, so getItemCount returns 0 before setData is called.
     */
    List<String> mData = new ArrayList<>();

    PackageListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<String> pkgs) {
        // The list is kept, not copied; changing it without calling setData again leaves the rows
        // stale.
        mData = pkgs;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String pkg = mData.get(position);
        // An uninstalled package gives a null icon, which leaves the image empty, and an empty
        // label.
        holder.mIcon.setImageDrawable(PackageHelper.getAppIcon(mContext, pkg));
        holder.mLabel.setText(PackageHelper.getAppLabel(mContext, pkg));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mIcon;
        TextView mLabel;

        ViewHolder(View view) {
            super(view);
            // Ids from item_app, which TargetAppsAdapter also uses through this holder.
            mIcon = view.findViewById(R.id.icon);
            mLabel = view.findViewById(R.id.label);
        }
    }
}
