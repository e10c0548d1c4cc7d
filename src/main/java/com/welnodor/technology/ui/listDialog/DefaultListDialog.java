package com.welnodor.technology.ui.listDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.welnodor.taflib.helpers.LogHelper;
import com.welnodor.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * List Dialog displaying Entry objects.
 * <p/>
 * Implement an {@link DefaultListDialog.EntryFactory} to provide the dialog with
 * content.
 * <p/>
 * SELECTION_MODE_SIMPLE will allow to display Entries hierarchies and select
 * one Entry (for example as file selector).
 * SELECTION_MODE_MULTIPLE is always displaying the root entries but allows
 * selecting multiple entries (for example to determine a set of filters).
 */
public class DefaultListDialog extends ListDialog<Entry> {
    public static String TAG = "DefaultListDialog";

    /**
     * Simple mode navigates into sub-entries and picks one leaf; multiple mode shows one flat
     * level with checkboxes.
     */
    public static int SELECTION_MODE_SIMPLE = 0;
    public static int SELECTION_MODE_MULTIPLE = 1;
    /**
     * This key is never used by the code in this file.
     */
    static String KEY_ARG_FACTORY = "factory";

    public interface ItemSelectionListener {
        void onItemSelected(Entry entry);

        void onItemsSelected(List<Entry> entries);
    }

    public interface ActivityListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface EntryFactory {
        List<Entry> buildEntries();

        Drawable buildIcon(Entry entry);
        Drawable buildEndIcon(Entry entry);
    }


    private Entry mCurrentParentEntry;
    private List<Entry> mRootEntries;

    private int mSelectionMode;

    private DefaultListAdapter mAdapter = null;
    /**
     * Weak, so the caller has to keep the factory referenced for as long as the dialog loads
     * entries or icons.
     */
    private WeakReference<EntryFactory> mEntryFactoryPtr;
    /**
     * Listeners are held in a WeakArrayList, so the caller has to keep its own reference to each
     * one.
     */
    private WeakArrayList<ItemSelectionListener> mItemSelectionListeners;
    private WeakArrayList<ActivityListener> mActivityListeners;

    private int mCustomLayoutId = -1;

    /**
     * Default constructor (empty). Keep it for DialogFragment stuff.
     */
    public DefaultListDialog() {
    }

    /**
     * Constructor with title and EntryFactory.
     */
    public DefaultListDialog(String title, EntryFactory factory) {
        // -1 selects the adapter's default item layout.
        this(title, factory, -1);
    }

    /**
     * Constructor with title, EntryFactory and custom layout.
     */
    public DefaultListDialog(String title, EntryFactory factory,
                             int customLayoutId) {
        super(title);
        mCustomLayoutId = customLayoutId;
        mEntryFactoryPtr = new WeakReference<>(factory);
        // initialize listeners list
        mItemSelectionListeners = new WeakArrayList<>();
        mActivityListeners = new WeakArrayList<>();

        // Default display configuration
        setDismissOnSelection(false);
        setShowBackButton(false);
    }

    /**
     * Set Entry Factory, also passing it to the adapter if one exists.
     */
    public void setEntryFactory(EntryFactory entryFactory) {
        mEntryFactoryPtr = new WeakReference<>(entryFactory);
        // Keeps an existing adapter using the same factory for its icons.
        if (mAdapter != null)
            mAdapter.setEntryFactory(mEntryFactoryPtr);
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// Configuration Methods //////////////////
    // /////////////////////////////////////////////////////////////
    public void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public int getSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Intercept back pressed event and perform back action.
     */
    public boolean onBackPressed() {
        boolean result = onBackButtonClicked();
        LogHelper.log("onBackPressed : " + result);
        return result;
    }

    @Override
    public void onItemsSelected(List<Entry> items) {
        notifyItemSelectionListeners(items);
        // Listeners are notified before dismissal, while the dialog is still attached.
        dismiss();
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// DIALOG CODE //////////////////
    // /////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create Alert Dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                getTheme());

        // setup :
        // - custom title view
        builder.setCustomTitle(createTitleView());

        // - list view
        View view = createView();
        builder.setView(view);

        // Any mode other than the two constants gets no buttons at all.
        if (mSelectionMode == SELECTION_MODE_SIMPLE) {
            // Negative button
            builder.setNegativeButton(R.string.tafDialog_close, null);
        } else if (mSelectionMode == SELECTION_MODE_MULTIPLE) {
            builder.setNegativeButton(R.string.tafDialog_cancel, null);
            builder.setPositiveButton(R.string.tafDialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ArrayList<Entry> entries = mAdapter.getSelectedEntries();

                            // An OK press with nothing checked notifies no one; the dialog still
                            // closes, because that is the default button behaviour.
                            if (entries.size() > 0) {
                                onItemsSelected(entries);
                            }
                        }
                    });
        }

        mDialog = builder.create();

        // handle back button pressed
        mDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Handle keyCode
                switch (keyCode) {

                    // Consumes Back only while inside a sub-level; at the root it returns false so
                    // Back closes the dialog as usual.
                    case KeyEvent.KEYCODE_BACK:
                        // The key listener fires for both key down and key up; only key up walks
                        // up, so one Back press goes up one level.
                        return event.getAction() == KeyEvent.ACTION_UP && onBackPressed();

                    default:
                        break;
                }

