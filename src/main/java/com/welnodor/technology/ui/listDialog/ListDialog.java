package com.welnodor.technology.ui.listDialog;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.welnodor.taflib.ui.UnrestorableDialogFragment;

import java.lang.ref.WeakReference;
import java.util.List;

import stylistapp.killapps.appclosestopper.R;

/**
 * This dialog display a list of elements.
 * <p/>
 * It provides methods allowing the developer to fill a list and handle item
 * selection.
 * <p/>
 * It displays a view by list item. Developers has a full control of the list
 * view creation (in {@link #buildAdapter()}).
 *
 * @param <T> template of element being displayed within the dialog
 */
public abstract class ListDialog<T> extends UnrestorableDialogFragment {

    public static String TAG = "ListDialog";

    /**
     * Set in onCreateDialog by the subclass and cleared on dismiss.
     */
    AppCompatDialog mDialog;

    private boolean mShowBackButton;
    private boolean mListLoaded;
    private boolean mDismissOnSelection;
    /**
     * 0 passes no explicit theme to AlertDialog.Builder, so the default dialog theme is used.
     */
    private int mTheme;
    private String mTitle;
    /**
     * Built once per fragment instance and kept across onStop/onStart, so loaded items survive a
     * stop.
     */
    private ArrayAdapter<T> mListAdapter;
    private View mEmptyView;
    private ProgressBar mProgressBar;
    private ListView mListView;

    private ImageButton mBackButton;
    TextView mTitleView;
    CheckBox mSelectAllView;
    private LoadListTask<T> mLoadListTask;

    /**
     * Default constructor (empty). Keep it for DialogFragment stuff.
     */
    public ListDialog() {

    }

    /**
     * Constructor with a Title.
     */
    public ListDialog(String title) {
        mTitle = title;
        // initialize data
        init();
    }

