/*
 * Turns Entry objects into list rows. getView inflates a row from the chosen layout, or reuses a
 * recycled one, and keeps the row's child views in a ViewHolder stored as the row's tag. Each row
 * shows either its header section or its item section, depending on the entry. For item rows, when
 * an entry factory is set, a LoadIconTask asks the factory for the start and end icons off the
 * main thread; the task is tagged on the start icon so a recycled row can cancel it. The mode
 * decides whether the checkbox appears, and the selection methods read and write each entry's own
 * selected flag.
 */
package com.welnodor.technology.ui.listDialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * Adapter to display {@link Entry} objects in a ListView.
 */

public class DefaultListAdapter extends ArrayAdapter<Entry> {
    static class ViewHolder {

        public TextView headerTitle;
        private ViewGroup headerView;
        private ViewGroup itemView;
        public ImageView startIcon;
        public ImageView endIcon;
        public TextView title;
        public CheckBox selected;
    }

    private Context mContext;
    private int mLayoutId;
    /**
     * Shared with every LoadIconTask; while it is null, getView starts no icon loading and leaves
     * the icon views untouched.
     */
    private WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;
    private WeakReference<Activity> mActivityPtr;

    /**
     * Any value other than MODE_DISPLAY makes getView show and fill the checkbox.
     */
    private int mMode = MODE_DISPLAY;
    public static int MODE_DISPLAY = 0;
    public static int MODE_SELECTION = 1;

    public void setEntryFactory(WeakReference<DefaultListDialog.EntryFactory> factory) {
        mEntryFactoryPtr = factory;
    }

    public DefaultListAdapter(Activity activity, int customLayoutId) {
        // The built-in layout only goes to ArrayAdapter; getView is overridden, so rows are built
        // from mLayoutId instead.
        super(activity.getApplicationContext(),
                android.R.layout.simple_list_item_checked);

        mContext = activity.getApplicationContext();
        mActivityPtr = new WeakReference<>(activity);
        // -1 selects the default row layout; a custom layout must contain every id that getView
        // looks up, because the holder's views are used without null checks.
        if (customLayoutId != -1)
            mLayoutId = customLayoutId;
        else
            mLayoutId = R.layout.bean_default_list_dialog_item;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Keeps adapter order: with three entries where the first and third are selected, the result
     * is [first, third]; header entries are counted if their flag is set.
     */
    public ArrayList<Entry> getSelectedEntries() {
        ArrayList<Entry> result = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            Entry entry = getItem(i);
            if (entry.getSelected())
                result.add(entry);
        }
        return result;
    }

    public void selectAll() {
        for (int i = 0; i < getCount(); i++)
            getItem(i).setSelected(true);
        // Redraws the visible rows so their checkboxes match the flags that were just changed;
        // deselectAll relies on the same call.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < getCount(); i++)
            getItem(i).setSelected(false);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // reuse views

        Activity activity = mActivityPtr.get();
        if (activity == null)
            return new View(mContext);

        ViewHolder holder;
        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayoutId, parent, false);
            // configure view holder
            holder = new ViewHolder();
            holder.headerView = convertView
                    .findViewById(R.id.layout_header);
            holder.startIcon = convertView
                    .findViewById(R.id.start_icon);
            holder.endIcon = convertView
                    .findViewById(R.id.end_icon);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.selected = convertView
                    .findViewById(R.id.cb_selected);
            holder.itemView = convertView
                    .findViewById(R.id.layout_item);
            holder.headerTitle = convertView
                    .findViewById(R.id.header_title);
            convertView.setTag(holder);
        } else {
            // view holder pattern
            holder = (ViewHolder) convertView.getTag();
            // The row previously showed another entry, so its pending icon task is cancelled; a
            // cancelled AsyncTask skips onPostExecute and cannot put the old entry's icons on the
            // new entry.
            LoadIconTask oldTask = (LoadIconTask) holder.startIcon
                    .getTag(R.id.start_icon);
            if (oldTask != null) {
                // cancel loading of icon in background
                oldTask.cancel(true);
            }
            // nullify tag
            holder.startIcon.setTag(R.id.start_icon, null);
        }

        Entry entry = getItem(position);

        if (entry.getIsHeader()) {
            holder.headerView.setVisibility(View.VISIBLE);
            holder.itemView.setVisibility(View.GONE);
            holder.headerTitle.setText(entry.getTitle());
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.headerView.setVisibility(View.GONE);

            if (mEntryFactoryPtr != null) {
                // start an async task to load icon and set it into the
                // icon image view when done
                holder.startIcon.setImageBitmap(null);
                holder.endIcon.setImageBitmap(null);

                LoadIconTask iconTask = new LoadIconTask(holder.startIcon,holder.endIcon,
                        mEntryFactoryPtr);
                iconTask.execute(entry);
                // Keeps the task on the row so the next reuse of this row can find and cancel it.
                holder.startIcon.setTag(R.id.start_icon, iconTask);
            }

            holder.title.setText(entry.getTitle());
            if (mMode == MODE_DISPLAY) {
                holder.selected.setVisibility(View.GONE);
            } else {
                holder.selected.setChecked(entry.getSelected());
                // The checkbox carries its entry, so code holding only the checkbox can reach the
                // Entry it stands for.
                holder.selected.setTag(entry);
                holder.selected.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Replaces the contents one entry at a time; a null list leaves the adapter empty.
     */
    public void setData(List<Entry> entries) {
        clear();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                add(entries.get(i));
            }
        }
    }

    /** Async Task to load the start and end icons into their ImageViews. */
    public static class LoadIconTask extends AsyncTask<Entry, Void, List<Drawable>> {
        public WeakReference<ImageView> mStartIconViewPtr;
        public WeakReference<ImageView> mEndIconViewPtr;
        WeakReference<DefaultListDialog.EntryFactory> mEntryFactoryPtr;

        public LoadIconTask(ImageView startIconView, ImageView endIconView,
                            WeakReference<DefaultListDialog.EntryFactory> entryFactory) {
            mStartIconViewPtr = new WeakReference<>(startIconView);
            mEndIconViewPtr = new WeakReference<>(endIconView);
            mEntryFactoryPtr = entryFactory;
        }

        /**
         * Returns null when the factory has been collected or the task was cancelled; otherwise
         * the list always holds the start icon at index 0 and the end icon at index 1, the
         * positions onPostExecute reads.
         */
        @Override
        public List<Drawable> doInBackground(Entry... data) {
            DefaultListDialog.EntryFactory factory = mEntryFactoryPtr.get();
            if (factory == null)
                return null;

            ArrayList<Drawable> result = new ArrayList<>();
            if (isCancelled())
                return null;
            Entry entry = data[0];
            result.add(0, factory.buildIcon(entry));
            result.add(1,factory.buildEndIcon(entry));

            return result;
        }

        @Override
        public void onPostExecute(List<Drawable> result) {
            // A null result leaves the icons cleared. Each view is checked on its own because
            // either weak reference may have been collected.
            if (result != null) {
                ImageView startIconView = mStartIconViewPtr.get();
                ImageView endIconView = mEndIconViewPtr.get();
                if (startIconView != null) {
                    startIconView.setImageDrawable(result.get(0));
                }
                if(endIconView != null) {
                    endIconView.setImageDrawable(result.get(1));
                }
            }
        }
    }
}