                return false;
            }
        });

        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogHelper.log(TAG, "onDismiss");
        // Root entries are reloaded by loadItems the next time the list loads.
        mRootEntries = null;
        super.onDismiss(dialog);
        mDialog = null;
    }

    @Override
    public boolean onBackButtonClicked() {
        // Null means the root level is shown, so there is nothing to go back to.
        if (mCurrentParentEntry == null)
            return false;

        // Re feed the adapter
        Entry parentEntry = mCurrentParentEntry.getParent();
        mAdapter.clear();

        if (parentEntry != null) {
            setDisplayedTitle(parentEntry.getTitle());
            // The sibling list comes from the parent's children, not from a stored history. The
            // parent is held weakly, so if it has been collected the root list is shown instead.
            mAdapter.setData(parentEntry.getRootEntries());
        } else {
            setDisplayedTitle(getTitle());
            // Leaving the root shows the original title and hides back, which matches the state
            // before any navigation.
            setShowBackButton(false);
            mAdapter.setData(mRootEntries);
        }

        // Save the current parent entry
        mCurrentParentEntry = parentEntry;

        mAdapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public ArrayAdapter buildAdapter() {
        // Called once from onActivityCreated; the adapter keeps the activity only weakly.
        mAdapter = new DefaultListAdapter(getActivity(), mCustomLayoutId);
        mAdapter.setEntryFactory(mEntryFactoryPtr);
        if (getSelectionMode() == SELECTION_MODE_MULTIPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_SELECTION);
        else if (getSelectionMode() == SELECTION_MODE_SIMPLE)
            mAdapter.setMode(DefaultListAdapter.MODE_DISPLAY);
        return mAdapter;
    }

    @Override
    public List loadItems() {
        LogHelper.log(TAG, "loadItems");
        // The result stays an empty list when there is no factory, but becomes null if
        // buildEntries returns null.
        List<Entry> result = new ArrayList<>();
        if (mEntryFactoryPtr != null) {
            EntryFactory factory = mEntryFactoryPtr.get();
            if (factory != null) {
                // Runs on the AsyncTask worker thread, so buildEntries must not touch views.
                result = factory.buildEntries();
            }
        }

        // set root entries
        mRootEntries = result;
        return result;
    }

    @Override
    public void onItemSelected(Entry entry) {
        if (getSelectionMode() != SELECTION_MODE_SIMPLE) {
            // no action required
        } else {
            // Entries with children act as folders: selecting one descends a level instead of
            // ending the dialog.
            if (entry.hasEntries()) {
                // we enter a sub-level
                // configure display
                setShowBackButton(true);
                mAdapter.clear();
                mAdapter.setData(entry.getRootEntries());
                mAdapter.notifyDataSetChanged();
                // save current parent entry (to go up later)
                mCurrentParentEntry = entry;
                // display entry title
                setDisplayedTitle(entry.getTitle());
            } else {
                // item is selected. Dismiss and notify observers
                notifyItemSelectionListeners(entry);
                dismiss();
            }
        }
    }

    @Override
    public void onRowClicked(int position, View rowView, Entry entry) {
        // manage multiple selection
        if (getSelectionMode() == SELECTION_MODE_MULTIPLE) {
            // The checkbox state is flipped on the row itself so the list does not need a full
            // notifyDataSetChanged.
            entry.setSelected(!entry.getSelected());
            // rowView may be null if the row is not on screen, which would make this lookup fail.
            CheckBox cb = rowView
                    .findViewById(R.id.cb_selected);
            cb.setChecked(entry.getSelected());
        } else {
            // nothing required
        }
    }

    @Override
    public void onSelectAllClicked(CheckBox selectAllView) {
        // The box is already toggled when the click arrives, so its new state decides between
        // select and deselect.
        if (selectAllView.isChecked()) {
            mAdapter.selectAll();
        } else {
            mAdapter.deselectAll();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // called if one of the Activity started from this dialog finished
        // some listeners needs to receive these events for example to receive
        // the
        // result of an inner content selector dialog.
        super.onActivityResult(requestCode, resultCode, data);

        // call listeners
        notifyOnActivityResultListeners(requestCode, resultCode, data);
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// LISTENERS //////////////////
    // /////////////////////////////////////////////////////////////

    // ItemSelectionListeners
    public void addItemSelectionListener(ItemSelectionListener listener) {
        // addUnique keeps one listener from being called twice for the same event.
        mItemSelectionListeners.addUnique(listener);
    }

    public void removeItemSelectionListener(ItemSelectionListener listener) {
        mItemSelectionListeners.remove(listener);
    }

    public void notifyItemSelectionListeners(Entry entry) {
        // Both notify methods go through the WeakArrayList's iterator, so listeners that have been
        // collected are handled there and not here.
        for (ItemSelectionListener listener : mItemSelectionListeners) {
            listener.onItemSelected(entry);
        }
    }

    public void notifyItemSelectionListeners(List<Entry> entriesList) {
        for (ItemSelectionListener listener : mItemSelectionListeners) {
            listener.onItemsSelected(entriesList);
        }
    }

    // ActivitListeners
    public void addActivityListener(ActivityListener listener) {
        mActivityListeners.addUnique(listener);
    }

    public void removeActivityListener(ActivityListener listener) {
        mActivityListeners.remove(listener);
    }

    public void notifyOnActivityResultListeners(int requestCode,
                                                int resultCode, Intent data) {
        for (ActivityListener listener : mActivityListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