    /**
     * Initialize this DialogFragment. Called by the constructor with a title.
     */
    public void init() {
        // default configuration
        mDismissOnSelection = true;
        mShowBackButton = false;
        mTheme = 0;
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// Configuration Methods //////////////////
    // /////////////////////////////////////////////////////////////

    /**
     * If set to true, the dialog will be dismissed on item click. Default is
     * true.
     */
    public void setDismissOnSelection(boolean dismissOnSelection) {
        mDismissOnSelection = dismissOnSelection;
    }

    /**
     * If set to true, back button is shown.
     */
    public void setShowBackButton(boolean showBackButton) {
        mShowBackButton = showBackButton;
        if (mBackButton != null)
            mBackButton.setVisibility(mShowBackButton ? View.VISIBLE : View.GONE);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Update the displayed title. It won't erase the title set at the
     * creation of the list dialog.
     */
    public void setDisplayedTitle(String title) {
        // Works only after createTitleView has run; calling it before that fails on a null view.
        mTitleView.setText(title);
    }

    @Override
    public boolean isShowing() {
        return getDialog() == null ? false : getDialog().isShowing();
    }

    public void setTheme(int newTheme) {
        mTheme = newTheme;
    }

    @Override
    public int getTheme() {
        return mTheme;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The custom title view set in onCreateDialog is what is shown, so this title is only a
        // fallback.
        getDialog().setTitle(mTitle);
        // TODO improve by creating adapter here or sub class
        if (mListAdapter == null) {
            mListAdapter = buildAdapter();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load data here instead of in onCreate() or onActivityCreated()
        // Repeat assignation of the adapter here
        if (mListLoaded) {
            mListView.setAdapter(mListAdapter);
        } else {
            // display waiting indicator
            mListView.setEmptyView(mProgressBar);

            // Load Items
            mLoadListTask = new LoadListTask<>(this);
            mLoadListTask.execute();
        }
    }

    @Override
    public void onStop() {
        if (mLoadListTask != null) {
            // Not interrupted, so loadItems may still finish, but onPostExecute is skipped.
            // mListLoaded is reset so the next onStart loads again.
            mLoadListTask.cancel(false);
            mLoadListTask = null;
            mListLoaded = false;
        }
        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onCanceled();
        super.onCancel(dialog);
    }

    public void invalidateData() {
        mListLoaded = false;
        // Only clears the adapter; a reload does not start until the next onStart.
        mListAdapter.clear();
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// DIALOG CODE //////////////////
    // /////////////////////////////////////////////////////////////
    public View createTitleView() {
        // Create title view
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.bean_list_dialog_custom_title,
                null);
        // save references
        mBackButton = view.findViewById(R.id.ib_backButton);
        mTitleView = view.findViewById(R.id.tv_title);
        mSelectAllView = view.findViewById(R.id.select_all);
        mSelectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // notify subclass
                onSelectAllClicked(mSelectAllView);
            };

        });

        // set values
        mTitleView.setText(mTitle);

        // show or hide back button
        if (mShowBackButton) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.GONE);
        }

        // add listener on back button
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonClicked();
            }
        });
        return view;
    }


    public View createView() {
        // create view
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.bean_list_dialog, null);

        // save reference
        mListView = view.findViewById(R.id.lv_list);
        // click management
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                T item = mListAdapter.getItem(position);
                // Null items are skipped, but the dismiss below still runs for them.
                if (item != null) {
                    // unselect title's check box
                    mSelectAllView.setChecked(false);

                    // notify of item selection
                    ListDialog.this.onItemSelected(item);
                    // notify of view click
                    ListDialog.this
                            .onRowClicked(position,
                                    mListView.getChildAt(position
                                            - ListDialog.this.mListView
                                            .getFirstVisiblePosition()), item);
                }
                // dismiss if required
                if (ListDialog.this.mDismissOnSelection)
                    dismiss();
            }
        });

        mProgressBar = view.findViewById(R.id.pb_spinner);
        return view;
    }

    public ArrayAdapter<T> getAdapter() {
        return mListAdapter;
    }

    public abstract ArrayAdapter<T> buildAdapter();

    public abstract List<T> loadItems();

    public boolean onBackButtonClicked() {
        return false;
    }

    public void onCanceled() {
        // Do nothing by default
    }

    public abstract void onItemSelected(T item);

    public abstract void onItemsSelected(List<T> items);

    public abstract void onRowClicked(int position, View rowView, T item);

    public void onSelectAllClicked(CheckBox selectAllView) {
        // Do nothing by default
    }

    // /////////////////////////////////////////////////////////////
    // //////////////////// INNER CLASSES //////////////////
    // /////////////////////////////////////////////////////////////

    /**
     * Prepare list of T objects to update the view and list adapter.
     */
    private static class LoadListTask<T> extends AsyncTask<Void, Void, List<T>> {
        WeakReference<ListDialog<T>> mOuterPtr;

        public LoadListTask(ListDialog<T> outer) {
            mOuterPtr = new WeakReference<>(outer);
        }

        @Override
        public void onPreExecute() {
            ListDialog<T> outer = mOuterPtr.get();
            // Runs on the UI thread right after execute, while the outer dialog is still
            // referenced, so it is not null-checked.
            outer.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public List<T> doInBackground(Void... params) {
            // retrieve underlying T list (depend of the implementation)

            ListDialog<T> outer = mOuterPtr.get();
            if (outer == null)
                return null;

            return outer.loadItems();
        }

        @Override
        public void onPostExecute(List<T> items) {
            // fill adapter with new entries
            ListDialog<T> outer = mOuterPtr.get();
            if (outer != null) {
                // Marked loaded before the null check, so a null item list still counts as loaded
                // and is not retried.
                outer.mListLoaded = true;
                if (items != null) {
                    for (T item : items)
                        outer.mListAdapter.add(item);
                }

                // set adapter view
                outer.mProgressBar.setVisibility(View.GONE);
                // mEmptyView is never assigned here, so after loading an empty list no empty view
                // is shown.
                outer.mListView.setEmptyView(outer.mEmptyView);
                outer.mListView.setAdapter(outer.mListAdapter);
                // Cleared so onStop knows there is no task left to cancel.
                outer.mLoadListTask = null;
            }
        }

        @Override
        public void onCancelled(List<T> result) {
            ListDialog<T> outer = mOuterPtr.get();
            // A task replaced by a later onStart leaves the new task's spinner and reference alone.
            if (outer != null && (outer.mLoadListTask == null || outer.mLoadListTask == this)) {
                // Only the spinner is hidden; mListLoaded is left false so the next onStart loads
                // again.
                outer.mProgressBar.setVisibility(View.GONE);
                outer.mLoadListTask = null;
            }
        }
    }
}
